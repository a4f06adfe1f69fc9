/*
 * payByServer runs the whole payment on a new thread: it fetches the given URL, expects JSON with
 * a non-negative status and an order_info string, and passes that string to PayTask.pay. Each
 * return path of the thread posts one message to handler, either GET_ORDER_FAILED or SDK_PAY_FLAG
 * with the parsed result status. The handler runs on the thread that constructed this object,
 * which must have a Looper. There it shows toasts and, on success, starts PaySuccActivity over the
 * calling activity.
 */
package com.garledor.ticket.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garledor.ticket.PaySuccActivity;
import com.garledor.ticket.R;
import com.garledor.ticket.bean.bookTicketDetails;
import com.garledor.ticket.utils.NetworkDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay: fetches the order info from our server, pays it with PayTask on a worker thread and
 * reports the result on the main thread.
 */
public class ZhifubaoPay {

	private static final String TAG = "TTPW-ZhifubaoPay";

	private static final int SDK_PAY_FLAG = 1;
	private static final int GET_ORDER_FAILED = 2;

	private Activity activity;
	// the booking the order is made for
	private bookTicketDetails bookTicketDetails;

	public ZhifubaoPay(Activity activity, bookTicketDetails bookTicketDetails) {
		this.activity = activity;
		this.bookTicketDetails = bookTicketDetails;
	}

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
				String orderInfo;
				try {
					JSONObject json = new JSONObject(strDataFromServer);
					// A missing status or order_info key throws JSONException and takes the
					// failure path below, the same as a negative status.
					if (json.getInt("status") < 0) {
						Log.e(TAG, "Status error!!!");
						handler.obtainMessage(GET_ORDER_FAILED).sendToTarget();
						return;
					}
					orderInfo = json.getString("order_info");
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(GET_ORDER_FAILED).sendToTarget();
					return;
				}
				// PayTask.pay blocks until the user leaves the payment, so it stays on this thread
				String result = new PayTask(activity).pay(orderInfo, true);
				handler.obtainMessage(SDK_PAY_FLAG, getResultStatus(result)).sendToTarget();
			}
		}.start();
	}

	// "resultStatus={9000};memo={...};result={...}" -> "9000"
	private String getResultStatus(String result) {
		// Null, or a result with no matching part, gives an empty string, which the handler shows
		// as a failure.
		if (result == null) {
			return "";
		}
		for (String part : result.split(";")) {
			// Only a part that starts with the prefix and ends with a brace counts, and the first
			// such part wins.
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return "";
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				String resultStatus = (String) msg.obj;
				// Status 9000 opens the pay success screen; 8000 and 6001 show only their own
				// toasts; anything else, including an empty status, shows the failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, PaySuccActivity.class));
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 支付结果以服务器异步通知为准
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(activity, "支付被取消", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case GET_ORDER_FAILED:
				Toast.makeText(activity, "获取订单失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
