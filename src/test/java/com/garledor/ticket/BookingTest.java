/*
 * Drives BookTicketActivity under Robolectric against the stub server: choosing a ticket type, the
 * count limits, phone verification by SMS code, coupons and the totals on the pay buttons, plus
 * the details parser. book opens a show the way the detail screen does and waits for the ticket
 * grid, and the other helpers stand for the user's taps. A total is the price times the count
 * minus the chosen coupon; a coupon bigger than the total gives zero.
 */
package com.garledor.ticket;

import static com.garledor.ticket.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garledor.ticket.bean.bookTicketDetails;
import com.garledor.ticket.server.StubServer;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Before
	public void setUp() {
		AppHarness.start();
	}

	/** BookTicketActivity as DetailTicketActivity starts it, once its details are shown. */
	static ActivityController<BookTicketActivity> book(int showId) {
		// The title shown later comes from the server, not from this extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BookTicketActivity.class)
				.putExtra("show_id", showId).putExtra("show_title", "演出");
		ActivityController<BookTicketActivity> c = Robolectric.buildActivity(BookTicketActivity.class, i).setup();
		final GridView grid = (GridView) c.get().findViewById(R.id.book_ticket_gridview);
		// setup runs the activity through resume, but the ticket details arrive on a background
		// thread. The grid has no adapter until the looper delivers their reply.
		waitFor(() -> grid.getAdapter() != null);
		return c;
	}

	/**
	 * Clicks grid position i with no view, using i as the row id as well.
	 */
	static void choose(Activity a, int i) {
		((GridView) a.findViewById(R.id.book_ticket_gridview)).performItemClick(null, i, i);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Opens the coupon popup and taps its row i, which applies that coupon to the total.
	 */
	static void pickCoupon(Activity a, int i) {
		click(a, R.id.coupon_select);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) pop.findViewById(R.id.coupon_in_book_popup)).performItemClick(null, i, i);
	}

	@Test
	public void bookingWithSmsCodeAndCoupon() {
		ActivityController<BookTicketActivity> c = book(1);
		BookTicketActivity a = c.get();
		assertEquals("星光之夜流行演唱会", text(a, R.id.book_ticket_title));
		GridView grid = (GridView) a.findViewById(R.id.book_ticket_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("280元"));

		// Choosing a type sets the count to 2, so with 280 each the total is 560.
		choose(a, 0);
		assertEquals("2", text(a, R.id.book_ticket_number));
		click(a, R.id.book_ticket_number_sub);
		assertEquals("1", text(a, R.id.book_ticket_number));
		click(a, R.id.book_ticket_number_add);
		assertEquals("2", text(a, R.id.book_ticket_number));

		final String cell = "18600000201";
		type(a, R.id.book_ticket_phone, cell);
		click(a, R.id.book_ticket_request_verify);
		waitFor(() -> StubServer.lastCode(cell) != null);
		// No check button is pressed here, because entering the full code starts verification on
		// its own.
		type(a, R.id.book_ticket_verify, StubServer.lastCode(cell));
		waitFor(() -> shown(a, R.id.change_phone_number_main));
		assertEquals("186****0201", text(a, R.id.book_ticket_change_phone_number));
		assertEquals(cell, prefs().getString(Constants.PHONENUMBER, ""));
		assertEquals("支付宝￥560", text(a, R.id.booke_ticket_zhifubao));

		// change the number to the sample user (BindPhoneNumberActivity stores it), back here
		click(a, R.id.book_ticket_change_phone_number_reset);
		assertEquals(BindPhoneNumberActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The test plays BindPhoneNumberActivity's part by storing the number. Pause then resume
		// makes the screen read the number again and load that user's coupons.
		setPhone(SAMPLE_USER);
		c.pause().resume();
		waitFor(() -> shown(a, R.id.coupon_main));
		pickCoupon(a, 0);
		assertEquals("使用20元优惠券", text(a, R.id.coupon_select_value));
		// The 20 coupon takes 560 down to 540 on both pay buttons.
		assertEquals("微信支付￥540", text(a, R.id.booke_ticket_weixin));
		assertEquals("支付宝￥540", text(a, R.id.booke_ticket_zhifubao));

		// then to a number with no coupons: the sample user's coupon no longer applies
		freshUser("18600000204");
		// A user without coupons hides the coupon row, and the total returns to 560.
		c.pause().resume();
		waitFor(() -> !shown(a, R.id.coupon_main));
		assertEquals("支付宝￥560", text(a, R.id.booke_ticket_zhifubao));

		click(a, R.id.book_ticket_cs_phone);
		assertEquals("确认致电400-800-1234?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void badPhoneShortCodeAndWrongCodeRefused() {
		BookTicketActivity a = book(1).get();
		type(a, R.id.book_ticket_phone, "15412345678");
		click(a, R.id.book_ticket_request_verify);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// settle gives a request that went out anyway time to reach the server before the test
		// checks that no code exists.
		settle();
		assertNull(StubServer.lastCode("15412345678"));

		final String cell = "18600000202";
		type(a, R.id.book_ticket_phone, cell);
		click(a, R.id.book_ticket_request_verify);
		waitFor(() -> StubServer.lastCode(cell) != null);
		String code = StubServer.lastCode(cell);
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The dialog count staying the same shows that three digits start nothing.
		type(a, R.id.book_ticket_verify, code.substring(0, 3));
		settle();
		assertEquals("no verification for 3 digits", dialogs, ShadowDialog.getShownDialogs().size());

		// Adding one modulo 10000 and padding to four digits always gives a different four-digit
		// code: 0420 becomes 0421, and 9999 becomes 0000.
		type(a, R.id.book_ticket_verify, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		waitFor(() -> "验证失败，请重新验证".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getString(Constants.PHONENUMBER, ""));
		assertTrue(shown(a, R.id.bind_phone_number_main));
	}

	@Test
	public void countBoundsAndTicketTypeRequired() {
		setPhone(SAMPLE_USER);
		BookTicketActivity a = book(1).get();
		click(a, R.id.booke_ticket_zhifubao);
		assertEquals("请选择票的类别", ShadowToast.getTextOfLatestToast());

		choose(a, 0); // 101: 30 left
		// Two subtractions from 2 stop at 1, and below that seven additions from 1 stop at 6.
		click(a, R.id.book_ticket_number_sub);
		click(a, R.id.book_ticket_number_sub);
		assertEquals("1", text(a, R.id.book_ticket_number));
		for (int i = 0; i < 7; i++) {
			click(a, R.id.book_ticket_number_add);
		}
		assertEquals("6", text(a, R.id.book_ticket_number));

		choose(a, 2); // 103: sold out, not taken
		// A sold-out type cannot be chosen, so the tickets left and the count stay those of 101.
		assertEquals("30", text(a, R.id.book_ticket_number_left));
		assertEquals("6", text(a, R.id.book_ticket_number));

		choose(a, 1); // 102: the last one
		assertEquals("1", text(a, R.id.book_ticket_number));
		click(a, R.id.book_ticket_number_add);
		assertEquals("1", text(a, R.id.book_ticket_number));
		// One 102 ticket gives a total of 580.
		assertEquals("支付宝￥580", text(a, R.id.booke_ticket_zhifubao));

		// a sold-out cell reused for a ticket with no tag shows no label
		GridView grid = (GridView) a.findViewById(R.id.book_ticket_gridview);
		// The view made for the sold-out cell is passed back as convertView for show 2's first
		// ticket, which has no tag, and its label must be cleared.
		View cell = grid.getAdapter().getView(2, null, grid);
		GridView other = (GridView) book(2).get().findViewById(R.id.book_ticket_gridview);
		cell = other.getAdapter().getView(0, cell, other);
		assertNull(((ImageView) cell.findViewById(R.id.ticket_label)).getDrawable());
	}

	@Test
	public void couponBiggerThanTotalGivesZero() {
		String cell = "18600000203";
		freshUser(cell);
		assertTrue(NetworkDataUtils.getNetData(NetworkUrlUtils.getCouponByCodeURL("GIFT50", cell)).contains("\"denomination\":50"));
		BookTicketActivity a = book(4).get();
		choose(a, 0); // 401: 20 x 2
		pickCoupon(a, 0);
		assertEquals("使用50元优惠券", text(a, R.id.coupon_select_value));
		assertEquals("支付宝￥0", text(a, R.id.booke_ticket_zhifubao));
		assertEquals(0, prefs().getInt("PAYSHOWPAIDPRICE", -1));
	}

	@Test
	public void detailsParserRefusesBadInput() {
		bookTicketDetails d = new bookTicketDetails();
		assertEquals(-1, d.fromString(null));
		assertEquals(-1, d.fromString(""));
		assertEquals(-1, d.fromString("演出不存在"));
		assertEquals(-1, d.fromString("{\"message\":\"x\"}"));
		assertEquals(-1, d.fromString("{\"status\":-1,\"message\":\"演出不存在\"}"));
	}
}
