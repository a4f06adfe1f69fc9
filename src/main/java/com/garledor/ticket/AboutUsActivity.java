/*
 * Shows a portrait screen with a version line built from this package's version name. The header
 * back button behaves like the system back key, and MobclickAgent is told when the screen resumes
 * and pauses.
 */
package com.garledor.ticket;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * About screen: the app's name and the manifest's version name.
 */
public class AboutUsActivity extends Activity {

	private FrameLayout headerBack;
	private TextView aboutUsVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.about_us);

		headerBack = (FrameLayout) findViewById(R.id.top_back_container);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		aboutUsVersion = (TextView) findViewById(R.id.about_us_version);
		aboutUsVersion.setText("版本 " + getVersionNameFromManifest());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides the screen out to the right, the reverse of the slide used when other screens
		// open.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Reads versionName from PackageManager for this app's own package, and returns an empty
	 * string when the lookup throws NameNotFoundException.
	 */
	private String getVersionNameFromManifest() {
		String versionname = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionname = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionname;
	}
}
