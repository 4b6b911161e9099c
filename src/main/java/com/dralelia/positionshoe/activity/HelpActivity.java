/*
 * Builds a missing-child notice for the baby selected in the application. initData requests the
 * photo and name by babyid through GetBabyInfoHttp and fills the address from the application's
 * desc; the user types the remaining fields. The share button turns all fields into labelled lines
 * with getHelpText and offers them to a system chooser. The call button opens the dialer with the
 * contact number.
 */
package com.dralelia.positionshoe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.util.GetBabyInfoHttp;
import com.dralelia.positionshoe.util.GetInfoHttp;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 寻人启事：宝贝照片、姓名、最后位置及特征，可分享发布或拨打联系人电话
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_head_help;
	private EditText et_name_help, et_height_help, et_weight_help, et_feature_help;
	private EditText et_adress_help, et_parent_name_help, et_contact_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.help_image_back).setOnClickListener(this);
		findViewById(R.id.help_image_call).setOnClickListener(this);
		findViewById(R.id.image_contact_babyfeature).setOnClickListener(this);
		iv_head_help = (ImageView) findViewById(R.id.iv_head_help);
		et_name_help = (EditText) findViewById(R.id.et_name_help);
		et_height_help = (EditText) findViewById(R.id.et_height_help);
		et_weight_help = (EditText) findViewById(R.id.et_weight_help);
		et_feature_help = (EditText) findViewById(R.id.et_feature_help);
		et_adress_help = (EditText) findViewById(R.id.et_adress_help);
		et_parent_name_help = (EditText) findViewById(R.id.et_parent_name_help);
		et_contact_help = (EditText) findViewById(R.id.et_contact_help);
	}

	// 当前选中宝贝的照片、姓名（按 babyid 查询）和最后出现的位置
	private void initData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("babyid", PositionShoeApplication.getInstance().getBabyid());
		// The request is asynchronous: photo and name appear only if afterGetInfo gets a non-null
		// result; otherwise both stay empty for the user to fill.
		new GetBabyInfoHttp(new GetInfoHttp.onInfoListener() {
			@Override
			public void afterGetInfo(Object info) {
				if (info != null) {
					BabyInfo baby = (BabyInfo) info;
					ImageHelper.displayImage(baby.getHeadurl(), iv_head_help);
					et_name_help.setText(baby.getName());
				}
			}
		}).execute(map);
		String desc = PositionShoeApplication.getInstance().getDesc();
		// A null desc, or the marker "NO" that QueryInfo uses for a point without an address,
		// leaves the field empty.
		if (desc != null && !"NO".equals(desc)) {
			et_adress_help.setText(desc);
		}
	}

	// 拼出寻人启事的文字
	private String getHelpText() {
		// Produces the title line, then one line per field in screen order. Empty fields still get
		// their label, and the text ends with a newline.
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.help_title)).append("\n");
		appendLine(sb, R.string.help_baby_name, et_name_help);
		appendLine(sb, R.string.help_baby_height, et_height_help);
		appendLine(sb, R.string.help_baby_weight, et_weight_help);
		appendLine(sb, R.string.help_feature_title, et_feature_help);
		appendLine(sb, R.string.help_baby_last_location, et_adress_help);
		appendLine(sb, R.string.help_contact_name, et_parent_name_help);
		appendLine(sb, R.string.help_contatct_phone, et_contact_help);
		return sb.toString();
	}

	private void appendLine(StringBuffer sb, int label, EditText et) {
		sb.append(getString(label)).append("：").append(et.getText().toString()).append("\n");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_image_back:
			finish();
			break;
		case R.id.help_image_call:// 发布寻人启事
			// ACTION_SEND with text/plain lets any app that accepts plain text receive the notice;
			// createChooser asks the user to pick an app each time.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getHelpText());
			startActivity(Intent.createChooser(intent, getString(R.string.help_title)));
			break;
		case R.id.image_contact_babyfeature:// 拨打联系人电话
			// ACTION_DIAL only fills in the dialer; the user still has to press call. The number
			// goes in as typed, so an empty field gives the bare uri "tel:".
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + et_contact_help.getText().toString()));
			startActivity(dial);
			break;
		default:
			break;
		}
	}
}
