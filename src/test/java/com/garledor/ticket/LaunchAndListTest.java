/*
 * Covers app start and the show lists under Robolectric: splash routing, the guide pages, and
 * MainActivity's four day pages with type filtering, pull to refresh and the database cache. It
 * also covers the detail screen and the ShowCollection, ShowTypes and ShowesDBManager classes on
 * their own. A load has ended once a list's mode is back to BOTH. whileLoading holds the stub
 * server's answers so that loads can end late. The refresh times kept in preferences decide when a
 * resume reloads.
 */
package com.garledor.ticket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garledor.ticket.adapter.ShowsAdapter;
import com.garledor.ticket.bean.ShowCollection;
import com.garledor.ticket.bean.ShowTypes;
import com.garledor.ticket.db.ShowesDBManager;
import com.garledor.ticket.server.StubServer;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Splash, guide, show list (pulls, db cache), show detail; ShowCollection, ShowesDBManager, auto refresh. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndListTest {

	@Before
	public void setUp() {
		AppHarness.start();
	}

	private static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void splashRoutesToGuideThenToMain() {
		Activity w = AppHarness.launch(Welcome.class);
		// idleFor advances the looper clock so the splash's delayed step runs. With no stored
		// version, the splash opens the guide.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(UserGuider.class.getName(), cls(AppHarness.nextStarted()));
		assertTrue(w.isFinishing());

		AppHarness.prefs().edit().putString(Constants.VERSIONNAME, "1.0").commit();
		w = AppHarness.launch(Welcome.class);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), cls(AppHarness.nextStarted()));
		assertTrue(w.isFinishing());
	}

	private static int dot(Activity a, int i) {
		// Gives the drawable resource the i-th page dot's background was created from, which tells
		// selected dots from default ones.
		View dots = a.findViewById(R.id.viewGroup);
		return shadowOf(((android.view.ViewGroup) dots).getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void guideDotsFollowPageAndLastImageOpensMain() {
		Activity g = AppHarness.launch(UserGuider.class);
		assertEquals(R.drawable.oval_user_guider_selected, dot(g, 0));
		assertEquals(R.drawable.oval_user_guider_default, dot(g, 1));
		((android.support.v4.view.ViewPager) g.findViewById(R.id.guidePages)).setCurrentItem(1);
		shadowOf(getMainLooper()).idle();
		assertEquals(R.drawable.oval_user_guider_default, dot(g, 0));
		assertEquals(R.drawable.oval_user_guider_selected, dot(g, 1));

		// The last image stores the version, so a later splash goes straight to MainActivity, then
		// opens MainActivity and finishes.
		g.findViewById(R.id.last_image).performClick();
		assertEquals(MainActivity.class.getName(), cls(AppHarness.nextStarted()));
		assertEquals("1.0", AppHarness.prefs().getString(Constants.VERSIONNAME, ""));
		assertTrue(g.isFinishing());
	}

	/** The list of day page n (0 today) of MainActivity. */
	private static PullToRefreshListView list(MainActivity m, int page) {
		// FragmentPagerAdapter tags its fragments with android:switcher, the pager id and the
		// position, so the page index picks the fragment.
		return (PullToRefreshListView) m.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + page)
				.getView().findViewById(R.id.pull_refresh_list);
	}

	/** Titles the rows of the list show, or null before it has an adapter. */
	private static String titles(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		if (a == null) {
			return null;
		}
		// The pull-to-refresh list wraps the show adapter in a HeaderViewListAdapter, so the
		// wrapped adapter is the one counted. Two shows a and b read a;b;.
		a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			out.append(((android.widget.TextView) a.getView(i, null, lv).findViewById(R.id.show_item_title)).getText()).append(';');
		}
		return out.toString();
	}

	/** Waits until every day page has loaded (no thread left running). */
	private static void waitLoaded(final MainActivity m) {
		AppHarness.waitFor(() -> {
			for (int i = 0; i < 4; i++) {
				// A running load leaves the mode DISABLED, so a page counts as loaded once it has
				// an adapter and its mode is BOTH again.
				if (titles(list(m, i)) == null || list(m, i).getMode() != Mode.BOTH) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void dayListFillsTypeFiltersAndRowOpensDetail() {
		final MainActivity m = AppHarness.launch(MainActivity.class);
		waitLoaded(m);
		assertEquals("星光之夜流行演唱会;话剧《老街坊》;", titles(list(m, 0)));

		m.findViewById(R.id.main_type_choice).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("话剧", AppHarness.text(m, R.id.main_type_choice));
		AppHarness.waitFor(() -> "话剧《老街坊》;".equals(titles(list(m, 0))) && list(m, 0).getMode() == Mode.BOTH);

		ListView lv = list(m, 0).getRefreshableView();
		// Position 1 holds the only show, because the list's header takes position 0.
		lv.performItemClick(null, 1, 1);
		Intent i = AppHarness.nextStarted();
		assertEquals(DetailTicketActivity.class.getName(), cls(i));
		assertEquals(2, i.getIntExtra("show_id", 0));
		assertEquals("话剧《老街坊》", i.getStringExtra("show_title"));
		assertEquals("http://app.example/img/2.jpg", i.getStringExtra("show_pic_url"));
	}

	/** Holds the server's answers while the step runs, then lets them go. */
	private static void whileLoading(Runnable step) {
		// While the latch is set the stub server holds its answers. finally releases the latch
		// even if the step fails, and clears it for later tests.
		StubServer.hold = new CountDownLatch(1);
		try {
			step.run();
		} finally {
			StubServer.hold.countDown();
			StubServer.hold = null;
		}
	}

	@Test
	public void typeChosenWhileTheFirstLoadRunsIsLoaded() {
		final MainActivity[] m = new MainActivity[1];
		whileLoading(() -> {
			m[0] = AppHarness.launch(MainActivity.class);
			m[0].findViewById(R.id.main_type_choice).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		});
		AppHarness.waitFor(() -> "话剧《老街坊》;".equals(titles(list(m[0], 0))) && list(m[0], 0).getMode() == Mode.BOTH);
	}

	@Test
	public void listLoadEndingAfterTheScreenClosedStoresNothing() {
		final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on other threads do not fail a JUnit test, so they are collected
		// here, and the old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			whileLoading(() -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy());
			AppHarness.waitFor(() -> AppHarness.prefs().getLong(Constants.REFRESHTIMETODAY, -1) > 0);
			AppHarness.settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing the list's text puts any caught exceptions in the failure message.
		assertEquals("[]", crashes.toString());
	}

	/** A finger drag on v from y to y2 in 12 moves. */
	private static void drag(View v, float y, float y2) {
		// The moves are 10 ms apart and evenly spaced: from 380 to 20 each move is 30 pixels, and
		// the up event comes at 130 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 12; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + (y2 - y) * i / 12, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 50, y2, 0));
	}

	/** The list_item answer for today, type 0, first page. */
	private static String todaySent() {
		// Gives the stub server's answer to compare with what the database stored.
		return NetworkDataUtils.getNetData(NetworkUrlUtils.getShowListURL(1, 0, 0, 10, ""));
	}

	@Test
	public void pullUpAppendsAndPullDownReloadsAndStores() {
		MainActivity m = AppHarness.launch(MainActivity.class);
		waitLoaded(m);
		final PullToRefreshListView p = list(m, 0);
		String rows = titles(p);
		final ShowesDBManager db = new ShowesDBManager(RuntimeEnvironment.getApplication());
		AppHarness.waitFor(() -> !db.query(1, 0).isEmpty());
		// Blanking the row and setting the refresh time to 1 makes any write by a pull visible.
		db.update(1, 0, "");
		AppHarness.prefs().edit().putLong(Constants.REFRESHTIMETODAY, 1).commit();

		drag(p, 380, 20); // up at the bottom: page 1 (empty) appended
		assertTrue(p.isRefreshing());
		AppHarness.waitFor(() -> !p.isRefreshing());
		// Page 1 is empty, so the append leaves the rows as they were and writes neither the cache
		// nor the refresh time.
		assertEquals(rows, titles(p));
		assertEquals("", db.query(1, 0));
		assertEquals(1, AppHarness.prefs().getLong(Constants.REFRESHTIMETODAY, -1));

		drag(p, 20, 380); // down from the top: page 0 replaces, stored
		assertTrue(p.isRefreshing());
		AppHarness.waitFor(() -> !p.isRefreshing());
		// Reloading page 0 brings back the same shows, stores the server's answer unchanged and
		// sets a newer refresh time.
		assertEquals(rows, titles(p));
		assertEquals(todaySent(), db.query(1, 0));
		assertTrue(AppHarness.prefs().getLong(Constants.REFRESHTIMETODAY, -1) > 1);
		db.close();
	}

	@Test
	public void onlyTypeZeroListIsCachedAndNextStartShowsIt() {
		final MainActivity m = AppHarness.launch(MainActivity.class);
		waitLoaded(m);
		final String sent = todaySent();
		final ShowesDBManager db = new ShowesDBManager(RuntimeEnvironment.getApplication());
		AppHarness.waitFor(() -> sent.equals(db.query(1, 0)));
		m.findViewById(R.id.main_type_choice).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		AppHarness.waitFor(() -> "话剧《老街坊》;".equals(titles(list(m, 0))));
		// settle lets any late database write happen before the row is checked.
		AppHarness.settle();
		assertEquals(sent, db.query(1, 0));
		db.close();

		System.setProperty("http.proxyPort", "1"); // server unreachable
		final MainActivity m2 = AppHarness.launch(MainActivity.class);
		AppHarness.waitFor(() -> list(m2, 0).getMode() == Mode.BOTH);
		assertEquals("星光之夜流行演唱会;话剧《老街坊》;", titles(list(m2, 0)));
		AppHarness.start();
	}

	@Test
	public void detailShowsServerDataAndBookOpensBooking() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DetailTicketActivity.class)
				.putExtra("show_id", 1).putExtra("show_title", "星光之夜流行演唱会")
				.putExtra("show_pic_url", "http://app.example/img/1.jpg");
		final Activity d = AppHarness.launch(DetailTicketActivity.class, in);
		AppHarness.waitFor(() -> !AppHarness.text(d, R.id.detail_ticket_address).isEmpty());
		assertEquals("东城区体育路8号", AppHarness.text(d, R.id.detail_ticket_address));
		assertEquals("城东体育馆", AppHarness.text(d, R.id.detail_ticket_location));
		assertEquals("280-980", AppHarness.text(d, R.id.detail_ticket_price));
		assertTrue(AppHarness.text(d, R.id.detail_ticket_explanations).contains("1.2米以下儿童谢绝入场"));

		d.findViewById(R.id.detail_ticket_book_button).performClick();
		Intent i = AppHarness.nextStarted();
		assertEquals(BookTicketActivity.class.getName(), cls(i));
		assertEquals(1, i.getIntExtra("show_id", 0));
		assertEquals("星光之夜流行演唱会", i.getStringExtra("show_title"));
	}

	private static String showsJson(int status, String... titles) {
		// Builds a list reply with this status and these titles, ids counting from 1 and the other
		// fields fixed. showsJson(0, "a") gives one item with id 1 and title a.
		StringBuilder s = new StringBuilder("{\"status\":" + status + ",\"message\":\"\",\"item_list\":[");
		for (int i = 0; i < titles.length; i++) {
			s.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"title\":\"").append(titles[i])
					.append("\",\"location\":\"l\",\"time\":\"t\",\"price\":1,\"lowest_price\":1,\"shop_id\":1,"
							+ "\"pic_url\":\"p\",\"year\":\"2015\",\"month\":\"6\",\"day\":\"18\",\"time_span\":\"s\"}");
		}
		return s.append("]}").toString();
	}

	private static String titles(ShowCollection c) {
		// Puts a ; after each title, so c, d and e read c;d;e;.
		StringBuilder out = new StringBuilder();
		for (ShowCollection.ShowItem it : c.getShowItemList()) {
			out.append(it.getTitle()).append(';');
		}
		return out.toString();
	}

	@Test
	public void showCollectionReplaceAndAdd() {
		ShowCollection c = new ShowCollection();
		assertEquals(0, c.replace(showsJson(0, "a", "b")));
		assertEquals(0, c.replace(showsJson(0, "c")));
		assertEquals("c;", titles(c));
		assertEquals(0, c.add(showsJson(0, "d", "e")));
		assertEquals("c;d;e;", titles(c));
		assertEquals(-1, c.add("{bad"));
		assertEquals(-1, c.add(showsJson(-1, "x")));
		// f is valid, yet the whole reply is refused because g has no title.
		assertEquals(-1, c.add(showsJson(0, "f", "g").replace("\"title\":\"g\",", "")));
		assertEquals("c;d;e;", titles(c));
		assertEquals(-1, c.replace(showsJson(-2, "x")));
		assertEquals("", titles(c));
		c.replace(showsJson(0, "f"));
		assertEquals(-1, c.replace(""));
		assertEquals("", titles(c));
	}

	@Test
	public void listRowsChangeOnlyWhenTheAdapterIsUpdated() {
		ShowCollection c = new ShowCollection();
		c.replace(showsJson(0, "a", "b"));
		ShowsAdapter adapter = new ShowsAdapter(Robolectric.buildActivity(Activity.class).get(), c);
		c.replace(showsJson(0, "c")); // as a pull's thread does, before the list is notified
		// The adapter keeps reporting the old rows, two with b at position 1, until
		// updateShowCollection hands it the collection again.
		assertEquals(2, adapter.getCount());
		assertEquals("b", adapter.getItem(1).getTitle());
		adapter.updateShowCollection(c);
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void typeListParseRefusesBadReplies() {
		// parse gives null for unreadable JSON and for a reply without type_list.
		ShowTypes t = new ShowTypes();
		assertNull(t.parse("{bad"));
		assertNull(t.parse("{\"status\":0,\"message\":\"\"}"));
		assertEquals(1, t.parse("{\"status\":0,\"message\":\"\",\"type_list\":[{\"id\":3,\"title\":\"话剧\"}]}")
				.getTypeItemList().size());
	}

	@Test
	public void dbSeedsFourDaysUpdatesAndQueries() {
		ShowesDBManager db = new ShowesDBManager(RuntimeEnvironment.getApplication());
		for (int day = 1; day <= 4; day++) {
			assertEquals("", db.query(day, 0));
		}
		assertNull(db.query(0, 0));
		assertNull(db.query(5, 0));
		db.update(2, 0, "shows");
		db.update(5, 0, "none");
		assertEquals("shows", db.query(2, 0));
		assertNull(db.query(5, 0));
		db.close();
		db = new ShowesDBManager(RuntimeEnvironment.getApplication());
		assertEquals("shows", db.query(2, 0));
		assertEquals("", db.query(1, 0));
		db.close();
	}

	@Test
	public void resumeReloadsOnlyAfterThirtyMinutes() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity m = c.get();
		waitLoaded(m);
		long stored = AppHarness.prefs().getLong(Constants.REFRESHTIMETODAY, -1);
		assertTrue(stored > 0);
		View progress = m.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0").getView()
				.findViewById(R.id.pull_progress_layout);

		// Within thirty minutes of the last refresh, a resume leaves the list enabled, the
		// progress hidden and the refresh time unchanged.
		c.pause().resume();
		assertEquals(Mode.BOTH, list(m, 0).getMode());
		assertEquals(View.GONE, progress.getVisibility());
		AppHarness.settle();
		assertEquals(stored, AppHarness.prefs().getLong(Constants.REFRESHTIMETODAY, -1));

		// A time 31 minutes old is past the limit, so resume disables the list and shows progress
		// until the reload ends. The new time is later than old plus 30 minutes.
		long old = System.currentTimeMillis() - 31 * 60 * 1000;
		AppHarness.prefs().edit().putLong(Constants.REFRESHTIMETODAY, old).commit();
		c.pause().resume();
		assertEquals(Mode.DISABLED, list(m, 0).getMode());
		assertEquals(View.VISIBLE, progress.getVisibility());
		AppHarness.waitFor(() -> list(m, 0).getMode() == Mode.BOTH);
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(AppHarness.prefs().getLong(Constants.REFRESHTIMETODAY, -1) > old + 30 * 60 * 1000);
	}
}
