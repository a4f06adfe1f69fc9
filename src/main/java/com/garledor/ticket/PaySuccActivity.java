/*
 * Shows the result of a payment from values kept in the shared preferences file named by
 * Constants.refFilename, not from intent extras, so it shows whatever was stored last. Text
 * entries default to empty strings and the two amounts to 0. The back button returns to the
 * existing main screen and closes this one.
 */
package com.garledor.ticket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garledor.ticket.tool.Constants;
import com.umeng.analytics.MobclickAgent;

/**
 * Pay success screen: shows what BookTicketActivity.setPaySuccInfo stored before paying.
 */
public class PaySuccActivity extends Activity {

	private TextView paySuccTitle;
	private TextView paySuccTime;
	private TextView paySuccSite;
	private TextView paySuccPrice;
	private TextView paySuccPaidPrice;
	private TextView paySuccSaveMoney;
	private TextView paySuccPayTime;
	private Button paySuccBackMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.pay_succ);

		initView();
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

	private void initView() {
		paySuccTitle = (TextView) findViewById(R.id.pay_succ_title);
		paySuccTime = (TextView) findViewById(R.id.pay_succ_time);
		paySuccSite = (TextView) findViewById(R.id.pay_succ_site);
		paySuccPrice = (TextView) findViewById(R.id.pay_succ_price);
		paySuccPaidPrice = (TextView) findViewById(R.id.pay_succ_paid_price);
		paySuccSaveMoney = (TextView) findViewById(R.id.pay_succ_save_money);
		paySuccPayTime = (TextView) findViewById(R.id.pay_succ_pay_time);
		paySuccBackMain = (Button) findViewById(R.id.pay_succ_back_main);

		SharedPreferences share = getSharedPreferences(Constants.refFilename, MODE_PRIVATE);
		paySuccTitle.setText(share.getString("PAYSHOWTITLE", ""));
		// Year, month and day are stored as strings and joined with dots, then the time and
		// weekday follow after spaces.
		paySuccTime.setText(share.getString("PAYSHOWYEAR", "") + "." + share.getString("PAYSHOWMONTH", "") + "."
				+ share.getString("PAYSHOWDAY", "") + " " + share.getString("PAYSHOWTIME", "") + " "
				+ share.getString("PAYSHOWWEEKDAY", ""));
		paySuccSite.setText(share.getString("PAYSHOWSITE", ""));
		paySuccPrice.setText(share.getString("PAYSHOWPRICE", ""));
		// The paid amount and total saving are stored as ints; missing keys show 0, e.g. "实付：0元".
		paySuccPaidPrice.setText("实付：" + share.getInt("PAYSHOWPAIDPRICE", 0) + "元");
		paySuccSaveMoney.setText("共节省：" + share.getInt("PAYSHOWTOTALSAVEMONEY", 0) + "元");
		paySuccPayTime.setText("支付时间：" + share.getString("PAYSHOWPAYTIME", ""));

		paySuccBackMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMain();
			}
		});
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and drops the screens
	 * above it, reusing that instance instead of creating a new one; finish then closes this
	 * screen too.
	 */
	private void backToMain() {
		Intent returnMain = new Intent(getApplicationContext(), MainActivity.class);
		returnMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		returnMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(returnMain);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

		finish();
	}
}
