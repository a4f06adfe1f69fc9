/*
 * Shows the outcome of a WeChat payment and, on success, moves on to a payment-success screen. The
 * screen is built first; the WeChat API object then hands the launching intent, or any later one,
 * to onResp, which writes the status text. Analytics sessions follow resume and pause.
 */
package com.garledor.ticket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garledor.ticket.PaySuccActivity;
import com.garledor.ticket.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
    private  TextView payStatusTextView;
    
    private TextView payReturnTextView;
    
    private String payStatusString = "支付失败";
    
    private Activity activity;//当前界面
    
	@Override

    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

		setContentView(R.layout.weixin_pay_result_main);
		activity = this;
		// Views must exist before handleIntent, since onResp may write to payStatusTextView during
		// that call.
		initView();
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");

        api.handleIntent(getIntent(), this);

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
    private void initView(){
    	payStatusTextView= (TextView) findViewById(R.id.weixin_pay_status);
    	payReturnTextView = (TextView) findViewById(R.id.weixin_return_button);
    	payReturnTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // The return view closes this screen.
				 activity.finish();
			}
		});
    }
	@Override

	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// Replacing the stored intent keeps getIntent in step with the newest delivery.
		setIntent(intent);

        api.handleIntent(intent, this);

	}

	/**
	 * Requests from WeChat are ignored.
	 */
	@Override

	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {      
         // Responses of any other type leave the status text untouched.
         if (resp.getType() == 5) {//微信支付
        	 // errCode 0 opens PaySuccActivity and closes this screen; -2 shows the cancelled
        	 // text; any other code shows the failed text.
        	 if(resp.errCode == 0){
         		payStatusTextView.setText("支付成功");
         		Intent intent = new Intent(getApplicationContext(),PaySuccActivity.class);
         		startActivity(intent);
        		activity.finish();
         	}else if(resp.errCode == -2){
         		payStatusTextView.setText("支付被取消");
         	}else {
         		payStatusTextView.setText("支付失败");
         	}
         }
      }
		
		
		
}
