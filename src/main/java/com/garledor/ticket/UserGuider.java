/*
 * Shows a two-page swipe guide with a row of dot indicators, then opens MainActivity. onCreate
 * inflates both pages into pageViews once, adds one dot per page to the viewGroup container, and
 * hands pageViews to GuidePageAdapter, which attaches and detaches those same views.
 * GuidePageChangeListener keeps pos and the scroll state current and moves the highlighted dot.
 * Tapping the image on the last page, or dragging on past that page, calls redirectTo, which
 * stores the installed version name so Welcome skips the guide until the version changes.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garledor.ticket.tool.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserGuider extends Activity {
	private ViewPager viewPager;
	private ViewGroup main, group;
	private TextView textView, textViews[];
	/**
	 * pos is the index of the page last reported by onPageSelected, starting at 0; maxPos is the
	 * index of the last page, set once from onCreate.
	 */
	private int pos = 0, maxPos = 0;
	private ArrayList<View> pageViews;
	private ImageView lastImage;
	
	/**
	 * Set by the first redirectTo call so later calls do nothing; onPageScrolled fires many times
	 * in one drag, so without it MainActivity could be started more than once.
	 */
	private boolean selected  = false;
	
    //记录当前页面滑动的状态（ViewPager.SCROLL_STATE_IDLE / SCROLL_STATE_DRAGGING / SCROLL_STATE_SETTLING）
	private int currentPageScrollStatus;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //设置竖屏显示
		// Must run before setContentView further down, because window features cannot be requested
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		
		pageViews.add(inflater.inflate(R.layout.user_guider_fisrt_item1, null));
		View last = inflater.inflate(R.layout.user_guider_fisrt_item2, null);
		lastImage = (ImageView)last.findViewById(R.id.last_image);
		lastImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {	
				redirectTo();
			}
		});
		pageViews.add(last);		
		
		// One dot per page, so dot i matches page i in onPageSelected.
		textViews = new TextView[pageViews.size()];
		main = (ViewGroup) inflater.inflate(R.layout.user_guider_fisrt, null);
		

		
		group = (ViewGroup)main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);

		for (int i = 0; i < pageViews.size(); i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        //设置小圆点左右之间的间隔        
	        layoutParams.leftMargin = 6;
	        layoutParams.rightMargin = 6;      
	        textView = new TextView(this);
	        textView.setWidth(dip2px(getApplicationContext(), 6.0f));
	        textView.setHeight(dip2px(getApplicationContext(), 6.0f));
			textViews[i] = textView;
			// Page 0 shows first and onPageSelected is not called for it, so its dot is marked
			// selected here.
			if (i == 0) {
				textViews[i].setBackgroundResource(R.drawable.oval_user_guider_selected);
			} else {
				textViews[i].setBackgroundResource(R.drawable.oval_user_guider_default);
			}
			group.addView(textViews[i], layoutParams);
		}
		setContentView(main);
		viewPager.setAdapter(new GuidePageAdapter());
		this.setMaxPage(pageViews.size()-1);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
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
	/*dp转px*/
	public int dip2px(Context context, float dipValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before the int cast rounds to nearest: 6 dp at density 2.75 gives 16.5 + 0.5
		// = 17 px.
		return (int) (dipValue * scale + 0.5f); 
	}
	public void setMaxPage(int maxPos) {
		this.maxPos = maxPos;
	}
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key
			// object.
			return view == object;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		/**
		 * Detaches the cached page view; it stays in pageViews and is attached again by
		 * instantiateItem when the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(pageViews.get(position));
	
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public void finishUpdate(View container) {
		}
	}
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			currentPageScrollStatus = state;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int positionOffsetPixels) {
			// 在最后一页继续向后拖动时进入主界面
			if (pos != 0){
				// On the last page, an offset of 0 while the finger is still dragging means the
				// user is pulling past the end, where there is no next page. The outer pos != 0
				// test keeps page 0 from ever triggering this.
				if (pos == maxPos && positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
					redirectTo();
				}
			}
		}
		@Override
		public void onPageSelected(int position) {
			Log.e("TTPW", "onPageSelected:" + position);
			pos = position;
			// Paints the new page's dot as selected and every other dot as default.
			for (int i = 0; i < textViews.length; i++) {
				textViews[position].setBackgroundResource(R.drawable.oval_user_guider_selected);
				if (position != i) {
					textViews[i].setBackgroundResource(R.drawable.oval_user_guider_default);
				}
			}
		}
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
		// commit writes synchronously, so the value is stored before the activity finishes and
		// Welcome reads it on the next launch.
		share.edit().putString(Constants.VERSIONNAME, versionName).commit();
	}
	private void redirectTo(){
		if(!selected){
			selected = true;
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			this.setVersionName(getVersionNameFromManifest());
			this.finish();
			// overridePendingTransition takes effect only right after startActivity or finish, so
			// it must stay after them.
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	
		}
	}
}
