/*
 * Starts a WeChat payment. The constructor registers the app with the WeChat SDK, and payByServer
 * fetches the order on a new thread, copies the reply's fields into a PayReq and sends it to the
 * WeChat app. A failure before sending posts GET_ORDER_FAILED to the handler, which shows a toast.
 * Such a failure is no reply, a negative status or a missing field. Success posts nothing.
 */
package com.garledor.ticket.weixinpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.garledor.ticket.utils.NetworkDataUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat Pay: fetches the prepaid order from our server and hands it to the WeChat app. The
 * result comes back to wxapi.WXPayEntryActivity.
 */
public class WeixinPay {

	private static final String TAG = "TTPW-WeixinPay";

	// the same app id as wxapi.WXPayEntryActivity
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	private static final int GET_ORDER_FAILED = 0;

	private Activity activity;
	private IWXAPI api;

	public WeixinPay(Activity activity) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
	}

	// the WeChat app is installed and supports the pay API
	public boolean checkPayable() {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * Returns at once, because the blocking network read and the parsing run on a new thread.
	 */
	public void payByServer(final String url) {
		new Thread() {
			@Override
			public void run() {
				String strDataFromServer = NetworkDataUtils.getNetData(url);
				if (strDataFromServer == null) {
					Log.e(TAG, "error: empty data or connection error!!");
					handler.obtainMessage(GET_ORDER_FAILED).sendToTarget();
					return;
				}
				try {
					JSONObject json = new JSONObject(strDataFromServer);
					// A status of zero or more counts as success. Any getString below throws
					// JSONException if its key is absent, which leads to the catch.
					if (json.getInt("status") < 0) {
						Log.e(TAG, "Status error!!!");
						handler.obtainMessage(GET_ORDER_FAILED).sendToTarget();
						return;
					}
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					api.sendReq(req);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(GET_ORDER_FAILED).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The handler is created when WeixinPay is constructed, so it is bound to that thread's
	 * Looper, and the toast is shown there rather than on the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ORDER_FAILED:
				Toast.makeText(activity.getApplicationContext(), "获取订单失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
