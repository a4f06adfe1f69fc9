/*
 * Robolectric tests that drive the orders screen and a paid order's detail screen against the
 * harness data, and that call the order and show-detail parsers directly. Each test starts the
 * harness first. loadedOrders waits for the list to be filled, and tapRow clicks a row and returns
 * the intent that the click started. The UI tests then compare row texts, tab counts and the
 * extras that carry a tapped order into the next screen. The parser tests check what a refused
 * reply leaves behind and how repeated input is counted.
 */
package com.garledor.ticket;

import static com.garledor.ticket.AppHarness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garledor.ticket.bean.HistoryTicketsCollection;
import com.garledor.ticket.bean.ShowDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My orders, a paid order's details, and the parsers they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() {
		start();
	}

	private static ListView loadedOrders(HistoryTicketsActivity a) {
		final ListView lv = a.findViewById(R.id.history_tickets_list_item);
		// The adapter is set only after the background load returns, so reading its count any
		// earlier would hit null.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static Intent tapRow(ListView lv, int position) {
		// getView builds a fresh row for the position, and the position also serves as the row id,
		// since the click handler is only given a view, a position and an id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return nextStarted();
	}

	@Test
	public void ordersSplitIntoTabsAndUnpaidReopensBooking() {
		setPhone(SAMPLE_USER);
		HistoryTicketsActivity a = launch(HistoryTicketsActivity.class);
		ListView lv = loadedOrders(a);
		// SAMPLE_USER has two paid orders, and they appear in this order: 已支付 first, then 已出票.
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(AccountTest.rows(lv).matches("(?s).*已支付.*已出票.*"));
		// Clicking the unpaid label swaps the list's contents in place, so the same ListView now
		// holds the single unpaid order.
		a.findViewById(R.id.history_tickets_not_pay_text_desc).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(AccountTest.rows(lv).contains("付款"));

		// An unpaid row sends the user back to booking, carrying show 7, its title, order 3 and a
		// count of 2, so the order can be paid there.
		Intent book = tapRow(lv, 0);
		assertEquals(BookTicketActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(7, book.getIntExtra("show_id", 0));
		assertEquals("新年交响音乐会", book.getStringExtra("show_title"));
		assertEquals(3, book.getIntExtra("order_id", 0));
		assertEquals(2, book.getIntExtra("count", 0));
	}

	@Test
	public void noPhoneShowsTheEmptyState() {
		final HistoryTicketsActivity a = launch(HistoryTicketsActivity.class);
		// No phone was set, so the screen shows its empty-state view and hides the list.
		waitFor(() -> a.findViewById(R.id.history_tickets_no_order_main).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.history_tickets_list_item).getVisibility());
	}

	@Test
	public void paidRowOpensItsDetails() {
		setPhone(SAMPLE_USER);
		ListView lv = loadedOrders(launch(HistoryTicketsActivity.class));
		String[][] expected = {
				{"青春校园民谣演唱会", "取票码：3390 1265", "已支付", "￥180"},
				{"话剧《老街坊》", "取票码：6214 8801", "已出票", "￥240"}};
		for (int i = 0; i < 2; i++) {
			Intent intent = tapRow(lv, i);
			assertEquals(HistoryTicketPaidActivity.class.getName(), intent.getComponent().getClassName());
			// The detail screen is launched with the tapped row's intent, so everything it shows
			// comes from those extras.
			HistoryTicketPaidActivity d = launch(HistoryTicketPaidActivity.class, intent);
			assertEquals(expected[i][0], text(d, R.id.history_ticket_paid_title));
			assertEquals(expected[i][1], text(d, R.id.history_ticket_paid_code));
			assertEquals(expected[i][2], text(d, R.id.history_ticket_paid_status));
			assertEquals(expected[i][3], text(d, R.id.history_ticket_paid_price));
		}
	}

	/**
	 * This is a minimal order reply. Only id and status vary, and they are all the parser tests
	 * need.
	 */
	private static String order(int id, int status) {
		return "{\"code\":\"c\",\"id\":" + id + ",\"pic_url\":\"\",\"title\":\"t\",\"price\":10,\"count\":1,"
				+ "\"time_str\":\"\",\"deal_time\":\"\",\"site\":\"\",\"address\":\"\",\"cs_phone\":\"\","
				+ "\"show_id\":1,\"ticket_id\":101,\"status\":" + status + "}";
	}

	@Test
	public void orderParseSplitsPaidFromUnpaid() {
		HistoryTicketsCollection c = new HistoryTicketsCollection();
		assertFalse(c.parse(null));
		assertFalse(c.parse(""));
		// The statuses are 3, 1 and 2. Only status 1 (id 2) goes to the unpaid list; 3 and 2 both
		// count as paid, which gives 1 unpaid and 2 paid.
		assertTrue(c.parse("{\"status\":0,\"message\":\"\",\"order_list\":["
				+ order(1, 3) + "," + order(2, 1) + "," + order(3, 2) + "]}"));
		assertEquals(1, c.getNotPaidOrderItemList().size());
		assertEquals(2, c.getNotPaidOrderItemList().get(0).getId());
		assertEquals(2, c.getPaidOrderItemList().size());
		// A reply with status -1 returns false and leaves the lists from the previous parse as
		// they were.
		assertFalse(c.parse("{\"status\":-1,\"message\":\"\",\"order_list\":[]}"));
		assertEquals(1, c.getNotPaidOrderItemList().size());
		assertEquals(2, c.getPaidOrderItemList().size());

		String two = "{\"status\":0,\"message\":\"\",\"order_list\":[" + order(1, 3) + "," + order(2, 1) + "]}";
		// replace returns 0 and swaps the lists rather than adding to them. After two calls there
		// are 2 orders, not 4, and the earlier three are gone.
		for (int i = 0; i < 2; i++) {
			assertEquals(0, c.replace(two));
		}
		assertEquals(2, c.getOrderItemList().size());
		assertEquals(1, c.getNotPaidOrderItemList().size());
		assertEquals(1, c.getPaidOrderItemList().size());
	}

	@Test
	public void showDetailsParseRefusesBadRepliesAndFillsAGoodOne() {
		ShowDetails d = new ShowDetails();
		// Each of these is refused with -1: null, empty, a reply without a status, and status -1.
		for (String bad : new String[] {null, "", "{\"title\":\"x\"}", "{\"status\":-1,\"title\":\"x\"}"}) {
			assertEquals(-1, d.fromString(bad));
		}
		// The refused replies carried the title "x", but it was never stored, so a refusal leaves
		// the fields untouched.
		assertEquals("", d.getTitle());
		assertEquals(0, d.fromString("{\"status\":0,\"title\":\"演出\",\"explanations\":[],\"ticket_list\":"
				+ "[{\"id\":101,\"price\":280,\"desc\":\"看台票\",\"original_price\":380,\"save_money\":100,\"remainder\":30}]}"));
		assertEquals("演出", d.getTitle());
		assertEquals(1, d.getTicketItemList().size());
		assertEquals(280, d.getTicketItemList().get(0).getPrice());
	}
}
