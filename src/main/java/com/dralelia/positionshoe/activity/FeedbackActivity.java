/*
 * Lets the user type feedback, shows a running character count and posts the text with the session
 * id when the title bar's submit button is pressed. The TextWatcher keeps content current, and the
 * submit click checks it and the network before calling query(). query() shows a progress dialog
 * that feedbackHttp dismisses, and on success the input is cleared.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.MyProgressDialogBuilder;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private EditText new_feedback_ed;
	private TextView new_feedback_te;
	/**
	 * Stays null until the first text change. TextUtils.isEmpty treats null and empty alike, so
	 * submitting untouched input shows the not-filled toast.
	 */
	private String content;
	/**
	 * Read once in onCreate and sent with every submission.
	 */
	private String msessionid;
	private Dialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		PositionShoeApplication positionShoeApplication=(PositionShoeApplication) getApplication();
		msessionid = positionShoeApplication.getSessionid();
		initview();
		initTitle();
	}

	private void initview() {
		new_feedback_te = (TextView) findViewById(R.id.new_feedback_te);
		new_feedback_ed = (EditText) findViewById(R.id.new_feedback_ed);
		new_feedback_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed range; for example, 12 characters
				// show (12/150). The 150 is used only in this counter.
				content = new_feedback_ed.getText().toString();
				new_feedback_te.setText("(" + content.length() + "/150)");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.feedback);
        title.setVisibility(View.VISIBLE);
        ImageView back = (ImageView) findViewById(R.id.bnt_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        LinearLayout bnt_backlinear=(LinearLayout) findViewById(R.id.bnt_backlinear);
        bnt_backlinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        Button rightBtn = (Button) findViewById(R.id.bnt_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getString(R.string.Feedback_submit));
        // Removes the button's background so it shows as a text action.
        rightBtn.setBackgroundDrawable(null);
        rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("content", content + "");
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(FeedbackActivity.this, getString(R.string.Feedback_not_fillin), Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!CommonUtils.isNetworkAvailable(FeedbackActivity.this)) {
						Toast.makeText(FeedbackActivity.this, getString(R.string.Feedback_network_error),
								Toast.LENGTH_SHORT).show();

					} else {
						query();
					}
				
				}
			}
		});
	}

	/**
	 * The dialog is shown before the connection check and is dismissed on either path: here when
	 * offline, or in feedbackHttp. No timeout handler is passed.
	 */
	protected void query() {
		Map<String, String> feedbackMap = new HashMap<String, String>();
		feedbackMap.put("feedbackmsg", content);
		feedbackMap.put("sessionid", msessionid);
		ProgressBar p = new ProgressBar(this);
		p.setIndeterminate(true);

		progressDialog = new MyProgressDialogBuilder(this).setView(p)
				.setTitle(getString(R.string.Feedback_is_submitted)).create();
		progressDialog.show();
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_FEEDBACK, feedbackMap, feedbackHttp, null).execute();
		} else {
			progressDialog.dismiss();
			Toast.makeText(FeedbackActivity.this, getString(R.string.Feedback_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}
	HttpPostAsyn.HttpCallBack2 feedbackHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			// Dismissed first, so every outcome, including an empty body or a parse error, clears
			// the dialog.
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.Feedback_submit_failure));
			} else {
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					// respMsg must be present too. If it is absent, getString throws and the catch
					// only prints the trace, with no toast.
					String respMsg=response.getString("respMsg");
					Log.e("1111223", respMsg);
					Log.e("resCaaaaa", resC + "");
					// A non-zero respCode shows nothing to the user.
					if (resC.equals("0")) {
						
						Toast toast = Toast.makeText(FeedbackActivity.this, getString(R.string.Feedback_submitted_successfully),
								Toast.LENGTH_SHORT);
						// The toast is anchored to the top, shifted 10 px right and 550 px down.
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10, 550);
						toast.show();
						// Clearing fires onTextChanged, which resets content to empty and the
						// counter to (0/150).
						new_feedback_ed.setText("");// 提交成功后清空输入框
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	public void showToast(String msg) {
		if(!TextUtils.isEmpty(msg)){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
