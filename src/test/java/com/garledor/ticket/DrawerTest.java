/*
 * Checks the drawer of MainActivity under Robolectric: the account-name popup, picking and
 * cropping an avatar, and the entries that open other screens. setUp opens the drawer before each
 * test. tearDown waits for the four day lists MainActivity loads at start, so their threads end
 * inside the test that began them.
 */
package com.garledor.ticket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garledor.ticket.tool.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The drawer of MainActivity - account name, avatar, links; an empty name refused. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	private MainActivity m;

	@Before
	public void setUp() {
		AppHarness.start();
		m = AppHarness.launch(MainActivity.class);
		// The name sits in the closed drawer, so it is hidden until the drawer button opens it.
		assertFalse(m.findViewById(R.id.account_name).isShown());
		m.findViewById(R.id.main_drawer_button).performClick();
		assertTrue(m.findViewById(R.id.account_name).isShown());
	}

	/** The day lists load in the background; let them end inside the test. */
	@After
	public void tearDown() {
		// Each list writes its refresh time when its load ends, and with -1 as the default,
		// positive values mean all four loads have finished.
		AppHarness.waitFor(() -> AppHarness.prefs().getLong(Constants.REFRESHTIMETODAY, -1) > 0
				&& AppHarness.prefs().getLong(Constants.REFRESHTIMETOMORROW, -1) > 0
				&& AppHarness.prefs().getLong(Constants.REFRESHTIMEWEEK, -1) > 0
				&& AppHarness.prefs().getLong(Constants.REFRESHTIMEMORE, -1) > 0);
	}

	/** Opens the name popup from the drawer, types the name and presses OK; returns the popup. */
	private PopupWindow enterName(String name) {
		m.findViewById(R.id.account_name).performClick();
		PopupWindow pop = shadowOf(m.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((EditText) pop.getContentView().findViewById(R.id.account_info)).setText(name);
		pop.getContentView().findViewById(R.id.account_info_ok).performClick();
		return pop;
	}

	@Test
	public void accountNameEditedShownAndStored() {
		assertEquals("天天票务", AppHarness.text(m, R.id.account_name));
		PopupWindow pop = enterName(" 小明 ");
		assertFalse(pop.isShowing());
		assertEquals("小明", AppHarness.text(m, R.id.account_name));
		assertEquals("小明", AppHarness.prefs().getString(Constants.ACCOUNTNAME, null));
	}

	@Test
	public void emptyAccountNameRefused() {
		PopupWindow pop = enterName("  ");
		assertEquals("请输入正确的用户名", ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());
		assertEquals("天天票务", AppHarness.text(m, R.id.account_name));
		assertFalse(AppHarness.prefs().contains(Constants.ACCOUNTNAME));
	}

	@Test
	public void avatarPickedCroppedSavedAndShown() {
		m.findViewById(R.id.account_pic_btn).performClick();
		shadowOf(m.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.account_header_pic_select).performClick();
		// Picking starts ACTION_GET_CONTENT for a result, and the test answers it with a content
		// Uri.
		IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// The picked Uri is handed to the crop action, which uses request code 2.
		IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(2, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		File saved = new File(Environment.getExternalStorageDirectory(), Constants.ACCOUNTHEADERPATH);
		// The avatar file is absent before the crop result, so a nonzero length afterwards shows
		// the app wrote it.
		assertFalse(saved.exists());
		Bitmap bitmap = Bitmap.createBitmap(7, 9, Bitmap.Config.ARGB_8888);
		// The crop returns the bitmap in the data extra, and its 7 by 9 size identifies it once it
		// is shown.
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));

		assertTrue(saved.length() > 0);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) m.findViewById(R.id.account_pic_btn)).getDrawable();
		assertEquals(7, shown.getBitmap().getWidth());
		assertEquals(9, shown.getBitmap().getHeight());
	}

	@Test
	public void linksOpenTheirScreens() {
		int[] ids = {R.id.bind_phone_number_btn, R.id.my_order_btn, R.id.my_coupon_btn, R.id.about_us_btn};
		Class<?>[] screens = {BindPhoneNumberActivity.class, HistoryTicketsActivity.class,
				MyCouponActivity.class, AboutUsActivity.class};
		// nextStarted takes intents in the order they were started, so each click is matched with
		// its screen.
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), AppHarness.nextStarted().getComponent().getClassName());
		}
	}
}
