/*
 * Shows the coupons tied to the phone number in shared preferences and lets the user add one by
 * code. onCreate builds the views and the add-coupon popup. Only when a phone number is stored
 * does initData fetch the list on a worker thread and post a message to handler, which sets the
 * list adapter and closes the loading dialog on the main thread. Without a number, a bind-phone
 * panel is shown and the dialog is dismissed at once. Submitting a code runs
 * CouponCodeVerificationTask, which appends the returned item to the same coupons list.
 */
package com.garledor.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garledor.ticket.adapter.CouponsAdapter;
import com.garledor.ticket.bean.Coupons;
import com.garledor.ticket.tool.BaseTools;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For coupons display activity.
 * 
 */

@SuppressLint("NewApi")
public class MyCouponActivity extends Activity {

	/**
	 * Holds this activity so the anonymous listeners can use it as a Context and call its methods.
	 */
	Activity activity;

	private Button bindPhone;
	private LinearLayout bindPhoneMainLayout; 
	
	private GestureDetector gd;
	private MyGestureDetector listenerDetector;

	private FrameLayout myCouponBackFrameLayout;
	private FrameLayout myCouponAddFrameLayout;
	private ListView couponsListView;
	private CouponsAdapter couponsAdapter;

	LayoutInflater couponAddInflater = null;
	private View couponAddView;
	private PopupWindow couponAddPopupWindow;
	private EditText couponAddEditText;
	private TextView couponAddCancel;
	private TextView couponAddOk;

	/**
	 * Shared by the initData thread, which fills it through fromString, and by the handler and
	 * verification task, which read its item list and append to it.
	 */
	private Coupons coupons = new Coupons();
	private ArrayList<Coupons.CouponItem> couponItemList;
	/**
	 * A fresh object is created for each successful verification, so an item already appended to
	 * the list is never overwritten by a later code.
	 */
	private Coupons.CouponItem getCouponItem = new Coupons.CouponItem();
	private ProgressDialog refreshDialog;

	private final String TAG = "TTPW-COUPONS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在onCreate()中设置竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(R.layout.my_coupon);
		
		activity = this;

		listenerDetector = new MyGestureDetector();
		gd = new GestureDetector(this, listenerDetector);
		
		refreshDialog = new ProgressDialog(this);
		refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		refreshDialog.setMessage("数据加载中");
		// Shown before any loading starts. The handler dismisses it after the fetch, or it is
		// dismissed just below when no phone number exists. Cancelling it with back finishes the
		// activity.
		refreshDialog.show();
		refreshDialog.setCancelable(true);
		refreshDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		initView();
		// Must run before any tap on the add area, because showCouponAddPop displays the popup
		// built here.
		initAccountInfoPopWindow();

