/*
 * Robolectric tests that launch KChartMain with the rules already accepted, drive the screens with
 * taps and typed text, and check both what the screens show and what the replacement server holds.
 * Inherited helpers such as launch, top, click, waitFor, waitIdle, latestDialog, get and post do
 * the driving. The private helpers at the end wrap dialog waiting, login and form submission.
 * KChartServer.garble makes one path answer with unparsable data, and reset restores normal
 * answers.
 */
package com.quavivel.kchartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.beans.Navi;
import com.quavivel.kchartapp.beans.RankItem;
import com.quavivel.kchartapp.server.KChartServer;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.LoginDialog;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Voting and the account screens, driven from KChartMain against the replacement server. */
public class AccountTest extends AppTestBase {
	/**
	 * Every test starts with the rules accepted, so RuleDialog does not cover the home screen.
	 */
	@Before
	public void rulesAccepted() {
		acceptRules();
	}

	// ---- vote

	@Test
	public void voteSendsThePickMarksTheCategoryAndIsRefusedTheSecondTime() throws Exception {
		launch();
		// the three rows left 未選択 send -1 each; this pick's id is not 3, so the ids don't add up to
		// 0 and the vote is confirmed first
		RankItem item = pickOnHome(0, 1);
		int id = item.getPk(), cat = item.getFields().getCategory();
		// Both counts are read from the server before voting, so the asserts below can check for
		// exactly one added vote.
		int before = rankingVotes(cat, id), graphBefore = voteGraph(id);

		// Opens the vote screen with the home pick already made.
		click(top().findViewById(R.id.btn_vote));
		ListView list = (ListView) top().findViewById(R.id.list_vote);
		View row = voteRow(list, item.getFields().getTitle());
		// Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
		// equals the number of times the marker occurs.
		assertEquals(3, texts(list).split("未選択", -1).length - 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.chk_item).getVisibility());

		// Sends the vote; the first dialog is the confirmation, and ok accepts it.
		click(top().findViewById(R.id.btn_logout_vote));
		ok(dialogSaying(main.getString(R.string.VOTE_TITLE_TEXT)));
		Dialog done = dialogSaying("投票しました。");
		assertEquals("HOME", ((TextView) done.findViewById(R.id.btn_ok)).getText().toString());
		waitIdle();
		// After the vote, the picked row's radio is hidden.
		assertEquals(View.GONE, voteRow(list, item.getFields().getTitle()).findViewById(R.id.chk_item).getVisibility());
		// Both the category ranking count and the profile's hourly graph total rise by exactly
		// one.
		assertEquals(before + 1, rankingVotes(cat, id));
		assertEquals(graphBefore + 1, voteGraph(id));

