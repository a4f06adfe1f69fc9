/*
 * Shows the user's ticket orders in two tabs, unpaid and paid, and opens a detail screen for a
 * tapped order. onCreate shows a cancellable spinner, then fetches orders on a worker thread only
 * when a phone number is stored; the fetched text is parsed into the shared collection. The worker
 * reports through handler messages, so the views change on the main thread. The success branch
 * builds one adapter per tab, draws the selected tab and sets updated to 0. Tab clicks only redraw
 * the list after that. A rightward fling anywhere acts like Back.
 */
package com.garledor.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garledor.ticket.adapter.HistoryTicketsAdapter;
import com.garledor.ticket.bean.HistoryTicketsCollection;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class HistoryTicketsActivity extends Activity{
	
	private Context mContext = this;
	/**
	 * Filled by parse on the worker thread and read by the handler on the main thread only after
	 * the success message is posted.
	 */
	private HistoryTicketsCollection historyTicketsCollection = new HistoryTicketsCollection();
	private Activity activity;
	private MyGestureDetector listenerDetector;
	private GestureDetector gd;
	
	private FrameLayout headerBack;
	private TextView headerTitle;
	
	private TextView historyTicketsNoPay;
	private TextView historyTicketsPay;
	private View    historyTicketsNoPayIndicator;
	private View historyTicketsPayIndicator;
	
	/**
	 * Starts at 0, which equals PAIDED, so the first updateView shows the paid list unless a tab
	 * was clicked while loading.
	 */
	private int currentSelectedType = 0;
	private LinearLayout historyTicketsNoOrderMain;
	private Button historyTicketsNoOrderButton;
	private ListView historyTicketsListView;
	
	private ArrayList<HistoryTicketsCollection.orderItem>  orderItemList;
	private ArrayList<HistoryTicketsCollection.orderItem>  orderNotPaidItemList;
	private ArrayList<HistoryTicketsCollection.orderItem>  orderPaidItemList;
	private HistoryTicketsAdapter orderNotPaidAdapter;
	private HistoryTicketsAdapter orderPaidAdapter;
	
	private ProgressDialog refreshDialog;
	 
	/**
	 * Message codes for handler: 0 means the collection is ready to display, 1 means the fetch or
	 * parse failed.
	 */
	private final int GET_HISTORYTICKETSCOLLECTION_FROMNET = 0;
	private final int NO_HISTORYTICKETSCOLLECTION_FROMNET  = 1;

	/**
	 * Values stored in currentSelectedType; updateView compares against these to pick a list and
	 * adapter.
	 */
	private final int  NOTPAID = 1;
	private final int  PAIDED = 0;
	
	/**
	 * Stays -1 until the handler's success branch sets it to 0; tab clicks check it so they never
	 * touch the lists before the adapters exist.
	 */
	private int updated = -1;
	private final String TAG = "TTPW-HISTORYTicket"; 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.history_tickets);
        activity = this;
        
        getIntent();
        listenerDetector = new MyGestureDetector();
        gd = new GestureDetector(this,listenerDetector);
        refreshDialog = new ProgressDialog(this);
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshDialog.setMessage("数据加载中");
        refreshDialog.show();
        // Cancelling the spinner (for example with Back) closes the whole screen rather than
        // leaving it half loaded.
        refreshDialog.setCancelable(true);
        refreshDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
        
        // Views must be looked up before any handler message is processed, because updateView uses
        // the list and empty-state layout.
        initView();
        
        //get phone number from sharedpreferences
        if(getPhoneNumber().isEmpty()){//user not login,show default page
        	// The handler runs its loaded-data branch on the collection as it stands, without any
        	// network request.
        	handler.obtainMessage(GET_HISTORYTICKETSCOLLECTION_FROMNET).sendToTarget();
        }else{//user logined 
        	initData();//then get order info from server
        }
        
       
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
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    /**
     * Every touch goes to the gesture detector first, so swipes over the list or buttons are still
     * seen; normal dispatch continues regardless of what the detector returns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	gd.onTouchEvent(ev);
    	return super.dispatchTouchEvent(ev);
    }
    
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float deltaX = e2.getX() - e1.getX();
			float deltaY = Math.abs((e2.getY() - e1.getY()));
										 
			// Only a mostly horizontal swipe to the right counts: deltaX 200 with deltaY 50 passes
			// (50 × 3.5 = 175 < 200), while deltaY 60 fails (210 > 200). Leftward swipes give
			// negative deltaX and never pass.
			if (deltaX > 120 && deltaX > deltaY * 3.5) {
				onBackPressed();
			}
			
			// The return value is ignored by dispatchTouchEvent, so returning true does not block
			// other touch handling.
			return true;
		}
    	
    }
    
    /**
     * Highlights the unpaid tab and records the choice; the list itself is redrawn by the caller
     * through updateView.
     */
    private void   historyTicketsNoPayClicked(){
    	historyTicketsNoPay.setTextColor(Color.WHITE);
    	historyTicketsPay.setTextColor(Color.BLACK);
    	
    	historyTicketsNoPayIndicator.setVisibility(View.VISIBLE);
    	historyTicketsPayIndicator.setVisibility(View.GONE);
    	
    	currentSelectedType = NOTPAID;
    }
    
    private void   historyTicketsPayClicked(){
    	historyTicketsPay.setTextColor(Color.WHITE);
    	historyTicketsNoPay.setTextColor(Color.BLACK);
    	
    	historyTicketsPayIndicator.setVisibility(View.VISIBLE);
    	historyTicketsNoPayIndicator.setVisibility(View.GONE);
    	
    	currentSelectedType = PAIDED;
    }
    
    
	/**
	 * Binds views and listeners; called once from onCreate before any data arrives.
	 */
	private void  initView(){
		headerBack  = (FrameLayout)findViewById(R.id.top_back_container);
		headerTitle = (TextView)findViewById(R.id.history_tickets_head_title);
		
		
		headerBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		historyTicketsNoPay = (TextView)findViewById(R.id.history_tickets_not_pay_text_desc);
		historyTicketsPay   = (TextView)findViewById(R.id.history_tickets_pay_text_desc);
		
		historyTicketsNoPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				historyTicketsNoPayClicked();
				
				// Before loading succeeds the lists are unset, so a click here only restyles the
				// tabs; the list catches up when the handler calls updateView.
				if(updated == 0){
					updateView();
				}
				MobclickAgent.onEvent(mContext, "MyOrderClickToPay");
			}
		});
		
		historyTicketsPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				historyTicketsPayClicked();
				
				if(updated == 0){
					updateView();
				} 
				MobclickAgent.onEvent(mContext, "MyOrderClickPaid");
			}
		});
		
		//the indicator
        historyTicketsNoPayIndicator = findViewById(R.id.history_tickets_not_pay_text_indicator);
        historyTicketsPayIndicator = findViewById(R.id.history_tickets_pay_text_indicator);
        
        //if no order
        historyTicketsNoOrderMain = (LinearLayout)findViewById(R.id.history_tickets_no_order_main);
        historyTicketsNoOrderButton = (Button)findViewById(R.id.history_ticket_no_order_button);
        
        historyTicketsNoOrderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.onBackPressed();
			}
		});
        
        //order list
        historyTicketsListView = (ListView)findViewById(R.id.history_tickets_list_item);

        // The adapter is read from the parent so the click maps to whichever tab's list is
        // currently attached.
        historyTicketsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				HistoryTicketsAdapter adapter = (HistoryTicketsAdapter)parent.getAdapter();
				// Orders with status 1 open BookTicketActivity with the show and order ids and
				// ticket count; every other status opens the paid-order detail screen with the
				// full order fields.
				if(adapter.getItem(position).getStatus() == 1){
					data.putInt("show_id", adapter.getItem(position).getShowId());
					data.putString("show_title", adapter.getItem(position).getTitle());
					data.putInt("order_id", adapter.getItem(position).getId());
					data.putInt("count", adapter.getItem(position).getCount());
					
					Intent intent = new Intent(getApplicationContext(), BookTicketActivity.class);
					intent.putExtras(data);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}else{
					data.putInt("status", adapter.getItem(position).getStatus());
					data.putString("title", adapter.getItem(position).getTitle());
					data.putInt("price", adapter.getItem(position).getPrice());
					data.putInt("count", adapter.getItem(position).getCount());
					data.putString("time", adapter.getItem(position).getTime());
					data.putString("site", adapter.getItem(position).getSite());
					data.putString("pic_url", adapter.getItem(position).getPicURL());
					data.putInt("id", adapter.getItem(position).getId());
					data.putString("deal_time", adapter.getItem(position).getDealTime());
					data.putString("code",adapter.getItem(position).getCode());
					data.putString("address", adapter.getItem(position).getAddress());
					data.putString("cs_phone", adapter.getItem(position).getCsPhone());
				    
					Intent intent = new Intent(activity,HistoryTicketPaidActivity.class);
					intent.putExtras(data);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
				
			}
        	
		});
	}
	
	/**
	 * Shows the empty-state layout when the selected tab's list has no items, otherwise attaches
	 * that tab's adapter. Any other value of currentSelectedType changes nothing.
	 */
	private void  updateView(){	
		if(currentSelectedType == NOTPAID){//not paid
			if(orderNotPaidItemList.size() <= 0){//nothing here
				historyTicketsListView.setVisibility(View.GONE);
			    historyTicketsNoOrderMain.setVisibility(View.VISIBLE);
			    
			}else{//list
				historyTicketsListView.setAdapter(orderNotPaidAdapter);
				historyTicketsNoOrderMain.setVisibility(View.GONE);
				historyTicketsListView.setVisibility(View.VISIBLE);
			}
			
		}else if(currentSelectedType == PAIDED){//paid
			if(orderPaidItemList.size() <= 0){//nothing here
				historyTicketsListView.setVisibility(View.GONE);
			    historyTicketsNoOrderMain.setVisibility(View.VISIBLE);
			    
			}else{//list
				historyTicketsListView.setAdapter(orderPaidAdapter);
				historyTicketsNoOrderMain.setVisibility(View.GONE);
				historyTicketsListView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	//get phonenumber from sharedPreferences
	private String getPhoneNumber(){		
		// Returns an empty string when no phone number has been stored; onCreate treats that as
		// logged out and skips the network request.
		SharedPreferences share =getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
		String phoneNumber = share.getString(Constants.PHONENUMBER, "");
        
        // Trimming means a stored value of only spaces also counts as empty.
        return phoneNumber.trim();//delete space
   
	}
	
	/**
	 * Network access runs on a new thread; every outcome is reported back as a message so the
	 * handler can update views and dismiss the spinner.
	 */
	private void initData(){
		
		//get from network and parse
		new Thread(){
			@Override
			public void run() {
				super.run();
				String url = NetworkUrlUtils.getUserHistoryOrderURL(getPhoneNumber());
				String strDataFromServer = NetworkDataUtils.getNetData(url.trim());
				// A null response is treated as a connection failure and reported with the failure
				// code.
				if(strDataFromServer == null) {//maybe network error,try later or network not available
					Log.e(TAG, "error: empty data or connection error!!");
					
					handler.obtainMessage(NO_HISTORYTICKETSCOLLECTION_FROMNET).sendToTarget();
				} else {
					// parse reports success as a boolean; false sends the same failure message as
					// a missing response.
					boolean result = historyTicketsCollection.parse(strDataFromServer);
					if(result){
						handler.obtainMessage(GET_HISTORYTICKETSCOLLECTION_FROMNET).sendToTarget();
					}else{
						handler.obtainMessage(NO_HISTORYTICKETSCOLLECTION_FROMNET).sendToTarget();
					}
				}
			}
		}.start();
	}
	    
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_HISTORYTICKETSCOLLECTION_FROMNET:
				// Takes both lists from the collection; when no number was stored, this runs on
				// the collection without any parse having been done.
				orderNotPaidItemList   = historyTicketsCollection.getNotPaidOrderItemList();
				orderPaidItemList =  historyTicketsCollection.getPaidOrderItemList();
				
				orderNotPaidAdapter   = new HistoryTicketsAdapter(activity, orderNotPaidItemList);
				orderPaidAdapter   = new HistoryTicketsAdapter(activity, orderPaidItemList);
				
				updateView();
				// Set after the first draw so later tab clicks redraw the list from the adapters
				// built here.
				updated = 0;
				
				break;
				
			case NO_HISTORYTICKETSCOLLECTION_FROMNET:
				Toast.makeText(getApplicationContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
				
				// Unknown codes get the same failure toast as code 1.
				default:
					Toast.makeText(getApplicationContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
			}
			//dismiss loading dialog
			if(refreshDialog != null){
				refreshDialog.dismiss();
			}
			
			super.handleMessage(msg);
		}
		
	};


}