		// getPhoneNumber trims the stored value, so a value made only of spaces counts as no
		// number and skips the fetch.
		if (!getPhoneNumber().isEmpty()) {
			initData();
		} else {
			if (refreshDialog != null) {
				refreshDialog.dismiss();
			}
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	@SuppressLint("NewApi")
	private void initView() {
		myCouponBackFrameLayout = (FrameLayout) findViewById(R.id.top_my_coupon_back_container);
		myCouponAddFrameLayout = (FrameLayout) findViewById(R.id.top_my_coupon_add_container);
		myCouponBackFrameLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				activity.onBackPressed();
			}
		});
		myCouponAddFrameLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The number is read again at click time rather than cached, so the check follows
				// the current stored value.
				if (getPhoneNumber().isEmpty()) {
					Toast.makeText(activity, "请先绑定手机号码", Toast.LENGTH_LONG).show();
				} else {
					showCouponAddPop(view);
				}
			}
		});

		couponsListView = (ListView) findViewById(R.id.coupon_list_item);
		
		bindPhoneMainLayout = (LinearLayout) findViewById(R.id.coupon_not_bind_main);
		bindPhone = (Button) findViewById(R.id.coupon_bind_phone);
		// Hidden by default and shown only when no phone number is stored. Its button then opens
		// BindPhoneNumberActivity and finishes this screen, so pressing back later does not return
		// here.
		bindPhoneMainLayout.setVisibility(View.GONE);
		if (getPhoneNumber().isEmpty()) {
			bindPhoneMainLayout.setVisibility(View.VISIBLE);
			bindPhone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					activity.startActivity(new Intent(activity,
							BindPhoneNumberActivity.class));
					activity.overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
					finish();
				}
			});
		}

	}

	private void initAccountInfoPopWindow() {

		couponAddInflater = LayoutInflater.from(activity
				.getApplicationContext());
		couponAddView = couponAddInflater.inflate(R.layout.coupon_add_pop,
				null);

		// 动态获取屏幕宽度
		int screenWidth = BaseTools.getWindowsWidth(activity);

		// The popup is 80% of the screen width, and showCouponAddPop sets x to 10%, which centres
		// it. For example, a 1080 px screen gives a width of 864 and x of 108.
		couponAddPopupWindow = new PopupWindow(couponAddView,
				(int) (screenWidth * 0.8), LayoutParams.WRAP_CONTENT);

		couponAddPopupWindow.setBackgroundDrawable(new ColorDrawable(
				0xdd666666));
		// Focus lets the EditText take keyboard input, and outside touches close the popup.
		couponAddPopupWindow.setFocusable(true);
		couponAddPopupWindow.setOutsideTouchable(true);

		couponAddEditText = (EditText) couponAddView
				.findViewById(R.id.coupon_value);

		couponAddCancel = (TextView) couponAddView
				.findViewById(R.id.coupon_add_cancel);
		couponAddOk = (TextView) couponAddView.findViewById(R.id.coupon_add_ok);

		couponAddCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				couponAddPopupWindow.dismiss();
			}
		});

		couponAddOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String couponValueString = couponAddEditText.getText()
						.toString();

				couponValueString = couponValueString.trim();
				// The input is trimmed first, so a code of only spaces is rejected with a toast
				// and the popup stays open.
				if (couponValueString.length() < 1) {
					Toast.makeText(activity, "请输入正确的优惠码", Toast.LENGTH_SHORT).show();
				} else {
					couponAddPopupWindow.dismiss();
					
					// The code comes first and the phone number second, matching params[0] and
					// params[1] in doInBackground.
					new CouponCodeVerificationTask().execute(couponValueString, getPhoneNumber());
				}

			}
		});

	}

	public void showCouponAddPop(View parent) {

		int screenWidth = BaseTools.getWindowsWidth(activity);

		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		int y = location[1];

		// The popup is placed 100 px below the bottom of the tapped view. For example, a view at
		// screen y 50 with height 96 gives y 246.
		couponAddPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
				(int) (screenWidth * 0.1), parent.getHeight() + y + 100);

	}
	
	// 返回动画
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// Activity 实现左右手势滑动退出Activity
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so a fling is seen over
		// the list as well, while child views still get the event.
		gd.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private String getPhoneNumber() {

		SharedPreferences share = getSharedPreferences(
				Constants.refFilename, MODE_PRIVATE);
		String phoneNumber = share.getString(Constants.PHONENUMBER, "");

		phoneNumber = phoneNumber.trim();
		
		return phoneNumber;
	}

	private void initData() {

		// The network call runs off the main thread, and results go back only through handler
		// messages, because views must not be touched here.
		new Thread() {

			@Override
			public void run() {
				super.run();
				String url = NetworkUrlUtils.getUserCouponsURL(getPhoneNumber());
				String strDataFromServer = NetworkDataUtils.getNetData(url
						.trim());
				// A null reply means no data or a connection failure, and a non-zero fromString
				// result means the reply was not accepted. Both take the NO_COUPONS_FROMNET path.
				if (strDataFromServer == null) {
					Log.e(TAG, "error: empty data or connection error!!");
					handler.obtainMessage(NO_COUPONS_FROMNET).sendToTarget();
				} else {

					int result = coupons.fromString(strDataFromServer);
					if (result == 0) {
						handler.obtainMessage(GET_COUPONS_FROMNET)
								.sendToTarget();
					} else {
						handler.obtainMessage(NO_COUPONS_FROMNET)
								.sendToTarget();
					}
				}

			}

		}.start();

	}

	/*
	 * 
	 * get the phone coupons network
	 */

	private final int GET_COUPONS_FROMNET = 0;
	private final int NO_COUPONS_FROMNET = 1;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * update views and dialogs.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_COUPONS_FROMNET:

				// A new adapter is built around the list each time instead of notifying an
				// existing one.
				couponItemList = coupons.getCouponItemList();
				couponsAdapter = new CouponsAdapter(activity, couponItemList);

				couponsListView.setAdapter(couponsAdapter);

				break;

			case NO_COUPONS_FROMNET:
				// Show message for failed to get phone coupons network related
				// data.
				Toast.makeText(getApplicationContext(), "获取数据失败，请稍后重试",
						Toast.LENGTH_SHORT).show();

				break;

			default:
				Toast.makeText(getApplicationContext(), "获取数据失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;

			}

			// Runs for every message type, so the loading dialog closes whether the fetch
			// succeeded or failed.
			if (refreshDialog != null) {
				refreshDialog.dismiss();
			}
			super.handleMessage(msg);
		}

	};

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();
			deltaY = Math.abs(deltaY);
			// Closes the screen only for a rightward fling longer than 120 px whose horizontal
			// travel exceeds 3.5 times the vertical travel. For example, dx 200 with dy 50 passes
			// (200 > 175), but dy 60 fails (200 < 210). The method returns true in either case.
			if (deltaX > 120 && deltaX > deltaY * 3.5) {
				onBackPressed();
			}
			return true;
		}

	}
	
	@SuppressLint("NewApi")
	private class CouponCodeVerificationTask extends AsyncTask<String, Void, String>{
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// A modal dialog is shown on the main thread before the request and dismissed in
			// onPostExecute.
			dialog = ProgressDialog.show(MyCouponActivity.this, "提示", "获取优惠券...");
		}
		@Override
		protected String doInBackground(String... params) {
			String url = NetworkUrlUtils.getCouponByCodeURL(params[0], params[1]);
			String strDataFromServer = NetworkDataUtils.getNetData(url);
			// The result becomes "yes" only when the reply parses and status is zero or more. A
			// null or empty reply, a negative status, or a missing status, id, denomination or due
			// key (JSONException) all leave "no".
			String result = "no";
			if (strDataFromServer == null) {
				Log.e(TAG, "error: empty data or connection error!!");
				result = "no";
			} else {
				if (strDataFromServer.isEmpty()) {
					Log.e(TAG, "Empty string!");
					result = "no";
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(strDataFromServer);
						int status = jsonObject.getInt("status");

						if (status < 0) {
							Log.e(TAG, "Status error!!!");
							result = "no";
						} else {
							result = "yes";
							// A new item is filled in the background, then appended to the list
							// in onPostExecute() on the main thread.
							getCouponItem = new Coupons.CouponItem();
							getCouponItem.setId(jsonObject.getInt("id"));
							getCouponItem.setPrice(jsonObject
									.getInt("denomination"));
							getCouponItem.setDeadline(jsonObject.getString("due"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = "no";
					}
				}
			}
			return result;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) { 
				dialog.dismiss();
			}
			// On success, the new item is added to the shared coupons list and a fresh adapter is
			// set. Any other result shows a failure toast and leaves the list unchanged.
			if(result == "yes"){
				coupons.getCouponItemList().add(getCouponItem);

				couponItemList = coupons.getCouponItemList();
				couponsAdapter = new CouponsAdapter(activity, couponItemList);

				couponsListView.setAdapter(couponsAdapter);

			}else{
				Toast.makeText(getApplicationContext(),
					"验证失败，请输入正确的验证码", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
