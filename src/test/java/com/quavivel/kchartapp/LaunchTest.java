/*
 * Starts the app from its splash activity and checks the home screen that loads from the test
 * server, the failure paths, a deep link that clears the session, the first-start rules and the
 * drawers around every screen. Rows of the home ranking list are built straight from its adapter,
 * so a check never depends on which rows are scrolled into view. Tests that change the server's
 * state by stopping it, garbling an endpoint, posting a vote or trimming stored profiles do so
 * before the action whose result they check.
 */
package com.quavivel.kchartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.server.KChartServer;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.LoginDialog;
import com.quavivel.kchartapp.ui.RuleDialog;
import com.quavivel.kchartapp.util.ProfileUtil;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start, the home screen, the first-start rules and the frame around every screen. */
public class LaunchTest extends AppTestBase {

	/**
	 * The child view is built from the adapter with no view to reuse, so it exists even when its
	 * group is collapsed or its row is off screen.
	 */
	private View childRow(int group, int child) {
		ExpandableListView list = (ExpandableListView) top().findViewById(R.id.list_ranking);
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private String childTitle(int group, int child) {
		return ((TextView) childRow(group, child).findViewById(R.id.txt_content)).getText().toString();
	}

	@Test
	public void launchLoadsHomeFromTheServer() {
		acceptRules();
		Splash splash = startSplash(new Intent(Intent.ACTION_MAIN));
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof StyledProgressDialog);
		followToMain(splash);
		assertTrue(splash.isFinishing());

		assertTrue(top() instanceof KChartHome);
		ExpandableListAdapter adapter = ((ExpandableListView) top().findViewById(R.id.list_ranking)).getExpandableListAdapter();
		assertEquals(4, adapter.getGroupCount());
		// Group 2 holds five ranked rows and then a "more" row at child 5, whose text starts with
		// the category name.
		assertEquals(6, adapter.getChildrenCount(2));
		String[] groups = {"ドラマ", "アーティスト", "俳優", "女優"};
		for (int i = 0; i < 4; i++) {
			View group = adapter.getGroupView(i, false, null, (ExpandableListView) top().findViewById(R.id.list_ranking));
			assertEquals(groups[i], ((TextView) group.findViewById(R.id.txt_category)).getText().toString());
		}
		assertTrue(texts(top()).contains("「星の約束」最終回の視聴率が番組最高を記録"));

		View first = childRow(2, 0);
		// The top row shows a rank image; its rank number is INVISIBLE, so it is hidden but still
		// takes its space. Lower rows show the number, such as "4".
		assertEquals(View.VISIBLE, first.findViewById(R.id.img_rank).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.txt_rank).getVisibility());
		View fourth = childRow(2, 3);
		assertEquals("4", ((TextView) fourth.findViewById(R.id.txt_rank)).getText().toString());
		assertEquals("星野 翔太", ((TextView) fourth.findViewById(R.id.txt_content)).getText().toString());
		// The shadow tells which drawable resource each image came from, so the up marker and the
		// unchecked radio can be checked.
		assertEquals(R.drawable.updown_icon_up, shadowOf(((ImageView) fourth.findViewById(R.id.img_rank_updown)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.radio_off, shadowOf(((ImageView) fourth.findViewById(R.id.chk_item)).getDrawable()).getCreatedFromResId());
		assertTrue(((TextView) childRow(2, 5).findViewById(R.id.btn_more_text)).getText().toString().startsWith("俳優"));

		assertEquals(View.GONE, top().findViewById(R.id.layout_login).getVisibility());
		assertFalse(top().findViewById(R.id.btn_regist_star).isEnabled());
	}

	@Test
	public void networkFailureShowsAnErrorWhoseButtonClosesTheSplash() {
		// The server is restarted in finally so that the garbled-answer case below, and later
		// tests, still have a server.
		KChartServer.stop();
		try {
			splashFailsWithAnErrorWhoseButtonClosesIt();
		} finally {
			KChartServer.start();
		}
		// an answer that does not parse ends the same way
		KChartServer.garble("/api/v1/home");
		splashFailsWithAnErrorWhoseButtonClosesIt();
	}

	private void splashFailsWithAnErrorWhoseButtonClosesIt() {
		final Splash splash = startSplash(new Intent(Intent.ACTION_MAIN));
		// The error dialog appears only after the request fails, so the lookup is retried through
		// waitFor until a CustomDialog is showing.
		CustomDialog error = waitFor(new Callable<CustomDialog>() {
			public CustomDialog call() {
				return showing(CustomDialog.class);
			}
		});
		assertEquals(splash.getString(R.string.general_network_error),
				((TextView) error.findViewById(R.id.tv_message)).getText().toString());
		// By the time the error shows, the progress dialog is gone.
		assertNull(showing(StyledProgressDialog.class));
		click(error.findViewById(R.id.btn_ok));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void linkWithAnActionClearsTheSessionAndAsksForLogin() {
		acceptRules();
		// A session is stored under the keys UserManager reads, so the app starts as logged in and
		// the link must be what clears it.
		RuntimeEnvironment.getApplication().getSharedPreferences(UserManager.KEY_SESSION_PREFERENCE, 0).edit()
				.putString("kchartSessionKey", "demokey0001").putString("kchartUserName", "demo").commit();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kchart://open?action=activation"));
		// Checks that the kchart scheme link resolves to the splash activity, the same entry point
		// a real tap on the link would use.
		assertEquals(Splash.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);

		launch(link);
		assertFalse(UserManager.isLoggedIn());
		assertNotNull(showing(LoginDialog.class));
	}

	@Test
	public void rulesAreAskedOnceThenTheButtonDrawerShowsForTwoSeconds() {
		launch();
		// With no rules accepted, launch shows the rule dialog; agreeing sets the flag that makes
		// the next launch skip it.
		click(showing(RuleDialog.class).findViewById(R.id.btn_agree));
		assertTrue(ProfileUtil.isRuleOK());

		launch();
		assertNull(showing(RuleDialog.class));
		final SlidingDrawer buttons = (SlidingDrawer) main.findViewById(R.id.slide_navi_btns);
		assertTrue(buttons.isOpened());
		// The button drawer starts open and closes by itself, so the test waits until it reports
		// closed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !buttons.isOpened();
			}
		});
	}

	@Test
	public void menuAndRankingDrawersPushTheirScreensAndBackReturns() {
		acceptRules();
		launch();
		View home = top();
		click(main.findViewById(R.id.btn_menu));
		ListView menu = (ListView) main.findViewById(R.id.list_navi);
		assertEquals(10, menu.getAdapter().getCount());
		// Position 7 is the rule entry; the view may be null because the click goes through the
		// list's listener.
		menu.performItemClick(null, 7, 7);
		assertTrue(top() instanceof KChartRule);
		main.onBackPressed();
		assertEquals(home, top());

		click(main.findViewById(R.id.btn_ranking));
		ListView ranking = (ListView) main.findViewById(R.id.slide_ranking).findViewById(R.id.list_ranking);
		assertEquals(4, ranking.getAdapter().getCount());
		ranking.performItemClick(null, 2, 2);
		waitIdle();
		assertTrue(top() instanceof KChartRanking);
		assertTrue(texts(top()).contains("星野 翔太"));

		click(main.findViewById(R.id.btn_home));
		assertTrue(top() instanceof KChartHome);
		// Screens are pushed as children of main.changer, and the home button leaves only the home
		// screen there.
		assertEquals(1, main.changer.getChildCount());
	}

	@Test
	public void homeMoreRowOpensThatCategorysRanking() throws Exception {
		acceptRules();
		// the server holds four dramas (category 3, the first group): their "more" row comes fifth
		Map<?, ?> profiles = stored("profiles");
		// The profiles are private server objects, so their category is read by reflection. They
		// are removed through the iterator while walking, leaving exactly four of category 3. With
		// four dramas, group 0 holds children 0 to 3 and its "more" row at child 4.
		Field category = profiles.values().iterator().next().getClass().getDeclaredField("cat");
		category.setAccessible(true);
		int kept = 0;
		for (Iterator<?> it = profiles.values().iterator(); it.hasNext();) {
			if (category.getInt(it.next()) == 3 && ++kept > 4) it.remove();
		}
		launch();
		// a tap on the grey line under a "more" button, beside the button, opens nothing
		ExpandableListView list = (ExpandableListView) top().findViewById(R.id.list_ranking);
		list.expandGroup(0);
		// The flat position of that "more" row is selected so the list scrolls it into view;
		// waitFor then retries until its view is laid out.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 4));
		list.setSelection(flat);
		View row = waitFor(() -> list.getChildAt(flat - list.getFirstVisiblePosition()));
		// The y value falls 4 pixels below the top of the grey line, in list coordinates. An x of
		// 100 keeps the touch beside the button, and the down and up events 50 ms apart form a
		// single tap.
		float y = row.getTop() + row.findViewById(R.id.more_btn_line).getTop() + 4;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, y, 0));
		waitIdle();
		assertTrue(top() instanceof KChartHome);
		// Group 3's "more" row is at child 5. Its button is clicked on a freshly built row, and
		// that opens the ranking for group 3.
		click(childRow(3, 5).findViewById(R.id.btn_more));
		waitIdle();
		assertTrue(top() instanceof KChartRanking);
		assertTrue(texts(top()).contains("星川 美咲"));
	}

	@Test
	public void refreshReloadsHomeFromTheServer() {
		acceptRules();
		launch();
		assertEquals("星野 翔太", childTitle(2, 3));

		RequestParams vote = new RequestParams();
		vote.put("uniqueId", "refresh-test");
		// The vote is posted straight to the server, so the home screen keeps its loaded order
		// until refresh asks for the list again.
		vote.put("itemIds", "-1,-1,15,-1,");
		post("/api/vote", vote);
		assertEquals("星野 翔太", childTitle(2, 3));

		click(main.findViewById(R.id.btn_refresh));
		waitIdle();
		assertNotEquals("星野 翔太", childTitle(2, 3));
		assertEquals("佐藤 健二", childTitle(2, 3));

		// an answer that does not parse shows the network error
		KChartServer.garble("/api/v1/home");
		click(main.findViewById(R.id.btn_refresh));
		waitIdle();
		assertEquals(main.getString(R.string.general_network_error),
				((TextView) showing(CustomDialog.class).findViewById(R.id.tv_message)).getText().toString());
	}
}
