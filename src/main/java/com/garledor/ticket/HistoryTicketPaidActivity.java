/*
 * Builds a portrait screen entirely from the launching intent's extras, with no network or stored
 * data. The picture URL goes through the shared ImageLoader, then title, price, count, time,
 * venue, address, code and order time are each shown with a fixed label. The status code picks the
 * status text. The header back button and the system back key both leave with a slide to the
 * right.
 */
package com.garledor.ticket;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garledor.ticket.tool.Options;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * A paid order's details, all taken from the extras HistoryTicketsActivity puts.
 */
public class HistoryTicketPaidActivity extends Activity {

	private FrameLayout headerBack;

	private ImageView paidPic;
	private TextView paidTitle;
	private TextView paidPrice;
	private TextView paidCount;
	private TextView paidTime;
	private TextView paidSite;
	private TextView paidAddress;
	private TextView paidCode;
	private TextView paidDealTime;
	private TextView paidStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.history_ticket_paid);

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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides this screen out to the right when leaving.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void initView() {
		headerBack = (FrameLayout) findViewById(R.id.top_back_container);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		paidPic = (ImageView) findViewById(R.id.history_ticket_paid_pic);
		paidTitle = (TextView) findViewById(R.id.history_ticket_paid_title);
		paidPrice = (TextView) findViewById(R.id.history_ticket_paid_price);
		paidCount = (TextView) findViewById(R.id.history_ticket_paid_count);
		paidTime = (TextView) findViewById(R.id.history_ticket_paid_time);
		paidSite = (TextView) findViewById(R.id.history_ticket_paid_site);
		paidAddress = (TextView) findViewById(R.id.history_ticket_paid_address);
		paidCode = (TextView) findViewById(R.id.history_ticket_paid_code);
		paidDealTime = (TextView) findViewById(R.id.history_ticket_paid_deal_time);
		paidStatus = (TextView) findViewById(R.id.history_ticket_paid_status);

		// getExtras is used directly, so this screen must be started with extras; missing string
		// keys show as "null" after the label, and missing ints as 0.
		Bundle data = getIntent().getExtras();
		ImageLoader.getInstance().displayImage(data.getString("pic_url"), paidPic, Options.getListOptions());
		paidTitle.setText(data.getString("title"));
		// Price and count are read as ints, e.g. price 180 and count 2 show "￥180" and "2张".
		paidPrice.setText("￥" + data.getInt("price"));
		paidCount.setText(data.getInt("count") + "张");
		paidTime.setText("时间：" + data.getString("time"));
		paidSite.setText("场馆：" + data.getString("site"));
		paidAddress.setText("地址：" + data.getString("address"));
		paidCode.setText("取票码：" + data.getString("code"));
		paidDealTime.setText("下单时间：" + data.getString("deal_time"));
		// 2 paid, 3 ticket issued
		int status = data.getInt("status");
		// Any status other than 2 or 3 leaves the status view with its layout text.
		if (status == 2) {
			paidStatus.setText("已支付");
		} else if (status == 3) {
			paidStatus.setText("已出票");
		}
	}
}
