/*
 * Opens a show's detail screen from the id, title and picture URL in the intent extras, and fills
 * the title and picture at once so something is visible while the rest loads. A spinner dialog is
 * shown, then a background thread builds the details URL from the show id and the phone number
 * saved in shared preferences, fetches it and parses it into showDetails. The thread only posts a
 * message to handler. On the main thread the handler either fills every field through updateView
 * or shows a failure toast, and it dismisses the dialog in both cases.
 */
package com.garledor.ticket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garledor.ticket.bean.ShowDetails;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.tool.Options;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

/**
 * Details of one show, loaded from the server; the book button opens BookTicketActivity.
 */
public class DetailTicketActivity extends Activity {

	private int showIdFromParent;
	private String showTitleFromParent;
	private String showPicUrlFromParent;

	/**
	 * Filled by fromString on the loader thread, and read by updateView on the main thread only
	 * after the success message arrives.
	 */
	private ShowDetails showDetails = new ShowDetails();

	private FrameLayout headerBack;
	private TextView headerTitle;

	private ImageView detailPic;
	private TextView detailTitle;
	private TextView detailTime;
	private TextView detailLocation;
	private TextView detailAddress;
	private TextView detailPrice;
	private TextView detailInformation;
	private TextView detailExplanations;
	private Button detailBookButton;

	private ProgressDialog refreshDialog;

	/**
	 * Message codes the loader thread sends to handler.
	 */
	private final int GET_SHOWDETAILS_FROMNET = 0;
	private final int NO_SHOWDETAILS_FROMNET = 1;

	private final String TAG = "TTPW-DetailTicket";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.detail_ticket);

		Bundle data = getIntent().getExtras();
		// With no extras at all, the id falls back to 0 and the title and picture URL to empty
		// strings; a missing key inside existing extras gives getInt's default 0 and getString's
		// null.
		showIdFromParent = (data != null) ? data.getInt("show_id") : 0;
		showTitleFromParent = (data != null) ? data.getString("show_title") : "";
		showPicUrlFromParent = (data != null) ? data.getString("show_pic_url") : "";

		initView();

		refreshDialog = new ProgressDialog(this);
		refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		refreshDialog.setMessage("数据加载中");
		// The dialog is already up before initData starts the thread, so the handler finds it when
		// it dismisses it.
		refreshDialog.show();
		// Nothing to show without the details, so cancelling leaves the screen.
		refreshDialog.setCancelable(true);
		refreshDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		initData();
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

	private void initView() {
		headerBack = (FrameLayout) findViewById(R.id.top_back_container);
		headerTitle = (TextView) findViewById(R.id.detail_ticket_header_title);
		headerTitle.setText(showTitleFromParent);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		detailPic = (ImageView) findViewById(R.id.detail_ticket_pic);
		detailTitle = (TextView) findViewById(R.id.detail_ticket_title);
		detailTime = (TextView) findViewById(R.id.detail_ticket_time);
		detailLocation = (TextView) findViewById(R.id.detail_ticket_location);
		detailAddress = (TextView) findViewById(R.id.detail_ticket_address);
		detailPrice = (TextView) findViewById(R.id.detail_ticket_price);
		detailInformation = (TextView) findViewById(R.id.detail_ticket_information);
		detailExplanations = (TextView) findViewById(R.id.detail_ticket_explanations);
		detailBookButton = (Button) findViewById(R.id.detail_ticket_book_button);

		detailTitle.setText(showTitleFromParent);
		// The picture passed in is shown at once; updateView replaces it only when the server
		// sends a non-empty picture URL.
		ImageLoader.getInstance().displayImage(showPicUrlFromParent, detailPic, Options.getListOptions());

		detailBookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the id and title go to the booking screen; the picture URL is not passed
				// on.
				Bundle data = new Bundle();
				data.putInt("show_id", showIdFromParent);
				data.putString("show_title", showTitleFromParent);
				Intent intent = new Intent(getApplicationContext(), BookTicketActivity.class);
				intent.putExtras(data);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	private void updateView() {
		// getPicURL must not return null here, since isEmpty is called on it directly.
		if (!showDetails.getPicURL().isEmpty()) {
			ImageLoader.getInstance().displayImage(showDetails.getPicURL(), detailPic, Options.getListOptions());
		}
		detailTitle.setText(showDetails.getTitle());
		// Date as year.month.day, then the time span and weekday, e.g. 2015, 6, 18 and
		// "19:30-21:30" give "2015.6.18 19:30-21:30" followed by a space and the weekday.
		detailTime.setText(showDetails.getYear() + "." + showDetails.getMonth() + "." + showDetails.getDay()
				+ " " + showDetails.getTimeSpan() + " " + showDetails.getWeekday());
		detailLocation.setText(showDetails.getLocation());
		detailAddress.setText(showDetails.getAddress());
		detailPrice.setText(showDetails.getPriceSpan());
		detailInformation.setText(showDetails.getInformation());

		// Joins the explanation items one per line with no trailing newline: items a, b, c give a,
		// newline, b, newline, c; an empty list leaves the field empty.
		StringBuilder explanations = new StringBuilder();
		for (String explanation : showDetails.getExplanationsItemList()) {
			if (explanations.length() > 0) {
				explanations.append("\n");
			}
			explanations.append(explanation);
		}
		detailExplanations.setText(explanations.toString());
	}

	private String getPhoneNumber() {
		// Phone number saved under Constants.PHONENUMBER, trimmed; an empty string when none is
		// saved.
		SharedPreferences share = getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
		String phoneNumber = share.getString(Constants.PHONENUMBER, "");
		return phoneNumber.trim();
	}

	private void initData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String url = NetworkUrlUtils.getShowDetailsURL(showIdFromParent, getPhoneNumber());
				String strDataFromServer = NetworkDataUtils.getNetData(url);
				// A null body covers both connection errors and non-200 responses from getNetData.
				// A fromString result of -1 counts as a parse failure, and any other result counts
				// as success.
				if (strDataFromServer == null) {
					Log.e(TAG, "error: empty data or connection error!!");
					handler.obtainMessage(NO_SHOWDETAILS_FROMNET).sendToTarget();
				} else if (showDetails.fromString(strDataFromServer) == -1) {
					handler.obtainMessage(NO_SHOWDETAILS_FROMNET).sendToTarget();
				} else {
					handler.obtainMessage(GET_SHOWDETAILS_FROMNET).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHOWDETAILS_FROMNET:
				updateView();
				break;
			case NO_SHOWDETAILS_FROMNET:
			// Unknown codes are handled as failures too.
			default:
				Toast.makeText(getApplicationContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Dismissed on either outcome, so the spinner goes away whether or not the details
			// arrived.
			if (refreshDialog != null) {
				refreshDialog.dismiss();
			}
			super.handleMessage(msg);
		}
	};
}
