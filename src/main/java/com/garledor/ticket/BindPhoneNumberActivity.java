/*
 * Lets the user bind a mobile number to the app through an SMS code, or shows the number already
 * stored in shared preferences with its middle four digits masked. onCreate reads the requested
 * operation, builds the views and listeners in initView, and then initialBindorChange picks which
 * of the two panels is visible. Asking for a code starts a background request and a 60-second
 * countdown on the request button. Submitting the number and code runs NumberVerificationTask,
 * which stores the number when the server accepts it. A successful check then switches to the
 * masked-number panel.
 */
package com.garledor.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BindPhoneNumberActivity extends Activity {
	private final String TAG = "TTPW-BindPhoneNumber";
	/**
	 * Holds the mode read from the launching intent. BIND and CHANGE force a panel; any other
	 * value lets the stored number decide which panel shows.
	 */
	private int operation = 0;
	public static final int DEFAULT = 0;
	public static final int BIND = 1;
	public static final int CHANGE = 2;
	
	private FrameLayout headerBack;
	private TextView headerTitle;
	
	// bind phone number
	private LinearLayout bindPhoneNumberMain;
	private EditText bindPhoneNumber;
	private EditText bindPhoneVerification;
	private Button bindPhoneVerificationGet;
	private Button bindPhoneVerifictionCheck;
	private TextView bindPhonecouponTextView;
	// change phone number
	private LinearLayout changePhoneNumberMain;
	private TextView changePhoneNumber;
	private Button changePhoneNumberVerificationCheck;
	// input method
	private InputMethodManager imm;
	
	/**
	 * Created in initView, which onCreate always runs, so onDestroy can cancel it without a null
	 * check.
	 */
	private CountDownTimer verificationRequestCountDownTimer = null;
	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.bind_phone_number);
		activity = this;
		// receive data from previous 
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Bundle.getInt gives 0 for a missing key, so an intent without "operation" also ends up
		// as DEFAULT.
		operation = (data != null) ? data.getInt("operation") : DEFAULT;
		// slide from left
		listenerDetector = new MyGestureDetector();
		gd = new GestureDetector(this, listenerDetector);
		initView();
		
		// show bind or change view depending on the operation and the stored number
		initialBindorChange();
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
    protected void onDestroy() {
        super.onDestroy();
        // a countdown still running would go on ticking on this closed screen
        verificationRequestCountDownTimer.cancel();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// The header back button and a rightward fling both go through this method, so every exit
    	// slides out the same way.
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    private GestureDetector gd;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture detector sees every touch before the child views do. Returning super's
        // result keeps normal touch handling intact.
        gd.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
    private MyGestureDetector listenerDetector;
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{  
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
                float velocityY) {  
            float deltaX = e2.getX() - e1.getX();  
            float deltaY = Math.abs(e2.getY() - e1.getY());  
            // Only a mostly horizontal left-to-right fling counts. With deltaX 200 and deltaY 50,
            // 200 > 175 and the screen goes back; with deltaY 60, 200 < 210 and nothing happens.
            if (deltaX > 120 && deltaX > deltaY * 3.5) {  
                onBackPressed();
            }  
            return true;  
        }  
    }	    
	/**
	 * The coupon text is shown only when no number is stored yet. In DEFAULT mode a stored number
	 * skips the bind panel entirely.
	 */
	private void initialBindorChange() {
		if ( operation == BIND ) {
			changePhoneNumberMain.setVisibility(View.GONE);
			bindPhoneNumberMain.setVisibility(View.VISIBLE);
			if ( getPhoneNumber().isEmpty() ) {
				bindPhonecouponTextView.setVisibility(View.VISIBLE);
			}
		}
		else if ( operation == CHANGE ) {
			bindPhoneNumberMain.setVisibility(View.GONE);
			changePhoneNumberMain.setVisibility(View.VISIBLE);
			changePhoneNumber.setText(getPhoneNumberForShow());
		} else {
			if ( getPhoneNumber().isEmpty() ) {
				changePhoneNumberMain.setVisibility(View.GONE);
				bindPhoneNumberMain.setVisibility(View.VISIBLE);
				bindPhonecouponTextView.setVisibility(View.VISIBLE);
			} else {
				bindPhoneNumberMain.setVisibility(View.GONE);
				changePhoneNumberMain.setVisibility(View.VISIBLE);
				changePhoneNumber.setText(getPhoneNumberForShow());
			}
		}
	}
	private void initView() {
	    headerBack = (FrameLayout)findViewById(R.id.top_back_container);
	    headerTitle = (TextView)findViewById(R.id.bind_phone_number_title);
		headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// bind phone number main view
		bindPhoneNumberMain = (LinearLayout)findViewById(R.id.bind_phone_number_main);
		// input method manager 
	    imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
		// Returning true consumes every touch on the bind panel. Releasing a finger anywhere on it
		// hides the soft keyboard.
		bindPhoneNumberMain.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch ( event.getAction() ) {
				case MotionEvent.ACTION_UP:
					if ( imm != null ) {
						imm.hideSoftInputFromWindow(bindPhoneNumberMain.getWindowToken(), 0);
					}
					break;
				}
				return true;
			}
		});
		// change phone number main view
		changePhoneNumberMain = (LinearLayout)findViewById(R.id.change_phone_number_main);
		bindPhoneNumber = (EditText)findViewById(R.id.bind_phone_number);
		bindPhoneVerification = (EditText)findViewById(R.id.bind_phone_verification);
		bindPhoneVerificationGet = (Button)findViewById(R.id.bind_phone_verification_get);
		bindPhoneVerifictionCheck = (Button)findViewById(R.id.bind_phone_verification_check);
		bindPhonecouponTextView = (TextView)findViewById(R.id.bind_phone_number_coupon_des_);
		// hide the hint while the field has focus, restore it afterwards
		onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText)v;
				if ( hasFocus ) {
					// The hint is parked in the view's tag while the field has focus. Losing focus
					// restores it from that tag, so a field must gain focus before it can lose it.
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		};
		bindPhoneNumber.setOnFocusChangeListener(onFocusAutoClearHintListener);
		bindPhoneVerification.setOnFocusChangeListener(onFocusAutoClearHintListener);
		
		// Counts 60 seconds in one-second ticks. While it runs, the request button is disabled and
		// shows the seconds left.
		verificationRequestCountDownTimer = new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division of the remaining milliseconds gives the label; 59400 ms shows
				// "59".
				bindPhoneVerificationGet.setText("" + (millisUntilFinished/1000));
				bindPhoneVerificationGet.setClickable(false);
				bindPhoneVerificationGet.setBackgroundResource(
						R.drawable.bg_book_ticket_number_disable);
			}
			
			@Override
			public void onFinish() {
				// Re-enables the request button with the resend label. The network failure path
				// also calls this directly.
				bindPhoneVerificationGet.setText("重发验证码");
				bindPhoneVerificationGet.setClickable(true);
				bindPhoneVerificationGet.setBackgroundResource(
						R.drawable.bg_phone_number_verification);
			}
		};
		bindPhoneVerificationGet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strMobile = bindPhoneNumber.getText().toString();
				strMobile = strMobile.trim();
				// The request is sent only for a valid number. Cancelling before start makes a
				// repeated request restart the countdown from 60 instead of leaving an old timer
				// running.
				if ( isMobileNum(strMobile) ) {
					// request phone number verification
					requestVerificationNumber(strMobile);
					// countdown 60 secs
					verificationRequestCountDownTimer.cancel();
					verificationRequestCountDownTimer.start();
				} else {
					Toast.makeText(getApplicationContext(), 
							"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		bindPhoneVerifictionCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strMobile = bindPhoneNumber.getText().toString();
				strMobile = strMobile.trim();
				String verification = bindPhoneVerification.getText().toString();
				verification = verification.trim();
				// do number verification
				if ( isMobileNum(strMobile) && isVerificationNumber(verification) ) {
					// The task expects exactly this order: the number in params[0] and the code in
					// params[1].
					new NumberVerificationTask().execute(new String[]{
							strMobile, verification
					});
				} else {
					Toast.makeText(getApplicationContext(), 
							"请输入正确的手机号码或者验证码", Toast.LENGTH_SHORT).show();
				} 
			}
		});
		
		changePhoneNumber = (TextView)findViewById(R.id.change_phone_number);
		changePhoneNumber.setText(getPhoneNumberForShow());
		changePhoneNumberVerificationCheck = (Button)findViewById(R.id.change_phone_verification_check);
		// Only switches back to the bind panel. The stored number stays until a new bind succeeds
		// and overwrites it.
		changePhoneNumberVerificationCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changePhoneNumberMain.setVisibility(View.GONE);
				bindPhoneNumberMain.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private View.OnFocusChangeListener onFocusAutoClearHintListener = null;
	
	/**
	 * Needs exactly 11 digits: a prefix matching the bracketed groups, then eight digits. For
	 * example, "13812345678" passes as 13, 8 and then 12345678.
	 */
	private static boolean isMobileNum(String mobiles) {
		Pattern p = Pattern.compile(
			"^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	private static boolean isVerificationNumber(String verification) {
		// The verification code must be exactly four digits; "1234" passes, while "123" or "12a4"
		// fail.
		Pattern p = Pattern.compile("^\\d{4}$");
		Matcher m = p.matcher(verification);
		return m.matches();
	}
	
	private void requestVerificationNumber(final String mobileNumber) {
		// Runs the SMS request off the UI thread. The server response is not examined beyond
		// checking whether one arrived.
		new Thread() {
			public void run() {
				super.run();
				String url = NetworkUrlUtils.getSendSMSURL(mobileNumber);
				String strDataFromServer = NetworkDataUtils.getNetData(url);
				// Only a null result counts as a failure here. Any returned text, even an empty
				// one, leaves the countdown running.
				if ( strDataFromServer == null ) {
					if ( BuildConfig.DEBUG ) {
						Log.e(TAG, "error: empty data or connection error!!");
					}
					// not sent: say so, and let the code be asked for again at once
					runOnUiThread(new Runnable() {
						public void run() {
							verificationRequestCountDownTimer.cancel();
							// After cancelling, onFinish is called by hand because cancel does not
							// invoke it. This frees the button for an immediate retry.
							verificationRequestCountDownTimer.onFinish();
							Toast.makeText(getApplicationContext(), 
									"验证码发送失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
	
	@SuppressLint("NewApi")
	private class NumberVerificationTask extends AsyncTask<String, Void, String> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole network
		 * check.
		 */
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(BindPhoneNumberActivity.this, 
					"提示", "号码验证...");
		}
		@Override
	    protected String doInBackground(String... params) {
			// Returns "yes" only when the server replies with JSON whose "status" is zero or more.
			// A null reply, an empty reply, a negative status, or unparsable JSON all return "no".
			String strDataFromServer = NetworkDataUtils.getNetData(
					NetworkUrlUtils.getPhoneNumberVerificationURL(
							params[0], params[1]
					));
			if ( strDataFromServer == null ) {
	    		if ( BuildConfig.DEBUG ) {
	    			Log.e(TAG, "error: empty data or connection error!!");
	    		}
	    		return "no";
	    	}
			if ( strDataFromServer.isEmpty() ) {
				if ( BuildConfig.DEBUG ) {
	    			Log.e(TAG, "Empty string!");
	    		}
	    		return "no";
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(strDataFromServer);
					// A reply without an integer "status" throws JSONException, which the catch
					// below turns into "no".
					int status = jsonObject.getInt("status");
					if ( status < 0 ) {
						if ( BuildConfig.DEBUG ) {
			    			Log.e(TAG, "Status error!!!");
			    		}
			    		return "no";
					} else {
						// The number is saved here on the background thread, before onPostExecute
						// reads it back through getPhoneNumberForShow.
						setPhoneNumber(params[0]);
						return "yes";
					}
				} catch (JSONException e) {
					// Malformed replies are reported like any other rejection, so the user sees
					// the same retry message.
					e.printStackTrace();
		    		return "no";
				}
			}
		}
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
		}
		@Override
	    protected void onPostExecute(String result) {
			// The dialog is dismissed first so it closes on success and on failure alike.
			if ( dialog != null ) {
				dialog.dismiss();
			}
			// when bind succeeds, show the change view
			if ( result == "yes" ) {
				bindPhoneNumberMain.setVisibility(View.GONE);
				changePhoneNumberMain.setVisibility(View.VISIBLE);
				changePhoneNumber.setText(getPhoneNumberForShow());
			} else {
				Toast.makeText(getApplicationContext(), 
						"验证失败，请重新验证", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Returns an empty string when nothing is stored. Surrounding whitespace is trimmed, so a
	 * stored blank value also counts as empty.
	 */
	private String getPhoneNumber() {
		SharedPreferences share = getSharedPreferences(Constants.refFilename, MODE_PRIVATE);
		String phoneNumber = share.getString(Constants.PHONENUMBER, "");
		return phoneNumber.trim();
	}
	
	private String getPhoneNumberForShow() {
		String phoneNumberString = getPhoneNumber();
		if ( phoneNumberString != "" ) {
			int length = phoneNumberString.length();
			// Only 11-character numbers are masked; "13812345678" becomes "138****5678". Other
			// lengths are shown unchanged.
			if ( length == 11 ) {
				phoneNumberString = phoneNumberString.substring(0, 3)  
									+ "****" + phoneNumberString.substring(7, 11);
			}
		}
		return phoneNumberString;
	}
	
	private void setPhoneNumber(String phoneNumber) {
		SharedPreferences share = getSharedPreferences(Constants.refFilename, MODE_PRIVATE);
		// commit writes synchronously and blocks the calling thread, which here is the AsyncTask's
		// background thread.
		share.edit().putString(Constants.PHONENUMBER, phoneNumber).commit();
	}
}
