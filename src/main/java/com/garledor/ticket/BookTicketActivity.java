/*
 * Runs the booking screen for one show: the user picks a ticket type and a count, binds a phone
 * number with an SMS code, may apply a coupon, and then pays with WeChat or Alipay through a
 * server-built URL. onCreate reads the extras, builds the views, shows a cancelable spinner and
 * calls initData. initData loads the show details on a worker thread and posts a message to
 * handler, whose updateView fills the screen and attaches the listeners that need loaded data. The
 * selection lives in currentTicketItem, the count text view and currentCouponItem. setCurrentPrice
 * and both pay buttons read all three through ifPaybale.
 */
package com.garledor.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garledor.ticket.adapter.BookTicketGridViewAdapter;
import com.garledor.ticket.adapter.CouponsInBookAdapter;
import com.garledor.ticket.alipay.ZhifubaoPay;
import com.garledor.ticket.bean.Coupons;
import com.garledor.ticket.bean.Coupons.CouponItem;
import com.garledor.ticket.bean.bookTicketDetails;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.garledor.ticket.view.KeyboardLayout;
import com.garledor.ticket.view.KeyboardLayout.onKybdsChangeListener;
import com.garledor.ticket.view.MyGridView;
import com.garledor.ticket.weixinpay.WeixinPay;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone number is never held as the source of truth here. Every check reads it again from
 * SharedPreferences through getPhoneNumber, so a number saved by another screen takes effect on
 * the next read.
 */
public class BookTicketActivity extends Activity {
	
	/**
	 * Used as the context for the MobclickAgent click events.
	 */
	private Context mContext = this;
	
	// show_id given from previous activity
	private int showIdFromParent;
	
	// showTitle object
	private String showTitleFromParent;
	
	// order id from which go into this activity
	private int orderIdFromParent = -1;
	// when refund
	private int countFromParent = -1;
	
	private FrameLayout headerBack;
	private TextView headerTitle;
	
	private KeyboardLayout bookTicketMainKeyboardLayout;
	private LinearLayout item_layout1;
	private LinearLayout payMainLayout;
	private InputMethodManager imm;
	
	// view of ticket table
	private TextView bookTicketTitle;
	private TextView bookTicketTime;
	private TextView bookTicketLocation;
	
	
	/**
	 * Filled in place by fromString on the initData worker thread and read on the UI thread only
	 * after handler receives GET_BOOKTICKET_FROMNET. The same instance is handed to ZhifubaoPay in
	 * onCreate, before any data is loaded.
	 */
	private bookTicketDetails bookTicketDetails;
	private MyGridView bookTicketGridView;
	private BookTicketGridViewAdapter gridViewAdapter;
	/**
	 * Holds one map per ticket item, in the same order as the details' ticket list, so a grid
	 * position is also an index into that list.
	 */
	private List<Map<String, Object>> gridViewList;
	// view of number
	private Button bookTicketNumberSub;
	private TextView bookTicketNumber;
	private Button bookTicketNumberAdd;
	private TextView bookTicketNumberRemainig;
	private TextView bookTicketNumberLeftText1;
	private TextView bookTicketNumberLeftText2;
	
	// view of verification and phone number
	private RelativeLayout bindPhoneNumberMain;
	private RelativeLayout changePhoneNumberMain;
	private EditText bookTicketPhone;
	private EditText bookTicketVerify;
	private Button bookTicketRequestVerify;
	private TextView bookTicketChangePhoneNumber;
	private TextView bookTicketChangePhoneNumberReset;
	
	// view of coupons
	private RelativeLayout couponMainLayout;
	private RelativeLayout couponSelectLayout;
	private TextView couponSelctValue;
	/**
	 * Replaced by a new list, not edited, when a coupon or verification task parses a server reply
	 * on its worker thread. onPostExecute then reads the new list on the UI thread.
	 */
	private ArrayList<CouponItem> couponItemList;
	private CouponsInBookAdapter couponsInBookAdapter;
	// temp popupwindow for selecting coupons
	private PopupWindow couponPopupWindow;
	private TextView couponNotSelect;
	private ListView couponListView;
	private View couponView;
	/**
	 * Set by initCouponPopWindow on each call and used only to inflate the popup layout.
	 */
	LayoutInflater couponInflater = null;
	
	/**
	 * Id -1 and price 0 mean no coupon. Its price is subtracted from the total in setCurrentPrice
	 * and setPaySuccInfo, and its id is sent in the pay URLs.
	 */
	private CouponItem currentCouponItem;
	/**
	 * The stored number as it was last seen. onResume compares it with the stored value to decide
	 * whether the coupons must be fetched again.
	 */
	private String currentPhoneNumber;
	
	private TextView bookTicketFetchTicketInfo;
	
	private Button bookTicketCsPhone;
	private Button weixinPay;
	private Button zhifubaoPay;
	private WeixinPay weixinPayObject;
	private ZhifubaoPay zhifubaoPayObject;
	
	private GestureDetector gd;
	private MyGestureDetector listenerDetector;
	
	// refresh progress dialog
	private ProgressDialog refreshDialog;
	
	/**
	 * Created in initView and shared by the request button, the SMS thread's failure path and
	 * onDestroy.
	 */
	private CountDownTimer verificationRequestCountDownTimer = null;
	
	/**
	 * Message codes for handler. The first two report the result of initData; DRAW_PAY_MAIN_LAYOUT
	 * asks for a redraw of the pay bar after the keyboard hides.
	 */
	private final int GET_BOOKTICKET_FROMNET = 0;
	private final int NO_BOOKTICKET_FROMNET = 1;
	private final int DRAW_PAY_MAIN_LAYOUT = 2;
	
	private final String TAG = "TTPW-BookTicket";
	
	/**
	 * The count buttons keep the count between minTicketNumber and the lesser of maxTicketNumber
	 * and the remaining stock. initialTicketNumber is the count shown before a type is picked and
	 * after one is picked.
	 */
	private final int maxTicketNumber = 6;
	private final int minTicketNumber = 1;
	private final int initialTicketNumber = 2;
	
	// the ticket item id that is seleted by user
	// this id start from zero to max ticket type number
	private int currentTicketItem = -1;
	// the selected ticket number that is selected by user
	private int currentTicketSelectedNumber = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// only support portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.book_ticket_keyboard);
		
