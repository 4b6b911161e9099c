/*
 * Shows the About screen: the app version read from the package manager, plus a website and a
 * phone number rendered as underlined text. Tapping the website opens it in a browser. Tapping the
 * phone number asks for confirmation before starting a call, and either back control closes the
 * screen.
 */
package com.dralelia.positionshoe.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralelia.shoe.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	TextView tvVersion;
	TextView tvWeb;
	TextView tvTelPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		initTitle();
		initUI();
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.aboutus);
		title.setVisibility(View.VISIBLE);

		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_back.setOnClickListener(this);
		bnt_backlinear.setOnClickListener(this);
	}

	private void initUI() {
		tvVersion = (TextView) findViewById(R.id.tv_version_about_us);
		tvWeb = (TextView) findViewById(R.id.tv_web_about_us);
		tvTelPhone = (TextView) findViewById(R.id.tv_phone_about_us);
		tvVersion.setText(getString(R.string.version_about_us) + getVersionName());
		// Underline tags make the website and phone text look like tappable links.
		tvWeb.setText(Html.fromHtml("<u>" + getString(R.string.webstie_about_us) + "</u>"));
		tvTelPhone.setText(Html.fromHtml("<u>" + getString(R.string.phone_about_us) + "</u>"));
		tvWeb.setOnClickListener(this);
		tvTelPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_web_about_us:
			Uri uri = Uri.parse("http://" + getString(R.string.webstie_about_us));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.tv_phone_about_us:
			showDialog();
			break;
		case R.id.bnt_back:
			finish();
			break;
		case R.id.bnt_backlinear:
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * Looks up this app's own package info with no flags and returns its version name.
	 */
	String getVersionName() {
		PackageInfo info = null;
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return info.versionName;
	}

	private void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(AboutUsActivity.this);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setMessage(getString(R.string.contact_about_us)).setCancelable(false)
				.setNegativeButton(getString(R.string.cancel_about_us), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {

						// Cancel does nothing beyond the automatic dismissal of the dialog.
						return;

					}
				}).setPositiveButton(getString(R.string.confirm_about_us), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which on Android requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.phone_about_us)));
						startActivity(intent);

					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

}
