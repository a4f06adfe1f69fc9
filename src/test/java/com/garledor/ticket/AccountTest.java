/*
 * Drives the account screens under Robolectric against the stub server: binding and changing the
 * phone number, listing and adding coupons, the about screen, the share callback, and the Coupons
 * parser. Background replies are reached by running the main looper in waitFor, and SMS codes are
 * read back from StubServer.lastCode. The bound number lives in the app's preferences, which
 * setPhone writes directly.
 */
package com.garledor.ticket;

import static com.garledor.ticket.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garledor.ticket.bean.Coupons;
import com.garledor.ticket.server.StubServer;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bind phone, coupons, about, share callback, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		start();
	}

	/**
	 * Sets the text of the EditText with this id under root, which is either an activity's decor
	 * view or a popup's content view.
	 */
	private static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	/**
	 * The popup most recently shown in the application, such as the coupon-code popup.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Texts of every row the list's adapter draws. */
	static String rows(ListView lv) {
		StringBuilder out = new StringBuilder();
		// Each row is built fresh with a null convertView, so the text reflects the adapter's data
		// at call time.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.append(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return out.toString();
	}

	@Test
	public void bindsANumberWithTheSmsCode() {
		final String cell = "18600000301";
		final BindPhoneNumberActivity a = launch(BindPhoneNumberActivity.class);
		assertTrue(shown(a, R.id.bind_phone_number_main));
		assertFalse(shown(a, R.id.change_phone_number_main));
		type(a.getWindow().getDecorView(), R.id.bind_phone_number, cell);
		a.findViewById(R.id.bind_phone_verification_get).performClick();
		// The server makes the code only when the request thread reaches it, so the test polls
		// until a code exists for this number.
		waitFor(() -> StubServer.lastCode(cell) != null);
		type(a.getWindow().getDecorView(), R.id.bind_phone_verification, StubServer.lastCode(cell));
		a.findViewById(R.id.bind_phone_verification_check).performClick();
		waitFor(() -> shown(a, R.id.change_phone_number_main));
		assertFalse(shown(a, R.id.bind_phone_number_main));
		// Masking keeps the first three and the last four digits, so 18600000301 becomes
		// 186****0301.
		assertEquals("186****0301", text(a, R.id.change_phone_number));
		assertEquals(cell, prefs().getString(Constants.PHONENUMBER, ""));
	}

	@Test
	public void storedNumberShowsTheChangePanelFirst() {
		setPhone(SAMPLE_USER);
		Intent change = new Intent(RuntimeEnvironment.getApplication(), BindPhoneNumberActivity.class)
				.putExtra("operation", BindPhoneNumberActivity.CHANGE);
		// With a number stored, both a plain launch and a CHANGE launch open on the change panel,
		// and the same checks run on each.
		for (Activity a : new Activity[] {launch(BindPhoneNumberActivity.class),
				launch(BindPhoneNumberActivity.class, change)}) {
			assertTrue(shown(a, R.id.change_phone_number_main));
			assertFalse(shown(a, R.id.bind_phone_number_main));
			assertEquals("138****0000", text(a, R.id.change_phone_number));
			// The change button swaps back to the bind panel, where a new number can be entered.
			a.findViewById(R.id.change_phone_verification_check).performClick();
			assertTrue(shown(a, R.id.bind_phone_number_main));
		}
	}

	@Test
	public void bindRefusesBadNumberBadCodeAndWrongCode() {
		BindPhoneNumberActivity a = launch(BindPhoneNumberActivity.class);
		View root = a.getWindow().getDecorView();
		// A number the app's phone check rejects is stopped with a toast before any request.
		type(root, R.id.bind_phone_number, "15412345678");
		a.findViewById(R.id.bind_phone_verification_get).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		type(root, R.id.bind_phone_verification, "1234");
		a.findViewById(R.id.bind_phone_verification_check).performClick();
		assertEquals("请输入正确的手机号码或者验证码", ShadowToast.getTextOfLatestToast());
		type(root, R.id.bind_phone_number, "18600000302");
		type(root, R.id.bind_phone_verification, "12");
		a.findViewById(R.id.bind_phone_verification_check).performClick();
		assertEquals("请输入正确的手机号码或者验证码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no verification started

		// no code was sent to this number, so any code is wrong at the server
		type(root, R.id.bind_phone_verification, "1234");
		// The local checks pass this time, so the server decides; the bind panel stays and nothing
		// is stored.
		a.findViewById(R.id.bind_phone_verification_check).performClick();
		waitFor(() -> "验证失败，请重新验证".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(a, R.id.bind_phone_number_main));
		assertEquals("", prefs().getString(Constants.PHONENUMBER, ""));
	}

	@Test
	public void myCouponsListedOrBindPromptShown() {
		setPhone(SAMPLE_USER);
		MyCouponActivity a = launch(MyCouponActivity.class);
		final ListView lv = a.findViewById(R.id.coupon_list_item);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(rows(lv).contains("20元"));
		assertFalse(shown(a, R.id.coupon_not_bind_main));

		setPhone("");
		a = launch(MyCouponActivity.class);
		assertTrue(shown(a, R.id.coupon_not_bind_main));
		a.findViewById(R.id.coupon_bind_phone).performClick();
		assertEquals(BindPhoneNumberActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void addsACouponByItsCodeOnce() {
		String cell = "18600000303";
		freshUser(cell);
		MyCouponActivity a = launch(MyCouponActivity.class);
		final ListView lv = a.findViewById(R.id.coupon_list_item);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getAdapter().getCount());
		String[] codes = {"GIFT10", "GIFT20", "GIFT10"};
		for (int i = 0; i < codes.length; i++) {
			a.findViewById(R.id.top_my_coupon_add_container).performClick();
			View pop = popup().getContentView();
			type(pop, R.id.coupon_value, codes[i]);
			pop.findViewById(R.id.coupon_add_ok).performClick();
			// Only the first two codes change the count. The third is checked through its toast,
			// and settle lets any late reply land before the count is read again.
			if (i < 2) {
				final int n = i + 1;
				waitFor(() -> lv.getAdapter().getCount() == n);
			}
		}
		assertTrue(rows(lv).contains("10元"));
		assertTrue(rows(lv).contains("20元"));
		waitFor(() -> "验证失败，请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void emptyCouponCodeRefused() {
		setPhone(SAMPLE_USER);
		MyCouponActivity a = launch(MyCouponActivity.class);
		a.findViewById(R.id.top_my_coupon_add_container).performClick();
		PopupWindow popup = popup();
		type(popup.getContentView(), R.id.coupon_value, "  ");
		popup.getContentView().findViewById(R.id.coupon_add_ok).performClick();
		assertEquals("请输入正确的优惠码", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
	}

	@Test
	public void couponsParseDropsBadItemsAndRefusesBadReplies() {
		Coupons c = new Coupons();
		for (String bad : new String[] {null, "", "{\"status\":-1,\"message\":\"\",\"coupons\":[]}"}) {
			assertEquals(-1, c.fromString(bad));
		}
		assertEquals(0, c.fromString("{\"status\":0,\"message\":\"\",\"coupons\":["
				+ "{\"id\":1,\"denomination\":20,\"due\":\"2030-12-31\"},{\"id\":2,\"due\":\"2030-12-31\"},"
				+ "{\"id\":3,\"denomination\":5,\"due\":\"2030-06-30\"}]}"));
		assertEquals(2, c.getCouponItemList().size());
		assertEquals(1, c.getCouponItemList().get(0).getId());
		assertEquals(5, c.getCouponItemList().get(1).getPrice());
	}

	@Test
	public void aboutShowsNameAndVersionAndGoesBack() {
		AboutUsActivity a = launch(AboutUsActivity.class);
		assertEquals("天天票务", text(a, R.id.about_us_app_name));
		assertEquals("版本 1.0", text(a, R.id.about_us_version));
		a.findViewById(R.id.top_back_container).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareCallbackFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wx_resp_type", 2);
		assertTrue(launch(WXEntryActivity.class, intent).isFinishing());
	}
}