		// get show_id from previous activity
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// With no extras bundle at all the defaults are show id 0 and order id -1. Bundle.getInt
		// returns 0 for a missing key, so a bundle without "order_id" gives 0 instead. Both values
		// count as "no order" in the checks, because those checks test for a value greater than
		// zero.
		showIdFromParent = (data != null) ? data.getInt("show_id") : 0;
		showTitleFromParent = (data != null) ? data.getString("show_title") : "订票信息";
		orderIdFromParent = (data != null) ? data.getInt("order_id") : -1;
		countFromParent = (data != null) ? data.getInt("count") :-1;
		
		bookTicketDetails = new bookTicketDetails();
		this.gridViewList = new ArrayList<Map<String,Object>>();
		this.couponItemList = new ArrayList<CouponItem>();
		this.weixinPayObject = new WeixinPay(this);
		
		listenerDetector = new MyGestureDetector();
		gd = new GestureDetector(this, listenerDetector);
		
		this.zhifubaoPayObject = new ZhifubaoPay(this, bookTicketDetails);
		
		// Starts with the "no coupon" value, so the totals subtract nothing until a coupon is
		// picked.
		this.currentCouponItem = new CouponItem();
		this.currentCouponItem.setCoupon(-1, 0, "");
		
		// Taken before any screen for changing the number can run, so the first onResume finds the
		// number unchanged and skips the coupon reload.
		this.currentPhoneNumber = getPhoneNumber();
		
		// initView must finish before initData, because handler's updateView writes to the views
		// found here.
		this.initView();
		