		ok(done);
		assertTrue(top() instanceof KChartHome);
		// A second vote on the same day goes through the same confirmation and is refused, and the
		// ranking count stays where it was.
		click(top().findViewById(R.id.btn_vote));
		click(top().findViewById(R.id.btn_logout_vote));
		ok(dialogSaying(main.getString(R.string.VOTE_TITLE_TEXT)));
		dialogSaying("本日はすでに投票済みです。投票は一日一回です。");
		assertEquals(before + 1, rankingVotes(cat, id));
	}

	@Test
	public void voteRowOpensThatProfile() {
		launch();
		RankItem item = pickOnHome(0, 0);
		click(top().findViewById(R.id.btn_vote));
		ListView list = (ListView) top().findViewById(R.id.list_vote);
		// A tap on the first child and a tap on the last position must both leave the vote screen
		// in front.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(null, list.getCount() - 1, 0);
		assertTrue(top() instanceof KChartVote);
		View row = voteRow(list, item.getFields().getTitle());
		// a profile answer that does not parse shows the network error and stays on the list
		KChartServer.garble("/api/v1/profile/");
		// The garbled answer makes the tap show the network error dialog instead of opening the
		// profile.
		list.performItemClick(row, list.getPositionForView(row), 0);
		waitIdle();
		assertEquals(main.getString(R.string.general_network_error), message(latestDialog()));
		assertTrue(top() instanceof KChartVote);
		ok(latestDialog());
		// Once reset restores normal answers, the same tap opens the profile, which shows the
		// picked title.
		KChartServer.reset();
		list.performItemClick(row, list.getPositionForView(row), 0);
		waitFor(() -> top() instanceof KChartProfile);
		waitIdle();
		assertTrue(texts(top()).contains(item.getFields().getTitle()));
		// the pick's row scrolled away and reused for a category left unpicked: its radio leaves the pick alone
		View reused = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, row, list);
		click(reused.findViewById(R.id.chk_item));
		// The pick stored in the "category" preferences under the category and ":select" must
		// still be the first pick's id.
		assertEquals(item.getPk(), main.getSharedPreferences("category", 0).getInt(item.getFields().getCategory() + ":select", -1));
	}

	// ---- log in, session check

	@Test
	public void loginChecksTheFieldsRefusesAWrongPasswordAndLogsIn() {
		launch();
		// logged out, the menu's MyPage/Login entry (6) opens the login dialog, not MyPage
		((ListView) main.findViewById(R.id.list_navi)).performItemClick(null, 6, 6);
		assertTrue(top() instanceof KChartHome);
		assertTrue(latestDialog() instanceof LoginDialog);
		// Dismissed so that loginFromBar opens a fresh login dialog.
		latestDialog().dismiss();
		// An empty email, an email without a domain and the password abcdef all get the same entry
		// of LOGIN_ERRORS.
		assertEquals(main.getResources().getStringArray(R.array.LOGIN_ERRORS)[1], loginFromBar("", "abc123"));
		assertEquals(main.getResources().getStringArray(R.array.LOGIN_ERRORS)[1], loginFromBar("demo@", "abc123"));
		assertEquals(main.getResources().getStringArray(R.array.LOGIN_ERRORS)[1], loginFromBar("demo@example.com", "abcdef"));
		// A wrong password gets the generic failure text, not a LOGIN_ERRORS entry.
		assertEquals("正常に完了できません。\n再度試してください。", loginFromBar("demo@example.com", "abc999"));
		// An unparsable login answer shows the network error and leaves the user logged out.
		KChartServer.garble("/api/v1/accounts/login");
		assertEquals(main.getString(R.string.general_network_error), loginFromBar("demo@example.com", "abc123"));
		KChartServer.reset();
		assertFalse(UserManager.isLoggedIn());

		// A successful login stores the user name and nickname, and swaps the bar button to the
		// MyPage image.
		assertEquals(main.getString(R.string.LOGIN_SUCCESS), loginFromBar("demo@example.com", "abc123"));
		assertTrue(UserManager.isLoggedIn());
		assertEquals("demo", UserManager.getUserName());
		assertEquals("デモユーザー", UserManager.getUserNickname());
		assertEquals(R.drawable.btn_navi_mypage, shadowOf(main.btn_login.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, top().findViewById(R.id.layout_login).getVisibility());
	}

	@Test
	public void sessionCheckClearsARefusedSession() {
		// A key the server refuses is cleared at launch, and the bar keeps the login image.
		storeSession("demo", "wrongkey");
		launch();
		assertFalse(UserManager.isLoggedIn());
		assertEquals(R.drawable.btn_navi_login, shadowOf(main.btn_login.getDrawable()).getCreatedFromResId());

		// With a valid key stored, going home checks the session again and keeps it.
		storeSession("demo", "demokey0001");
		click(main.findViewById(R.id.btn_home));
		waitIdle();
		assertTrue(UserManager.isLoggedIn());
		assertEquals(R.drawable.btn_navi_mypage, shadowOf(main.btn_login.getDrawable()).getCreatedFromResId());
	}

	// ---- register

	@Test
	public void registerChecksInOrderThenCreatesAnAccountThatLogsIn() throws Exception {
		launch();
		openMenu("regist");
		KChartRegister form = (KChartRegister) top();
		String[] errors = main.getResources().getStringArray(R.array.REGISTER_ERRORS);
		// Each submit fixes only the field named by the previous error, so the errors come in a
		// fixed order: agreement, nickname, location, age, matching emails, password.
		assertEquals(errors[10], submitRegister());
		click(form.findViewById(R.id.btn_agree));
		assertEquals(errors[9], submitRegister());
		type(form, R.id.edit_nickname, "しんき");
		assertEquals(errors[6], submitRegister());
		// Position 26 of the location list and position 2 of the age list give the values asserted
		// right after them.
		pick(form, R.id.btn_location, R.id.list_location, 26);
		assertEquals("大阪府", text(form, R.id.txt_location));
		assertEquals(errors[5], submitRegister());
		pick(form, R.id.btn_age, R.id.list_age, 2);
		assertEquals("30代", text(form, R.id.txt_age));
		type(form, R.id.edit_mail_address, "new@example.com");
		type(form, R.id.edit_mail_address_ok, "new@example.org");
		assertEquals(errors[4], submitRegister());
		type(form, R.id.edit_mail_address_ok, "new@example.com");
		type(form, R.id.edit_password, "qwerty");
		assertEquals(errors[2], submitRegister());
		type(form, R.id.edit_password, "qwe123");
		// The sex button is tapped once before the last submit; the created account later reads as
		// M.
		click(form.findViewById(R.id.btn_sex));

		// errors[0] is the message shown when the account has been created.
		Dialog done = registerAnswer();
		assertEquals(errors[0], message(done));
		ok(done);
		assertTrue(top() instanceof KChartHome);

		assertEquals(main.getString(R.string.LOGIN_SUCCESS), loginFromBar("new@example.com", "qwe123"));
		// Logged in as the new account, the server's user record holds the form's values, with 30代
		// stored as age group 30.
		JSONObject user = new JSONObject(get("/api/v1/accounts/user"));
		assertEquals("しんき", user.getString("nickname"));
		assertEquals("M", user.getString("sex"));
		assertEquals(30, user.getInt("age_group"));
		assertEquals("大阪府", user.getString("area"));
	}

	@Test
	public void registerFlagsATakenEmailOrNickname() {
		launch();
		// Opens the form from the join button instead of the menu.
		click(top().findViewById(R.id.btn_join));
		KChartRegister form = (KChartRegister) top();
		click(form.findViewById(R.id.btn_agree));
		pick(form, R.id.btn_location, R.id.list_location, 0);
		pick(form, R.id.btn_age, R.id.list_age, 0);
		type(form, R.id.edit_nickname, "べつのひと");
		// This email belongs to the demo account that the other tests log in with, so registration
		// is refused for the email.
		type(form, R.id.edit_mail_address, "demo@example.com");
		type(form, R.id.edit_mail_address_ok, "demo@example.com");
		type(form, R.id.edit_password, "zzz999");
		assertEquals(main.getString(R.string.PERSONAL_EMAIL_EXISTS_ERROR), message(registerAnswer()));

		// A fresh email with a nickname that another account already holds is refused for the
		// nickname.
		type(form, R.id.edit_nickname, "はなこ");
		type(form, R.id.edit_mail_address, "other@example.com");
		type(form, R.id.edit_mail_address_ok, "other@example.com");
		assertEquals(main.getString(R.string.PERSONAL_NICK_EXISTS_ERROR), message(registerAnswer()));
	}

	// ---- forgotten password

	@Test
	public void passwordLoggedOutStepsBackToTheLoginDialog() {
		launch();
		// When logged out, the password entry does not open its screen; it shows the login dialog
		// over home.
		openMenu("password");
		assertTrue(top() instanceof KChartHome);
		assertTrue(latestDialog() instanceof LoginDialog);
		assertTrue(latestDialog().isShowing());
	}

	@Test
	public void passwordLoggedInSendsAResetAndTheOldPasswordStops() throws Exception {
		storeSession("demo", "demokey0001");
		launch();
		click(top().findViewById(R.id.btn_lost_password));
		assertTrue(top() instanceof KChartPassword);
		click(top().findViewById(R.id.btn_send));
		// The reset notice's button leads back home.
		assertEquals("HOME", ((TextView) dialogSaying("登録されたメールアドレス宛にパスワードを送信しました。").findViewById(R.id.btn_ok)).getText().toString());
		RequestParams params = new RequestParams();
		params.put("email", "demo@example.com");
		params.put("password", "abc123");
		// The old password no longer logs in; this is read straight from the server's success
		// field.
		assertEquals("false", KChartAPIClient.getSuccess(post("/api/v1/accounts/login", params)));
	}

	// ---- MyPage, personal data, resign, campaigns

	@Test
	public void myPageShowsTheAccountAndItsRowsOpenTheRanking() {
		storeSession("demo", "demokey0001");
		launch();
		// voted in every category today: no rows; the next load (on coming back) has them all again
		ExpandableListView home = (ExpandableListView) top().findViewById(R.id.list_ranking);
		// Collects the first profile of each of the four home groups, so that one vote covers
		// every category.
		StringBuilder ids = new StringBuilder();
		for (int g = 0; g < 4; g++) {
			ids.append(((RankItem) home.getExpandableListAdapter().getChild(g, 0)).getFields().getProfile()).append(',');
		}
		RequestParams vote = new RequestParams();
		vote.put("itemIds", ids.toString());
		// Posted straight to the server, without going through the vote screen.
		post("/api/vote", vote);
		KChartMypage page = openMyPage();
		assertEquals(View.GONE, page.findViewById(R.id.layout_vote_list_container).getVisibility());
		// After the reset and the round trip to the personal form, MyPage reloads and lists every
		// category again.
		KChartServer.reset();
		click(page.findViewById(R.id.btn_personal));
		click(top().findViewById(R.id.btn_back));
		LinearLayout rows = (LinearLayout) page.findViewById(R.id.layout_vote_container);
		waitFor(() -> rows.getChildCount() == 4);
		waitIdle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_vote_list_container).getVisibility());
		assertEquals("デモユーザー", text(page, R.id.txt_nickname));
		assertEquals("0", text(page, R.id.txt_point));
		assertEquals("0", text(page, R.id.txt_vote_total));
		assertEquals("0", text(page, R.id.txt_today_vote_count));
		assertEquals("4", text(page, R.id.txt_category_count));
		assertEquals(4, rows.getChildCount());
		// The second row's category title is kept so it can be found on the ranking screen that
		// the row opens.
		String category = text(rows.getChildAt(1), R.id.txt_category);

		click(rows.getChildAt(1));
		waitIdle();
		assertTrue(top() instanceof KChartRanking);
		assertTrue(texts(top()).contains(category));
	}

	@Test
	public void myPageWithARefusedSessionClearsItAndAsksToLogIn() {
		storeSession("demo", "demokey0001");
		launch();
		// The refused key is stored after launch, so the bar button still tries MyPage. The
		// refusal then logs the user out and brings up the login dialog over home.
		UserManager.setSessionKey("expired");
		click(main.btn_login);
		waitFor(() -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
		assertFalse(UserManager.isLoggedIn());
		assertTrue(top() instanceof KChartHome);
	}

	@Test
	public void personalChecksInOrderFlagsTakenValuesAndSaves() throws Exception {
		storeSession("demo", "demokey0001");
		launch();
		click(openMyPage().findViewById(R.id.btn_personal));
		KChartPersonal form = (KChartPersonal) top();
		// The form opens with the demo account's stored values.
		assertEquals("デモユーザー", text(form, R.id.edit_nickname));
		assertEquals("demo@example.com", text(form, R.id.txt_my_mail_address));
		assertEquals("女性", text(form, R.id.txt_sex));
		assertEquals("20代", text(form, R.id.txt_age_group));
		assertEquals("東京都", text(form, R.id.txt_selected));

		// Errors come one at a time: a short nickname, a new email without its confirmation, a
		// short password, then a nickname and an email already held by another account.
		type(form, R.id.edit_nickname, "ab");
		assertEquals(main.getString(R.string.PERSONAL_NICK_ERROR), submitPersonal(form));
		type(form, R.id.edit_nickname, "デモ改");
		type(form, R.id.edit_mail_address, "demo2@example.com");
		assertEquals(main.getString(R.string.PERSONAL_EMAIL_ERROR), submitPersonal(form));
		type(form, R.id.edit_mail_address, "");
		type(form, R.id.edit_password, "abc");
		assertEquals(main.getString(R.string.PERSONAL_PASSWORD_ERROR), submitPersonal(form));
		type(form, R.id.edit_password, "");
		type(form, R.id.edit_nickname, "はなこ");
		assertEquals(main.getString(R.string.PERSONAL_NICK_EXISTS_ERROR), submitPersonal(form));
		type(form, R.id.edit_nickname, "デモ改");
		type(form, R.id.edit_mail_address, "hanako@example.com");
		type(form, R.id.edit_mail_address_ok, "hanako@example.com");
		assertEquals(main.getString(R.string.PERSONAL_EMAIL_EXISTS_ERROR), submitPersonal(form));

		type(form, R.id.edit_mail_address, "");
		type(form, R.id.edit_mail_address_ok, "");
		// After the submit run inside failsOffline, the next submit saves. submitPersonal leaves
		// its saved message open, and the following ok closes it.
		failsOffline(() -> click(form.findViewById(R.id.btn_submit)));
		assertEquals(main.getString(R.string.PERSONAL_MODIFIED_ERROR), submitPersonal(form));
		ok(latestDialog());
		waitIdle();
		assertTrue(top() instanceof KChartMypage);
		assertEquals("デモ改", text(top(), R.id.txt_nickname));
		// The server holds the new nickname as well.
		assertEquals("デモ改", new JSONObject(get("/api/v1/accounts/user")).getString("nickname"));
	}

	/** An account that the server holds with no age group still opens MyPage and its personal form. */
	@Test
	public void myPageAndPersonalOpenForAnAccountWithNoAgeGroup() throws Exception {
		RequestParams params = new RequestParams();
		params.put("email", "noage@example.com");
		params.put("nickname", "ねんれい");
		params.put("password", "abc123");
		// Registered directly through the API without an age group or area, then logged in to
		// obtain a session key.
		post("/api/v1/accounts/register", params);
		JSONObject login = new JSONObject(post("/api/v1/accounts/login", params));
		storeSession(login.getString("username"), login.getString("api_key"));
		launch();
		click(openMyPage().findViewById(R.id.btn_personal));
		assertEquals("ねんれい", text(top(), R.id.edit_nickname));
		// The missing age group is shown as empty text.
		assertEquals("", text(top(), R.id.txt_age_group));
	}

	@Test
	public void resignConfirmsUnregistersAndTheAccountCanNoLongerLogIn() {
		storeSession("demo", "demokey0001");
		launch();
		click(openMyPage().findViewById(R.id.btn_personal));
		click(top().findViewById(R.id.btn_resign));
		// The resign screen greets the user by the stored nickname.
		assertEquals("ようこそ、デモユーザーさん", text(top(), R.id.header_nickname));
		// A confirmed resign inside failsOffline leaves the user logged in.
		failsOffline(() -> {
			click(top().findViewById(R.id.btn_submit));
			ok(dialogSaying("本当に退会しますか？"));
		});
		assertTrue(UserManager.isLoggedIn());
		click(top().findViewById(R.id.btn_submit));
		ok(dialogSaying("本当に退会しますか？"));
		// Online, the notice appears after the session has been cleared.
		Dialog notice = dialogSaying("退会手続き完了のお知らせを、登録されていたメールアドレス宛に送信しました。");
		assertFalse(UserManager.isLoggedIn());
		ok(notice);
		assertTrue(top() instanceof KChartHome);
		// The removed account's credentials now get the generic login failure.
		assertEquals("正常に完了できません。\n再度試してください。", loginFromBar("demo@example.com", "abc123"));
	}

	@Test
	public void campaignListShowsTheBuiltEntriesUnderTheOrderSelector() {
		storeSession("demo", "demokey0001");
		launch();
		KChartMypage page = openMyPage();
		failsOffline(() -> click(page.findViewById(R.id.btn_campaign)));
		// The failed attempt's dialog is kept, so the wait below proceeds only after main.dlg has
		// changed and the second open starts from a new dialog.
		Object failed = main.dlg;
		click(top().findViewById(R.id.btn_back));
		waitFor(() -> main.dlg != failed);
		waitIdle();
		click(page.findViewById(R.id.btn_campaign));
		assertTrue(top() instanceof KChartCampList);
		ListView list = (ListView) top().findViewById(R.id.list_camp);
		waitFor(() -> list.getAdapter() != null);
		waitIdle();
		// Three entries, not counting header and footer views.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		String shown = texts(list);
		// The header shows the subtitle and the order selector, and each entry shows its points
		// and title.
		assertTrue(shown, shown.startsWith(main.getString(R.string.CAMPLIST_SUBTITLE1) + "\n並び順\n＞\n新着順\n"));
		assertTrue(shown, shown.endsWith("[0pt]\ntitle\n[0pt]\ntitle\n[0pt]\ntitle\n"));
	}

	// ---- helpers

	/** Stores a session as LoginDialog does, before the app starts. */
	private static void storeSession(String user, String key) {
		// The context is set first because the app has not launched yet to set it.
		UserManager.mContext = RuntimeEnvironment.getApplication();
		UserManager.setUserName(user);
		UserManager.setSessionKey(key);
		UserManager.setUserNickname("デモユーザー");
	}

	/** Ticks the radio of a home ranking row; returns its item. */
	private RankItem pickOnHome(int group, int child) {
		ExpandableListView list = (ExpandableListView) top().findViewById(R.id.list_ranking);
		list.expandGroup(group);
		// The flat position counts group headers and expanded children; for example, with group 0
		// first, child 1 of group 0 is flat position 2.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.setSelection(flat);
		// Child views are indexed from the first visible position; waitFor retries until the row
		// has been laid out.
		View row = waitFor(() -> list.getChildAt(flat - list.getFirstVisiblePosition()));
		click(row.findViewById(R.id.chk_item));
		return (RankItem) list.getExpandableListAdapter().getChild(group, child);
	}

	private View voteRow(ListView list, String title) {
		// Matches on the row's txt_content text and retries until a row with that text is on
		// screen.
		return waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView content = (TextView) list.getChildAt(i).findViewById(R.id.txt_content);
				if (content != null && title.equals(content.getText().toString())) {
					return list.getChildAt(i);
				}
			}
			return null;
		});
	}

	private int rankingVotes(int category, int id) throws Exception {
		// Only the first page of the category ranking is searched.
		JSONArray objects = new JSONObject(get("/api/v1/ranking/?category=" + category)).getJSONArray("objects");
		for (int i = 0; i < objects.length(); i++) {
			if (objects.getJSONObject(i).getInt("id") == id) {
				return objects.getJSONObject(i).getInt("vote_count");
			}
		}
		throw new AssertionError("profile " + id + " not in the first ranking page");
	}

	private int voteGraph(int id) throws Exception {
		return new JSONObject(get("/api/v1/profile/" + id + "/")).getJSONObject("vote_graph_data").getInt("hourly_total");
	}

	private void openMenu(String navi) {
		ListView menu = (ListView) main.findViewById(R.id.list_navi);
		// Matches on the Navi's navi key rather than the label shown, and clicks by position.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (navi.equals(((Navi) menu.getAdapter().getItem(i)).getNavi())) {
				menu.performItemClick(null, i, i);
				waitIdle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + navi);
	}

	private KChartMypage openMyPage() {
		click(main.btn_login);
		KChartMypage page = (KChartMypage) top();
		// Waits until the nickname has been filled in, which shows that the MyPage data has
		// arrived.
		waitFor(() -> ((TextView) page.findViewById(R.id.txt_nickname)).length() > 0);
		waitIdle();
		return page;
	}

	/** Opens the login dialog from the bottom bar, submits and returns the message that follows. */
	private String loginFromBar(String email, String password) {
		click(main.btn_login);
		Dialog login = latestDialog();
		assertTrue(login instanceof LoginDialog);
		((EditText) login.findViewById(R.id.edit_login_id)).setText(email);
		((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
		click(login.findViewById(R.id.btn_submit));
		// The answer is a CustomDialog, so the LoginDialog that is still open is not mistaken for
		// it.
		Dialog answer = waitFor(() -> latestDialog() instanceof CustomDialog && latestDialog().isShowing() ? latestDialog() : null);
		String text = message(answer);
		ok(answer);
		waitIdle();
		return text;
	}

	private String submitRegister() {
		// The error dialog must already be the latest dialog right after the tap; registerAnswer
		// waits for a new one instead.
		click(top().findViewById(R.id.btn_submit));
		Dialog error = latestDialog();
		String text = message(error);
		ok(error);
		return text;
	}

	private Dialog registerAnswer() {
		// The dialog from before the tap is kept so that an older dialog still showing is not
		// taken as the answer.
		Dialog before = latestDialog();
		click(top().findViewById(R.id.btn_submit));
		return waitFor(() -> latestDialog() != before && latestDialog() instanceof CustomDialog && latestDialog().isShowing() ? latestDialog() : null);
	}

	private String submitPersonal(KChartPersonal form) {
		Dialog before = latestDialog();
		click(form.findViewById(R.id.btn_submit));
		Dialog answer = waitFor(() -> latestDialog() != before && latestDialog() instanceof CustomDialog && latestDialog().isShowing() ? latestDialog() : null);
		String text = message(answer);
		// The saved message is left open so the caller can continue from it.
		if (!text.equals(main.getString(R.string.PERSONAL_MODIFIED_ERROR))) {
			ok(answer);
		}
		return text;
	}

	/** Opens a register picker, taps the row at the position and waits for the form again. */
	private void pick(View form, int button, int list, int position) {
		click(form.findViewById(button));
		ListView rows = (ListView) top().findViewById(list);
		rows.performItemClick(null, position, position);
		waitIdle();
		// Picking closes the list and brings the same register form back on top.
		assertTrue(top() == form);
	}

	private Dialog dialogSaying(String text) {
		// Waits for a showing CustomDialog whose message is exactly this text.
		return waitFor(() -> latestDialog() instanceof CustomDialog && latestDialog().isShowing() && text.equals(message(latestDialog())) ? latestDialog() : null);
	}

	private void ok(Dialog dialog) {
		click(dialog.findViewById(R.id.btn_ok));
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
	}

	private static void type(View form, int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
