/*
 * Tests for the booking screen's Alipay and WeChat buttons against the PayTask and WXAPIFactory
 * stubs, WXPayEntryActivity's handling of each result code, and the pay success screen. Both stubs
 * hold static hooks, so tearDown puts them back to cancelled and not installed after every test.
 * orders reads a phone number's order history through the app's own URL, network and parse
 * helpers. started gives the class of the next launched activity, or null.
 */
package com.garledor.ticket;

import static com.garledor.ticket.AppHarness.*;
import static com.garledor.ticket.BookingTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.garledor.ticket.bean.HistoryTicketsCollection;
import com.garledor.ticket.bean.HistoryTicketsCollection.orderItem;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.garledor.ticket.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Alipay, WeChat Pay and the pay success screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Before
	public void setUp() {
		AppHarness.start();
	}

	@After
	public void tearDown() {
		// Static hook values outlive a test. Without this reset, a later test would pay
		// successfully or find WeChat installed.
		PayTask.setResultStatus("6001");
		WXAPIFactory.setWXAppInstalled(false);
	}

	static List<orderItem> orders(String cell) {
		HistoryTicketsCollection h = new HistoryTicketsCollection();
		// The parse result is ignored; a refused reply simply leaves the list empty.
		h.parse(NetworkDataUtils.getNetData(NetworkUrlUtils.getUserHistoryOrderURL(cell)));
		return h.getOrderItemList();
	}

	static String started() {
		Intent i = nextStarted();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void alipayUnpaidThenPaid() {
		// Each test uses its own phone number, and freshUser gives it an empty history, so the
		// order counts start at 0.
		String cell = "18600000210";
		freshUser(cell);
		BookTicketActivity a = book(1).get();
		choose(a, 0); // 280 x 2
		click(a, R.id.booke_ticket_zhifubao);
		// With the default stub answer 6001, payment is cancelled and no screen opens, yet an
		// order has still been created. It is unpaid (status 1), priced 560 = 280 × 2.
		waitFor(() -> "支付被取消".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started());
		assertEquals(1, orders(cell).size());
		assertEquals(560, orders(cell).get(0).getPrice());
		assertEquals(1, orders(cell).get(0).getStatus());

		// Answer 9000 makes the next payment succeed. The success screen opens, and the price line
		// is saved for it under PAYSHOWPRICE.
		PayTask.setResultStatus("9000");
		click(a, R.id.booke_ticket_zhifubao);
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PaySuccActivity.class.getName(), started());
		assertEquals("280元*2张 =560元", prefs().getString("PAYSHOWPRICE", ""));
	}

	@Test
	public void wechatNeedsTheAppThenFetchesTheOrder() {
		String cell = "18600000211";
		freshUser(cell);
		BookTicketActivity a = book(1).get();
		choose(a, 0);
		click(a, R.id.booke_ticket_weixin);
		// Without WeChat, the toast appears at once on the click, and after settling no order has
		// been created.
		assertEquals("本机不支持微信支付，请配置您的微信支付功能", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, orders(cell).size());

		WXAPIFactory.setWXAppInstalled(true);
		click(a, R.id.booke_ticket_weixin);
		// With WeChat installed an order is created. The stub never sends a reply back, so the
		// test only checks that fetching the order did not fail.
		waitFor(() -> orders(cell).size() == 1);
		settle();
		assertNotEquals("获取订单失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	static Intent wxResp(int errCode) {
		// Type 5 is PayReq's type. The stub's handleIntent turns these extras into a response
		// carrying this errCode.
		return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(IWXAPI.EXTRA_RESP_TYPE, 5).putExtra(IWXAPI.EXTRA_RESP_ERRCODE, errCode);
	}

	@Test
	public void wechatResultScreen() {
		// Code -2 shows cancelled and -1 shows failed, and neither opens a screen. Code 0 opens
		// the success screen and finishes this one.
		ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class, wxResp(-2)).setup();
		assertEquals("支付被取消", text(c.get(), R.id.weixin_pay_status));
		// newIntent delivers each new result to the same activity instance rather than a new one.
		c.newIntent(wxResp(-1));
		assertEquals("支付失败", text(c.get(), R.id.weixin_pay_status));
		assertNull(started());
		c.newIntent(wxResp(0));
		assertEquals(PaySuccActivity.class.getName(), started());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void paySuccessScreenShowsTheSavedBooking() {
		setPhone(SAMPLE_USER);
		BookTicketActivity a = book(1).get();
		choose(a, 0);
		pickCoupon(a, 0);
		// No intent is passed: the success screen reads the booking that was saved when the ticket
		// and coupon were chosen, even though nothing was paid.
		PaySuccActivity p = launch(PaySuccActivity.class);
		assertEquals("星光之夜流行演唱会", text(p, R.id.pay_succ_title));
		// The 540 is 560 minus the 20-yuan coupon, and the 220 saved includes that coupon.
		assertEquals("280元*2张-20元 =540元", text(p, R.id.pay_succ_price));
		assertEquals("实付：540元", text(p, R.id.pay_succ_paid_price));
		assertEquals("共节省：220元", text(p, R.id.pay_succ_save_money));
		assertEquals("城东体育馆", text(p, R.id.pay_succ_site));
	}
}
