/*
 * Sets up the home screen once in onCreate: it initialises the image loader if needed, has
 * DrawerView build the drawer and reads the day and type lists from Constants. initView creates
 * one tab and one ShowCollectionFragment per day, keeping dayTabList and fragmentList
 * index-aligned, so tab i and page i show the same day. Tab taps move the pager, and pager moves
 * recolour the tabs. onActivityResult finishes the drawer's avatar flow: a picked or captured
 * picture is sent to cropping, and the cropped bitmap is saved and handed to the drawer.
 */
package com.garledor.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garledor.ticket.bean.TicketsDay;
import com.garledor.ticket.fragment.ShowCollectionFragment;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.view.DrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Main screen: day tabs over a pager of show lists, a type filter, and the side drawer.
 */
public class MainActivity extends FragmentActivity {

	private DrawerView drawerView;
	/**
	 * Returned by DrawerView.initSlidingMenu; the drawer button toggles it.
	 */
	private SlidingMenu slidingMenu;

	private TextView drawerButton;
	private TextView typeChoice;
	private LinearLayout dayTabsLayout;
	private ViewPager viewPager;

	private ArrayList<TicketsDay> ticketsDayList;
	private ArrayList<String> ticketTypeList;
	private ArrayList<TextView> dayTabList = new ArrayList<TextView>();
	private ArrayList<ShowCollectionFragment> fragmentList = new ArrayList<ShowCollectionFragment>();

	/**
	 * Index into ticketTypeList of the chosen type; starts at the first entry and is also passed
	 * to each new fragment.
	 */
	private int currentType = 0;

	// request codes used by DrawerView
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The list adapters and detail screens load pictures through the shared ImageLoader.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		setContentView(R.layout.main);

		drawerView = new DrawerView(this);
		slidingMenu = drawerView.initSlidingMenu();

		ticketsDayList = Constants.getData();
		ticketTypeList = Constants.getTicketType();

		initView();
	}

	private void initView() {
		drawerButton = (TextView) findViewById(R.id.main_drawer_button);
		drawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});

		typeChoice = (TextView) findViewById(R.id.main_type_choice);
		// ticketTypeList must have an entry at currentType, so at least one type is needed here.
		typeChoice.setText(ticketTypeList.get(currentType));
		typeChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});

		dayTabsLayout = (LinearLayout) findViewById(R.id.main_day_tabs);
		viewPager = (ViewPager) findViewById(R.id.main_view_pager);

		for (int i = 0; i < ticketsDayList.size(); i++) {
			TicketsDay ticketsDay = ticketsDayList.get(i);

			TextView tab = new TextView(this);
			tab.setText(ticketsDay.getTitle());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(16);
			// Width 0 with weight 1 shares the row equally, e.g. four days give each tab a quarter
			// of the width.
			tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			// Copied to a final local so each listener keeps its own index rather than the loop
			// variable.
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			dayTabsLayout.addView(tab);
			dayTabList.add(tab);

			// The fragment and the db count days from 1.
			Bundle data = new Bundle();
			data.putInt("day", ticketsDay.getId() + 1);
			data.putInt("type", currentType);
			ShowCollectionFragment fragment = new ShowCollectionFragment();
			fragment.setArguments(data);
			fragmentList.add(fragment);
		}

		// getItem returns the prebuilt fragments, so the pager shows exactly fragmentList, in
		// order.
		viewPager.setAdapter(new ShowPagerAdapter(getSupportFragmentManager()));
		// All pages stay alive, so a page keeps its list when the user comes back to it.
		viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDayTab(position);
			}
		});
		// The listener fires only on changes, so the first tab is coloured by hand for the initial
		// page.
		selectDayTab(0);
	}

	/**
	 * Colours the tab at position red and every other tab black; a position outside the list
	 * leaves them all black.
	 */
	private void selectDayTab(int position) {
		for (int i = 0; i < dayTabList.size(); i++) {
			if (i == position) {
				dayTabList.get(i).setTextColor(Color.parseColor("#e8453c"));
			} else {
				dayTabList.get(i).setTextColor(Color.BLACK);
			}
		}
	}

	private void showTypeDialog() {
		// Dialog items follow ticketTypeList order, so which indexes straight into the list.
		String[] items = ticketTypeList.toArray(new String[ticketTypeList.size()]);
		new AlertDialog.Builder(this)
				.setTitle("选择类型")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentType = which;
						typeChoice.setText(ticketTypeList.get(which));
						// Every page records the type; only the shown one reloads now, the others
						// reload when they become visible.
						for (ShowCollectionFragment fragment : fragmentList) {
							fragment.updateType(which);
						}
						fragmentList.get(viewPager.getCurrentItem()).updateShowDueToTypeChange();
					}
				})
				.show();
	}

	private class ShowPagerAdapter extends FragmentPagerAdapter {

		public ShowPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Picked image: its content URI goes straight to cropping.
		case IMAGE_REQUEST_CODE:
			resizeImage(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			// The camera capture is read back from the temp file under external storage; when
			// storage is not mounted, nothing is cropped.
			if (isSdcardExisting()) {
				resizeImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						Constants.ACCOUNTHEADERTEMPPATH)));
			}
			break;
		case RESIZE_REQUEST_CODE:
			// The crop result arrives as a bitmap extra named data, because resizeImage asks for
			// return-data.
			Bitmap bitmap = data.getExtras().getParcelable("data");
			saveAccountHeaderPic(bitmap);
			drawerView.setAccountHeaderPic(new BitmapDrawable(getResources(), bitmap));
			break;
		}
	}

	/**
	 * Asks the system crop action for a 1:1 crop scaled to 150 by 150 pixels and returned in the
	 * result intent; the answer arrives in onActivityResult under RESIZE_REQUEST_CODE.
	 */
	private void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	private void saveAccountHeaderPic(Bitmap bitmap) {
		// Overwrites the avatar file under external storage as a PNG. An IOException is only
		// printed, and the caller still updates the drawer afterwards.
		File file = new File(Environment.getExternalStorageDirectory(), Constants.ACCOUNTHEADERPATH);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean isSdcardExisting() {
		// True only when external storage is mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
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
