/*
 * Splash screen that fades its layout in over 1.5 seconds and then picks the next screen. When the
 * animation ends, redirectTo compares the installed version name with the one UserGuider stored in
 * shared preferences. If they are equal it opens MainActivity; otherwise it opens UserGuider, so
 * the guide appears on first install and after each version change.
 */
package com.garledor.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.garledor.ticket.tool.Constants;
import com.umeng.analytics.MobclickAgent;

public class Welcome extends Activity {

	private AlphaAnimation start_anima;
	View view ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //设置竖屏显示
		
		view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		
		initView();
		initData();
		
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(true);
	}

	private void initData() {
		
		// Fades from 30% to full opacity over 1500 ms.
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(1500);
		
		view.startAnimation(start_anima);
		// The listener is attached before the first frame draws, and the animation only begins on
		// that draw, so onAnimationEnd still reaches it.
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();	
								
			}
		});
		
	}

	private void initView() {

	}
	
	private void redirectTo(){
			// For example, a stored 1.2 and an installed 1.3 differ, so the guide is shown.
			if (getVersionNameFromManifest().equals(getVersionName())){
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
			}else{
				startActivity(new Intent(getApplicationContext(), UserGuider.class));
			}
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			// Finishing removes the splash from the back stack, so pressing Back on the next
			// screen does not return here.
			finish();		
	}
	
	private String getVersionNameFromManifest() {
		String versionname = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					"com.garledor.ticket", 0);
			versionname = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionname;
	}
	
	private String getVersionName() {
		SharedPreferences share = getSharedPreferences(Constants.refFilename,
				Context.MODE_PRIVATE);
	
		String versionName = share.getString(Constants.VERSIONNAME, "");
		return versionName.trim();
	}
	
	private void setVersionName(String versionName) {
		SharedPreferences share = getSharedPreferences(Constants.refFilename, Context.MODE_PRIVATE);
		share.edit().putString(Constants.VERSIONNAME, versionName).commit();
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
}