		// progress dialog
		this.refreshDialog = new ProgressDialog(this);
		this.refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.refreshDialog.setMessage("数据加载中");
		this.refreshDialog.show();
		// Cancelling the spinner, for example with the back key during loading, closes the whole
		// screen. The loading thread is not stopped.
		this.refreshDialog.setCancelable(true);
		// cancel listener
		this.refreshDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
				// for slide animation here
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		this.initData();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
	    // Every touch goes to the gesture detector before normal dispatch. A rightward fling is
	    // therefore seen even over child views that consume the touch, such as item_layout1.
	    gd.onTouchEvent(event);
	    return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Returns to MainActivity with CLEAR_TOP and SINGLE_TOP. If MainActivity is already in the
	 * task, the flags make it come to the front and close the screens above it. This screen then
	 * also finishes itself.
	 */
	public void backToMain(){
		Intent returnMain = new Intent(getApplicationContext(), MainActivity.class);			
		returnMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		returnMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(returnMain);
		
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
		finish();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Starts as true, so the back key with a positive order id is reported as handled and the
		// default back handling does not run.
		boolean ret = true;
            switch(keyCode) {  
            case KeyEvent.KEYCODE_BACK:  
            	// For a reopened order, back starts MainActivity instead of going to the previous
            	// screen. Unlike backToMain, finish is not called here.
            	if(orderIdFromParent > 0){
            		Intent returnMain = new Intent(getApplicationContext(), MainActivity.class);
            		returnMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		returnMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            		startActivity(returnMain);
            		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            	}
            	else{
            		ret = super.onKeyDown(keyCode, event);
            	}
                break;
            default:  
            	ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    } 
	
	// find views
	private void initView(){
		// keyboard layout view for listener
		bookTicketMainKeyboardLayout = (KeyboardLayout)findViewById(R.id.book_ticket_main);
		
		// item layout to finish input
		this.item_layout1 = (LinearLayout)findViewById(R.id.item_layout1);
		this.payMainLayout = (LinearLayout)findViewById(R.id.pay_main);
		this.imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Tapping the upper area hides the keyboard. It then toggles the pay bar to GONE and back
		// to VISIBLE, which forces it to be laid out again at the new height. Returning true
		// consumes every action, including down and move.
		this.item_layout1.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	switch(event.getAction())
				{
				case MotionEvent.ACTION_UP:
					if (imm != null) {
	                    imm.hideSoftInputFromWindow(bookTicketMainKeyboardLayout.getWindowToken(), 0);
	                }
					
					payMainLayout.setVisibility(View.GONE);
					payMainLayout.setVisibility(View.VISIBLE);
					
					break;	
				}	
                return true;  // consume the touch event
            }
        });
		
		// header view
		this.headerBack = (FrameLayout)findViewById(R.id.top_back_container);
		this.headerTitle = (TextView)findViewById(R.id.book_ticket_header_title);
		
		// ticket table view
		this.bookTicketTitle = (TextView)findViewById(R.id.book_ticket_title);
		this.bookTicketTime = (TextView)findViewById(R.id.book_ticket_time);
		this.bookTicketLocation = (TextView)findViewById(R.id.book_ticket_location);
		
		// grid view
		this.bookTicketGridView = (MyGridView)findViewById(R.id.book_ticket_gridview);
		// number view
		this.bookTicketNumberSub = (Button)findViewById(R.id.book_ticket_number_sub);
		this.bookTicketNumber = (TextView)findViewById(R.id.book_ticket_number);
		this.bookTicketNumberAdd = (Button)findViewById(R.id.book_ticket_number_add);
		this.bookTicketNumberRemainig = (TextView)findViewById(R.id.book_ticket_number_left);
		this.bookTicketNumberLeftText1 = (TextView)findViewById(R.id.book_ticket_number_left_text1);
		this.bookTicketNumberLeftText2 = (TextView)findViewById(R.id.book_ticket_number_left_text2);
		
		// go initial status
		this.setSelectedTicketNumber(this.initialTicketNumber);
		this.bookTicketNumberRemainig.setText("" + 0);
		this.bookTicketNumberLeftText1.setVisibility(View.GONE);
		this.bookTicketNumberLeftText2.setVisibility(View.GONE);
		this.bookTicketNumberRemainig.setVisibility(View.GONE);
		
		// verification and phone number view
		this.bindPhoneNumberMain = (RelativeLayout)findViewById(R.id.bind_phone_number_main);
		this.changePhoneNumberMain = (RelativeLayout)findViewById(R.id.change_phone_number_main);
		this.bookTicketPhone = (EditText)findViewById(R.id.book_ticket_phone);
		this.bookTicketVerify = (EditText)findViewById(R.id.book_ticket_verify);
		this.bookTicketRequestVerify = (Button)findViewById(R.id.book_ticket_request_verify);
		// change phone number view
		this.bookTicketChangePhoneNumber = (TextView)findViewById(R.id.book_ticket_change_phone_number);
		this.bookTicketChangePhoneNumberReset = (TextView)findViewById(R.id.book_ticket_change_phone_number_reset);
		this.bookTicketChangePhoneNumberReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Takes a fresh snapshot before opening the change-number screen, so onResume
				// afterwards compares against the number that was stored when the user left.
				currentPhoneNumber = getPhoneNumber();
				
				Bundle data = new Bundle();
				data.putInt("operation", BindPhoneNumberActivity.CHANGE);
				Intent bindPhoneNumberIntent = new Intent(getApplicationContext(), BindPhoneNumberActivity.class);
				bindPhoneNumberIntent.putExtras(data);
				startActivity(bindPhoneNumberIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		// Decides whether the bind panel or the change panel is shown, and is run again on every
		// onResume.
		this.isPhoneAlreadyChecked();
		
		// set listener
		onFocusAutoClearHintListener = new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText)v;
				if(hasFocus) {
					String hintText = textView.getHint().toString();
					textView.setTag(hintText);
					textView.setHint("");
				}else {
					String hintText = textView.getTag().toString();
					textView.setHint(hintText);
				}
			}
		};
		this.bookTicketPhone.setOnFocusChangeListener(onFocusAutoClearHintListener);
		this.bookTicketVerify.setOnFocusChangeListener(onFocusAutoClearHintListener);
		// text listener for verification number
		this.bookTicketVerify.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String strVerify = bookTicketVerify.getText().toString();
				// Fires on every text change that leaves exactly four digits while the phone box
				// holds a valid number. Typing "1234" sends one check at the fourth digit. Editing
				// it to "1235" sends another.
				if(isVerificationNumber(strVerify)){
					// check in the server
					// get phone number
					String strMobile = bookTicketPhone.getText().toString();
	  				strMobile = strMobile.trim();
	  				if(isMobileNum(strMobile)){
	  					// number verification
	  					new NumberVerificationTask().execute(strMobile, strVerify);
	  				}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}	
		});
		// verification request listener and interval timer
		this.verificationRequestCountDownTimer = new CountDownTimer(60000,1000) {
    		@Override
    		public void onTick(long millisUntilFinished) {
    			bookTicketRequestVerify.setText(millisUntilFinished / 1000 + "");
    			bookTicketRequestVerify.setClickable(false);
    			bookTicketRequestVerify.setBackgroundResource(R.drawable.bg_book_ticket_number_disable);
    		}
    		@Override
    		public void onFinish() {
    			bookTicketRequestVerify.setText("重发验证码");
    			bookTicketRequestVerify.setClickable(true);
    			bookTicketRequestVerify.setBackgroundResource(R.drawable.bg_book_ticket_number_button);
    		}
	    };
		
		// coupon list view
		this.couponMainLayout = (RelativeLayout)findViewById(R.id.coupon_main);
		this.couponSelectLayout = (RelativeLayout)findViewById(R.id.coupon_select);
		this.couponSelctValue = (TextView)findViewById(R.id.coupon_select_value);
		
		this.bookTicketFetchTicketInfo = (TextView)findViewById(R.id.book_ticket_fetch_info);
		
		// bottom tool view
		this.bookTicketCsPhone = (Button)findViewById(R.id.book_ticket_cs_phone);
		this.weixinPay = (Button)findViewById(R.id.booke_ticket_weixin);
		this.zhifubaoPay = (Button)findViewById(R.id.booke_ticket_zhifubao);
		
		// go to main activity
		this.headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no reopened order this behaves like the back key. Otherwise it returns to
				// MainActivity through backToMain.
				if(orderIdFromParent <= 0){
					onBackPressed();
				}
				else{
					backToMain();
				}
			}
		});
		
		// pay by weixin
		this.weixinPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks WeChat support first. Only a supported device goes on to the input checks
				// and the server request.
				if(weixinPayObject.checkPayable()){
					// at first check the input are legal
					if(ifPaybale()){
						// ifPaybale has passed, so currentTicketItem is a valid index and the
						// count text holds a positive number. getSelectedTicketId and
						// getSelectedTicketCount can read them directly.
						String payServerUrl = null;
						
						// A positive order id (an unpaid order reopened) selects the URL variant
						// that carries the order id. This is checked after ifPaybale has already
						// saved the pay-success data.
						if(orderIdFromParent > 0){
							payServerUrl = NetworkUrlUtils.getWeiXinPayServerURL(getPhoneNumber(), 
							getSelectedTicketId(), 
							getSelectedTicketCount(), 
							orderIdFromParent, currentCouponItem.getId());
						}
						else{
							payServerUrl = NetworkUrlUtils.getWeiXinPayServerURL(getPhoneNumber(), 
							getSelectedTicketId(), 
							getSelectedTicketCount(), currentCouponItem.getId());
						}
						
						weixinPayObject.payByServer(payServerUrl);
					}
				}
				else{
					Toast.makeText(getApplicationContext(), "本机不支持微信支付，请配置您的微信支付功能" , Toast.LENGTH_SHORT).show();
				}
				
				// Logged on every click, whether or not payment was started.
				MobclickAgent.onEvent(mContext, "OrderClickPayWeixin");
			}
		});
		
		// pay by zhifubao
		this.zhifubaoPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// at first check the input are legal
				if(ifPaybale()){
					String payZhifubaoServerUrl = null;
					
					if(orderIdFromParent > 0){
						payZhifubaoServerUrl = NetworkUrlUtils.getAliPayServerURL(getPhoneNumber(), 
						getSelectedTicketId(), 
						getSelectedTicketCount(), 
						orderIdFromParent, currentCouponItem.getId());
					}
					else{
						payZhifubaoServerUrl = NetworkUrlUtils.getAliPayServerURL(getPhoneNumber(), 
						getSelectedTicketId(), 
						getSelectedTicketCount(), currentCouponItem.getId());
					}
					
					zhifubaoPayObject.payByServer(payZhifubaoServerUrl);
				}
				
				MobclickAgent.onEvent(mContext, "OrderClickPayZhifubao");
			}
		});
	}
	
	// check whether it can be paid
	private boolean ifPaybale(){
		// The checks run in a fixed order: stored phone number, chosen ticket type, then count.
		// The first one that fails shows its toast and returns false, so only one message shows at
		// a time.
		boolean ret = false;
		
		if(!isMobileNum(getPhoneNumber())){
			Toast.makeText(getApplicationContext(), "请先绑定手机号码" , Toast.LENGTH_SHORT).show();
			return ret;
		}
		if(this.currentTicketItem < 0){
			Toast.makeText(getApplicationContext(), "请选择票的类别" , Toast.LENGTH_SHORT).show();
			return ret;
		}
		
		String strNumber = this.bookTicketNumber.getText().toString();
		// The count text is only ever written by setSelectedTicketNumber, so it always holds an
		// integer.
		int number = Integer.parseInt(strNumber.trim());
		if( number <= 0 ){
			Toast.makeText(getApplicationContext(), "请选择至少一张票" , Toast.LENGTH_SHORT).show();
			return ret;
		}
		else{
			ret = true;
			// store the payment information before paying
			setPaySuccInfo();
			return ret;
		}
		
	}
	
	// if the phone number is correct
	private void isPhoneAlreadyChecked(){
		// check out phone number from local, check validation already exist
		String existPhoneNumber = getPhoneNumber();
		// check the local phone number
		if(this.isMobileNum(existPhoneNumber)){
			// show the current phone number
			this.bindPhoneNumberMain.setVisibility(View.GONE);
			this.changePhoneNumberMain.setVisibility(View.VISIBLE);
			// display the phone number
			this.bookTicketChangePhoneNumber.setText(getPhoneNumberForShow());
		}
		else{
			this.changePhoneNumberMain.setVisibility(View.GONE);
			this.bindPhoneNumberMain.setVisibility(View.VISIBLE);
		}
	}
	
	private void initData(){
		
		new Thread(){
			public void run() {
				super.run();
				
				// The stored phone number is sent with the detail request. It is "" when none is
				// bound.
				String securityNumber = getPhoneNumber();
				
				
				String bookTicketSource = NetworkUrlUtils.getBookDetailsURL(showIdFromParent, securityNumber);
				String booKTicketFromNet = NetworkDataUtils.getNetData(bookTicketSource);
				
				if( null != booKTicketFromNet){
					// fromString returns -1 on failure. A failed parse and a null reply both fall
					// through to NO_BOOKTICKET_FROMNET; only a successful parse returns early
					// after posting success.
					int result = bookTicketDetails.fromString(booKTicketFromNet);
					if(result != -1){
						handler.obtainMessage(GET_BOOKTICKET_FROMNET).sendToTarget();
						return;
					}
				}
				else{
					Log.e(TAG, "error: empty data or connection error!!");
				}
				
				handler.obtainMessage(NO_BOOKTICKET_FROMNET).sendToTarget();
			};
		}.start();
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so its messages are
	 * handled on the UI thread even when the worker threads post them.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message message) {
			// The loading spinner is dismissed on every message, including the pay-bar redraw
			// messages that arrive long after loading.
			if(null != refreshDialog){
				refreshDialog.dismiss();
			}
			switch (message.what) {
			case GET_BOOKTICKET_FROMNET:
				updateView();
				break;
			case NO_BOOKTICKET_FROMNET:
				Toast.makeText(getApplicationContext(), "获取数据失败，请稍后重试" , Toast.LENGTH_SHORT).show();
				break;
			// Toggles the pay bar to force a relayout after the keyboard has hidden. This is the
			// same toggle that the item_layout1 touch handler does.
			case DRAW_PAY_MAIN_LAYOUT:
				payMainLayout.setVisibility(View.GONE);
				payMainLayout.setVisibility(View.VISIBLE);
				break;
			default:
				Toast.makeText(getApplicationContext(), "获取数据失败，请稍后重试" , Toast.LENGTH_SHORT).show();
				break;
			}
			
			super.handleMessage(message);
		};
	};
	
	private void requestVerificationNumber(final String mobileNumber){
		// send http request then server
		new Thread(){
			public void run() {
				super.run();
				
				String requestVerificationUrl = NetworkUrlUtils.getSendSMSURL(mobileNumber);
				String dataFromServer = NetworkDataUtils.getNetData(requestVerificationUrl);
				
				// Only a null reply counts as failure. Any non-null reply, whatever its content,
				// is taken as sent, and the countdown keeps running.
				if( null == dataFromServer){
					Log.e(TAG, "error: empty data or connection error!!");
					// not sent: say so, and let the code be asked for again at once
					runOnUiThread(new Runnable() {
						public void run() {
							// CountDownTimer.cancel does not call onFinish. onFinish is called by
							// hand so the button becomes usable again at once.
							verificationRequestCountDownTimer.cancel();
							verificationRequestCountDownTimer.onFinish();
							Toast.makeText(getApplicationContext(), "验证码发送失败，请重试" , Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}
	
	// initial the grid view list
	private void initGridViewList(){
		// clear the list first
		this.gridViewList.clear();
		// Builds one map per ticket type from the details. "save" is the original price minus the
		// price, so an original of 280 and a price of 180 give 100.
		for(int i = 0; i < this.bookTicketDetails.getTicketItemList().size(); i++){
			Map<String , Object> map = new HashMap<String, Object>();
			map.put("price", this.bookTicketDetails.getTicketItemList().get(i).getPrice());
			map.put("oprice", this.bookTicketDetails.getTicketItemList().get(i).getOriginalPrice());
			map.put("save", this.bookTicketDetails.getTicketItemList().get(i).getOriginalPrice() - this.bookTicketDetails.getTicketItemList().get(i).getPrice());
			map.put("reminder", this.bookTicketDetails.getTicketItemList().get(i).getRemained());
			map.put("ticketTag", this.bookTicketDetails.getTicketItemList().get(i).getTicketTag());
			map.put("ticketDesc", this.bookTicketDetails.getTicketItemList().get(i).getDescription());
			this.gridViewList.add(map);
		}
	}
	
	// check phone number whether it is valid, only one time when after input
	public static boolean isMobileNum(String mobiles) {
  		Pattern p = Pattern
			.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
  	}
	
	/**
	 * Accepts exactly four ASCII digits and nothing else: "0123" passes, "123" and "12345" fail.
	 */
	private static boolean isVerificationNumber(String verification){
		Pattern p = Pattern
				.compile("^\\d{4}$");
		Matcher m = p.matcher(verification);
		return m.matches();
	}
	
	/**
	 * Clamps the remaining stock of the chosen type to the range 0 to 6. Remaining 10 gives 6, 3
	 * gives 3, and -2 gives 0. The caller must make sure currentTicketItem is a valid index.
	 */
	private int maxRemaingTicketNumber(){
		int ret = this.bookTicketDetails.getTicketItemList().get(currentTicketItem).getRemained();
		if(ret < maxTicketNumber){
			if(ret < 0){
				ret = 0;
			}
		}
		else{
			ret = maxTicketNumber;
		}
		
		return ret;
	}
	
	private OnFocusChangeListener onFocusAutoClearHintListener  = null;
	
	private void updateView(){
		// Replaces the show title given by the previous screen, which is read in onCreate but not
		// shown anywhere.
		this.headerTitle.setText("订单信息");
		this.bookTicketTitle.setText(this.bookTicketDetails.getTitle());
		this.bookTicketTime.setText( " " + 
				this.bookTicketDetails.getYear() + "." + 
				this.bookTicketDetails.getMonth() + "." + 
				this.bookTicketDetails.getDay() + " " + 
				this.bookTicketDetails.getTimeSpan() + " " + 
				this.bookTicketDetails.getWeekday()
				);
		this.bookTicketLocation.setText(" " + this.bookTicketDetails.getLocation());
		
		this.initGridViewList();
		
		// grid view init
		gridViewAdapter = new BookTicketGridViewAdapter(this , this.gridViewList);
		this.bookTicketGridView.setAdapter(gridViewAdapter);
		this.bookTicketGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// A sold-out type, or a tap on the type already chosen, changes nothing, so
				// tapping the current type again keeps the count the user set.
				if(position < bookTicketDetails.getTicketItemList().size()){
					int reminingTicketNumber = bookTicketDetails.getTicketItemList().get(position).getRemained();
					
					// remaing number valid and new one chosen
					if(reminingTicketNumber <= 0 || currentTicketItem == position){
						return;
					}
					
					currentTicketItem = position;
					
					bookTicketNumberLeftText1.setVisibility(View.VISIBLE);
					bookTicketNumberLeftText2.setVisibility(View.VISIBLE);
					bookTicketNumberRemainig.setVisibility(View.VISIBLE);
					
					// The count resets to 2 on each new type, or drops to the remaining stock if
					// that is lower. Remaining 1 gives a count of 1.
					setSelectedTicketNumber(initialTicketNumber);
					if(reminingTicketNumber < initialTicketNumber){
						setSelectedTicketNumber(reminingTicketNumber);
					}
					
					// Shows the raw remaining stock, which may be above the cap of 6 used by the
					// add button.
					bookTicketNumberRemainig.setText("" + reminingTicketNumber);
					
					setCurrentPrice();
					
					// new selection status
				    for (int i = 0; i<bookTicketGridView.getChildCount(); i++) {
				         View localView = bookTicketGridView.getChildAt(i);
				         if (localView != view)
				             localView.setBackgroundResource(R.drawable.bg_grid_view_board_normal);
				         else
				        	 localView.setBackgroundResource(R.drawable.bg_grid_view_board_selected);
				    }
				}
			}
		});
		
		// init the coupon
		this.initCoupon();
		
		// redraw the pay layout when the keyboard state changes
		bookTicketMainKeyboardLayout.setOnkbdStateListener(new onKybdsChangeListener(){
			public void onKeyBoardStateChange(int state) {
				
				switch (state) {
				
				// KeyboardLayout reports its state here. When the keyboard shows the pay bar is
				// hidden. When it hides a redraw is posted after 200 ms so the pay bar is laid out
				// after the height has settled. Other states are ignored.
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					payMainLayout.setVisibility(View.GONE);
					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					new Thread(new Runnable() {
			            public void run() {
			            	try 
			                {
			            		// change the height
			                    Thread.sleep(200);
			                    handler.obtainMessage(DRAW_PAY_MAIN_LAYOUT).sendToTarget();
			                } 
			                catch (InterruptedException e) 
			                {
			                    e.printStackTrace();
			                }
			            }
					}).start();
					break;
				}
			}
		});
		
		// set the number and click listener
		this.bookTicketNumberSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Both count buttons need a chosen type, because the cap depends on its stock.
				if(currentTicketItem < 0){
					Toast.makeText(getApplicationContext(), "请选择票的类别" , Toast.LENGTH_SHORT).show();
					return;
				}
				
				String strNumber = bookTicketNumber.getText().toString();
				int number = Integer.parseInt(strNumber.trim());
				// Steps down by one but never below 1. A count of 3 becomes 2, and 1 stays 1.
				if( number > minTicketNumber){
					number--;
					setSelectedTicketNumber(number);
				}
				else{
					setSelectedTicketNumber(minTicketNumber);
				}
				
				setCurrentPrice();
			}
		});
		this.bookTicketNumberAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentTicketItem < 0){
					Toast.makeText(getApplicationContext(), "请选择票的类别" , Toast.LENGTH_SHORT).show();
					return;
				}
				
				String strNumber = bookTicketNumber.getText().toString();
				int number = Integer.parseInt(strNumber.trim());
				// Steps up by one up to the cap from maxRemaingTicketNumber. With remaining 10, a
				// count of 6 stays 6. A count above the cap is pulled down to it.
				if( number < maxRemaingTicketNumber() ){
					number++;
					setSelectedTicketNumber(number);
				}
				else{
					setSelectedTicketNumber(maxRemaingTicketNumber());
				}
				
				setCurrentPrice();
			}
		});
		this.bookTicketRequestVerify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strMobile = bookTicketPhone.getText().toString();
  				strMobile = strMobile.trim();
  				// Only a valid number starts the SMS thread and the countdown. The countdown makes
  				// the button unclickable until onFinish, or until the SMS thread reports that
  				// sending failed.
  				if(isMobileNum(strMobile)){
  					// verification
  					requestVerificationNumber(strMobile);
  					// start count down clock
  					verificationRequestCountDownTimer.cancel();
                    verificationRequestCountDownTimer.start();
  				}
  				else{
  					Toast.makeText(getApplicationContext(), "请输入正确的手机号码" , Toast.LENGTH_SHORT).show();
  				}
			}
		});
		
		// The leading space in the label matches the padding used for the time and location lines.
		this.bookTicketCsPhone.setText(" " + bookTicketDetails.getCsPhone());
		// cs phone listener
		this.bookTicketCsPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String strMobile = bookTicketDetails.getCsPhone().trim();
				AlertDialog.Builder builder = new AlertDialog.Builder(BookTicketActivity.this);
				builder.setMessage("确认致电" + strMobile + "?")
				       .setCancelable(false)
				       .setPositiveButton("确认", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   if(strMobile != null){
				        		   // ACTION_CALL places the call directly instead of only opening
				        		   // the dialer. The number is the service phone from the loaded
				        		   // details.
				        		   Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strMobile));  
				        		   startActivity(intent);  
				        	   }
				           }
				       })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
				
				MobclickAgent.onEvent(mContext, "OrderClickService");
			}
		});
		
		// tips of fetching tickets
		String fetchInfo = "";
		for(int i = 0; i < bookTicketDetails.getTicketTipsItemList().size(); i++){
			fetchInfo += bookTicketDetails.getTicketTipsItemList().get(i);
			fetchInfo += "\n";
		}
		this.bookTicketFetchTicketInfo.setText(fetchInfo);
	}// end update view

	/**
	 * The text view and currentTicketSelectedNumber are always written together here, so both hold
	 * the same count.
	 */
	void setSelectedTicketNumber(int number){
		this.bookTicketNumber.setText(""+number);
		// set the current number
		this.currentTicketSelectedNumber = number;
	}
	
	// carefully handle orientation, when ret from other activities
	void setTicketSeletedStatusAfterResume(){
		Log.e("TTPW", "start in setTicketSeletedStatusAfterResume");
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		Log.e("TTPW", "currentTicketItem is " + currentTicketItem);
		Log.e("TTPW", "ticket list size is " + bookTicketDetails.getTicketItemList().size());
		
		if(this.currentTicketItem < 0 || this.currentTicketItem >= bookTicketDetails.getTicketItemList().size()){
			this.currentTicketItem = -1;
		}
		else{
			int reminingTicketNumber = this.bookTicketDetails.getTicketItemList().get(this.currentTicketItem).getRemained();
			Log.e("TTPW", "reminingTicketNumber is " + reminingTicketNumber);

			if(reminingTicketNumber > 0){
				
				Log.e("TTPW", "the currentTicketSelectedNumber is " + this.currentTicketSelectedNumber);
				
				setSelectedTicketNumber(this.currentTicketSelectedNumber);
				if(reminingTicketNumber < this.currentTicketSelectedNumber){
					setSelectedTicketNumber(reminingTicketNumber);
				}
				
				String strNumber = this.bookTicketNumber.getText().toString();
				int number = Integer.parseInt(strNumber.trim());
				
				Log.e("TTPW", "the ticket number is " + number);
				
				int price = this.bookTicketDetails.getTicketItemList().get(this.currentTicketItem).getPrice();
				this.weixinPay.setText("微信支付￥"+ price * number);
				this.zhifubaoPay.setText("支付宝￥"+ price * number);
				
				Log.e("TTPW", "gridview count is " + this.bookTicketGridView.getChildCount());
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
		this.isPhoneAlreadyChecked();
		
		// also check whether the user has changed . if not, don't have to load coupon. or if the user has changed, the coupon have to be loaded using new phone number, if the coupon is not changed here,
		// at next time, the coupon will be checked twice!!
		if(!currentPhoneNumber.equals(getPhoneNumber())){
			
			this.currentPhoneNumber = getPhoneNumber();
			
			// coupon check should be run here
			new getCouponListTask().execute(getPhoneNumber());
		}
		
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a countdown still running would go on ticking on this closed screen
		verificationRequestCountDownTimer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		
		
		MobclickAgent.onPause(this);
	}
	
	// init coupon information from coupon array and set up detect listener
	private void initCoupon(){
		this.couponItemList = this.bookTicketDetails.getCouponItemList();
		
		if(this.couponItemList.size() > 0){
			this.couponMainLayout.setVisibility(View.VISIBLE);
			
			initCouponPopWindow();
			
			// initial the adapter
			this.couponsInBookAdapter = new CouponsInBookAdapter(this, this.couponItemList);
			this.couponListView.setAdapter(this.couponsInBookAdapter);
			
			// click listener
			this.couponSelectLayout.setOnClickListener(new OnClickListener(){
					
				@Override
				public void onClick(View v) {
					if(ifPaybale()){
						showCouponPop(v);
					}
				}
			});
		}
		else{
			this.couponMainLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new popup and list view on every call. Callers must set the adapter on
	 * couponListView after this call, because the reference is replaced here.
	 */
	private void initCouponPopWindow(){
		couponInflater = LayoutInflater.from(getApplicationContext());
		this.couponView = couponInflater.inflate(R.layout.coupon_in_book_pop, null);
		
		// create the popwindow
		couponPopupWindow = new PopupWindow(this.couponView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		couponPopupWindow.setBackgroundDrawable(new ColorDrawable(0xddffffff));
		
		// A focusable popup that can be touched outside and has a background is dismissed by a tap
		// outside it.
		couponPopupWindow.setFocusable(true);
		// set outside touchable
		this.couponPopupWindow.setOutsideTouchable(true);
		// set animation style
		couponPopupWindow.setAnimationStyle(R.style.PopMenuAnimationUpToDown);
		
		couponNotSelect = (TextView) this.couponView.findViewById(R.id.coupon_in_book_not_Select);
		couponListView = (ListView) this.couponView.findViewById(R.id.coupon_in_book_popup);
		
		couponNotSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				couponPopupWindow.dismiss();
				couponSelctValue.setText("点击使用优惠券");
				// initial the coupon item
				currentCouponItem.setCoupon(-1, 0, "");
				setCurrentPrice();
			}
		});
		
		couponListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				couponPopupWindow.dismiss();
				
				// The coupon is read from the adapter that is attached at tap time, so after a
				// reload it comes from the new list.
				CouponsInBookAdapter tempAdapter = (CouponsInBookAdapter)parent.getAdapter();
				CouponItem tempCoupon = tempAdapter.getItem(position);
				couponSelctValue.setText("使用" + tempCoupon.getPrice() + "元优惠券");
				// using the coupon whatever
				currentCouponItem.setCoupon(tempCoupon.getId(), tempCoupon.getPrice(), tempCoupon.getDeadline());
				setCurrentPrice();
			}
		});
	}
	
	// show the coupon popup at the bottom of the screen
	public void showCouponPop(View parent) {
		couponPopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}
	
	// get the phone number from local files
	private String getPhoneNumber(){
		// Returns the trimmed stored number, or "" when none has been saved yet.
		SharedPreferences share = getSharedPreferences(Constants.refFilename, MODE_PRIVATE);
		
		String phoneNumber = share.getString(Constants.PHONENUMBER, "");
		
		return phoneNumber.trim();
	}
	
	// when paid, ticket id is required
	private int getSelectedTicketId(){
		// Requires currentTicketItem to be a valid index. The callers reach this only after
		// ifPaybale has confirmed a type is chosen.
		return this.bookTicketDetails.getTicketItemList().get(this.currentTicketItem).getId();
	}
	
	private int getSelectedTicketPrice(){
		return this.bookTicketDetails.getTicketItemList().get(this.currentTicketItem).getPrice();
	}
	
	private int getSelectedTicketCount(){
		String strNumber = this.bookTicketNumber.getText().toString();
		int number = Integer.parseInt(strNumber.trim());
		return number;
	}
	
	private int getSelectedTicketSaveMoney(){
		return this.bookTicketDetails.getTicketItemList().get(this.currentTicketItem).getSavedMoney();
	}
	
	private void setCurrentPrice(){
		// When a check fails, ifPaybale also shows its toast, so a price refresh with no type
		// chosen or no bound phone shows that message.
		if(ifPaybale()){
			String strNumber = this.bookTicketNumber.getText().toString();
			int number = Integer.parseInt(strNumber.trim());
			int price = this.bookTicketDetails.getTicketItemList().get(this.currentTicketItem).getPrice();
			// need minus coupon
			int realPrice = price*number-currentCouponItem.getPrice();
			// need not negative
			if(realPrice < 0){
				realPrice = 0;
			}
			
			this.weixinPay.setText("微信支付￥"+ realPrice);
			this.zhifubaoPay.setText("支付宝￥"+ realPrice);
		}
		else{
			this.weixinPay.setText("微信支付");
			this.zhifubaoPay.setText("支付宝");
		}
	}
	
	private String getPhoneNumberForShow(){
		String phoneNumberString = this.getPhoneNumber();
		String des = phoneNumberString;
		// Masks only an 11-character number, keeping the first three and the last four:
		// "13812345678" becomes "138****5678". Any other value is returned as it is.
		if(phoneNumberString != ""){
			if(phoneNumberString.length() == 11){
				des = phoneNumberString.substring(0, 3) + "****" + phoneNumberString.substring(7, 11);
			}
		}
		return des;
	}
	
	
	@SuppressLint("NewApi")
	private class getCouponListTask extends AsyncTask<String, Void, String>{
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(BookTicketActivity.this, null, "重新获取优惠券...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String bindPhoneVerifyUrlString = NetworkUrlUtils.getUserCouponsURL(getPhoneNumber());
			String verificationFromServer = NetworkDataUtils.getNetData(bindPhoneVerifyUrlString);
			
			if(null == verificationFromServer){
				// no data from server
				Log.e(TAG, "error: empty data or connection error!!");
				
				return "no";
			}
			else if(verificationFromServer.isEmpty()){
				Log.e(TAG, "Empty string!");
				return "no";
			}
			else{
				// analyze the returned json string
				try {
					JSONObject jsonObj = new JSONObject(verificationFromServer);
					
					int numberStatus = jsonObj.getInt("status");
					if( numberStatus < 0){
						Log.e(TAG, "Status error!!!");
						return "no";
					}
					else{
						
						JSONArray tiCouponArray = jsonObj.getJSONArray("coupons");
						ArrayList<CouponItem> tiCouponList = new ArrayList<Coupons.CouponItem>();
						for(int i = 0; i < tiCouponArray.length(); i++){
							JSONObject obj =(JSONObject)tiCouponArray.opt(i);
							
							CouponItem tmpCouponItem = new CouponItem();
							tmpCouponItem.setId(obj.getInt("id"));
							tmpCouponItem.setPrice(obj.getInt("denomination"));
							tmpCouponItem.setDeadline(obj.getString("due"));
							
							tiCouponList.add(tmpCouponItem);
						}
						// The list is replaced only after every coupon has parsed, so a parse
						// error part way through leaves the old list in place.
						couponItemList = tiCouponList;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					return "no";
				}
			}
			
			return "yes";
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(null != dialog){
				dialog.dismiss();
			}
			
			// a coupon chosen for the old number does not go with the new one
			if(currentCouponItem.getId() != -1){
				currentCouponItem.setCoupon(-1, 0, "");
				setCurrentPrice();
			}
			
			if(result == "yes"){
				// "yes" with an empty list hides the coupon row. "no" also hides it and shows a
				// toast.
				if(couponItemList.size() > 0){
					couponMainLayout.setVisibility(View.VISIBLE);
					couponSelctValue.setText("重新选择优惠券");
					// initial the coupon item
					currentCouponItem.setCoupon(-1, 0, "");
					setCurrentPrice();
					
					// The popup is rebuilt so its list view shows the new coupons through the new
					// adapter.
					initCouponPopWindow();
					
					// initial the adapter
					couponsInBookAdapter = new CouponsInBookAdapter(BookTicketActivity.this, couponItemList);
					couponListView.setAdapter(couponsInBookAdapter);
					
					// click listener
					couponSelectLayout.setOnClickListener(new OnClickListener(){
							
						@Override
						public void onClick(View v) {
							if(ifPaybale()){
								showCouponPop(v);
							}
						}
					});
				}
				else{
					couponMainLayout.setVisibility(View.GONE);
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "您没有优惠券" , Toast.LENGTH_LONG).show();
				couponMainLayout.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	
	
	@SuppressLint("NewApi")
	private class NumberVerificationTask extends AsyncTask<String, Void, String>{
		// progress dialog
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(BookTicketActivity.this, "提示", "号码验证...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String verificationUrlString = NetworkUrlUtils.getPhoneNumberVerificationURL(params[0], params[1]);
			String verificationFromServer = NetworkDataUtils.getNetData(verificationUrlString);
			
			// two parameters should be set: NOT OK and OK!!!
			String ret = "no";
			
			if(null == verificationFromServer){
				// no data from server
				Log.e(TAG, "error: empty data or connection error!!");
			}
			else{
				// An empty reply is logged but not stopped here. new JSONObject("") throws
				// JSONException, so the result stays "no".
				if(verificationFromServer.isEmpty()){
					Log.e(TAG, "Empty string!");
				}
				// analyze the returned json string
				try {
					JSONObject jsonObj = new JSONObject(verificationFromServer);
					
					int numberStatus = jsonObj.getInt("status");
					if( numberStatus < 0){
						Log.e(TAG, "Status error!!!");
					}
					else{
						ret = "yes";
						
						// The number is saved only after a non-negative status. It is saved before
						// the coupons are parsed; a coupon list that fails to parse leaves the
						// coupons as they were and the result "yes".
						setPhoneNumber(params[0]);
						
						// coupons
						JSONArray tiCouponArray = jsonObj.getJSONArray("coupons");
						ArrayList<CouponItem> tiCouponList = new ArrayList<Coupons.CouponItem>();
						for(int i = 0; i < tiCouponArray.length(); i++){
							JSONObject obj =(JSONObject)tiCouponArray.opt(i);
							
							CouponItem tmpCouponItem = new CouponItem();
							tmpCouponItem.setId(obj.getInt("id"));
							tmpCouponItem.setPrice(obj.getInt("denomination"));
							tmpCouponItem.setDeadline(obj.getString("due"));
							
							tiCouponList.add(tmpCouponItem);
						}
						couponItemList = tiCouponList;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return ret;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(null != dialog){
				dialog.dismiss();
			}
			
			// After success, the change panel shows the masked number and the total is refreshed.
			// If any coupons arrived, the coupon row and popup are built. An empty list leaves the
			// coupon row as it was.
			if(result == "yes"){
				// set the change phone number page
				bindPhoneNumberMain.setVisibility(View.GONE);
				changePhoneNumberMain.setVisibility(View.VISIBLE);
				// display the phone number
				bookTicketChangePhoneNumber.setText(getPhoneNumberForShow());
				
				// update the total price
				setCurrentPrice();
				
				// now check coupons
				if(couponItemList.size() > 0){
					couponMainLayout.setVisibility(View.VISIBLE);
					
					initCouponPopWindow();
					
					// initial the adapter
					couponsInBookAdapter = new CouponsInBookAdapter(BookTicketActivity.this, couponItemList);
					couponListView.setAdapter(couponsInBookAdapter);
					
					// click listener
					couponSelectLayout.setOnClickListener(new OnClickListener(){
							
						@Override
						public void onClick(View v) {
							if(ifPaybale()){
								showCouponPop(v);
							}
						}
					});
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "验证失败，请重新验证" , Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * commit writes the value synchronously, so getPhoneNumber sees the new number right after
	 * this returns.
	 */
	private void setPhoneNumber(String phoneNumber){
		SharedPreferences share = getSharedPreferences(Constants.refFilename, MODE_PRIVATE);
		
		share.edit().putString(Constants.PHONENUMBER, phoneNumber).commit();
	}
	
	// set the pay success information to local file 
	private void setPaySuccInfo(){
		String showWeekday = this.bookTicketDetails.getWeekday();
		String showYear = this.bookTicketDetails.getYear();
		String showDay = this.bookTicketDetails.getDay();
		String showMonth = this.bookTicketDetails.getMonth();
		String showPicUrl = this.bookTicketDetails.getPicUrl();
		String showTitle = this.bookTicketDetails.getTitle();
		String showTime = this.bookTicketDetails.getTimeSpan();
		String showSite = this.bookTicketDetails.getLocation();
		int showPaidPrice = this.getSelectedTicketPrice() * this.getSelectedTicketCount() - this.currentCouponItem.getPrice();
		if(showPaidPrice < 0){
			showPaidPrice = 0;
		}
		
		String showPrice = "";
		if(this.currentCouponItem.getPrice() == 0){
			showPrice = this.getSelectedTicketPrice() + "元" + "*" + this.getSelectedTicketCount() + "张 =" +
					 showPaidPrice + "元";
		}
		else{
			showPrice = this.getSelectedTicketPrice() + "元" + "*" + this.getSelectedTicketCount() + "张" + "-" +
					this.currentCouponItem.getPrice() + "元 =" +
					showPaidPrice + "元";
		}
		
		// Total saving is the per-ticket saving times the count, plus the coupon value. With a
		// saving of 100 per ticket, 2 tickets and a 50 coupon, that gives 250.
		int showTotalSaveMoney = this.getSelectedTicketSaveMoney() * this.getSelectedTicketCount() + this.currentCouponItem.getPrice();
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
		// The stored time is the moment the checks passed, not the moment a payment completed.
		String showPayTime = sDateFormat.format(new Date());
		
		SharedPreferences share = getSharedPreferences(Constants.refFilename, MODE_PRIVATE);
	       
		// 周X
		share.edit().putString("PAYSHOWWEEKDAY", showWeekday).commit();
		// 年
		share.edit().putString("PAYSHOWYEAR", showYear).commit();
		// 日
		share.edit().putString("PAYSHOWDAY", showDay).commit();
		// 月
		share.edit().putString("PAYSHOWMONTH", showMonth).commit();
		// 演出图片url
		share.edit().putString("PAYSHOWPICURL", showPicUrl).commit();
		// 演出名称
		share.edit().putString("PAYSHOWTITLE", showTitle).commit();
		// 演出时间
		share.edit().putString("PAYSHOWTIME", showTime).commit();
		// 演出地点
		share.edit().putString("PAYSHOWSITE", showSite).commit();
		// 真实支付价格
		share.edit().putInt("PAYSHOWPAIDPRICE", showPaidPrice).commit();
		// 价格信息
		share.edit().putString("PAYSHOWPRICE", showPrice).commit();
		// 一共节省的钱
		share.edit().putInt("PAYSHOWTOTALSAVEMONEY", showTotalSaveMoney).commit();
		// 支付时间
		share.edit().putString("PAYSHOWPAYTIME", showPayTime).commit();
	}
	
	/**
	 * Treats a fling as back when it moves right by more than 120 px and its horizontal distance
	 * is more than 3.5 times the vertical one. dx 200 with dy 50 qualifies, since 200 > 175. dx
	 * 200 with dy 60 does not, since 200 < 210. It returns true for every fling.
	 */
	public class MyGestureDetector extends SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	        float x = e2.getX() - e1.getX();
	        float y = Math.abs(e2.getY() - e1.getY());
	        if (x > 120 && x > y * 3.5) {
	        	onBackPressed();
	        }
	        
	        return true;
	    }
	}
	
}
