/*
 * Drives the information screens through the running app and checks them against the test server's
 * stored data. Most tests open a screen through the menu drawer or a button, check its text and
 * return with the screen's back button. Some tests first change the server's stored lists by
 * reflection, or make it fail, before they act. Every action is followed by waitIdle so that
 * posted work finishes before the next check.
 */
package com.quavivel.kchartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivel.kchartapp.server.KChartServer;
import com.quavivel.kchartapp.ui.LinkEnabledTextView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The information screens: news, about, rules, privacy, Q&A and the contact form, from the app's start. */
public class InfoTest extends AppTestBase {
	/**
	 * Positions in the menu drawer list that menu() taps; for example, position 7 opens the rule
	 * screen.
	 */
	private static final int MENU_NEWS = 1, MENU_ABOUT = 3, MENU_REGISTER = 4, MENU_RULE = 7, MENU_PRIVACY = 8, MENU_QNA = 9;

	@Before
	public void start() {
		// The rules are accepted before launch so that the first-start rule dialog does not cover
		// the home screen.
		acceptRules();
		launch();
	}

	@Test
	public void homeNewsRowOpensItsDetail() throws Exception {
		click(top().findViewById(R.id.layout_news1));

		assertTrue(top() instanceof KChartNewsDetail);
		assertEquals("「星の約束」最終回の視聴率が番組最高を記録", text(R.id.news_title));
		// The expected date is the day before today in Tokyo time, so the check holds on whatever
		// day the test runs.
		assertEquals(LocalDate.now(ZoneId.of("Asia/Tokyo")).minusDays(1) + " 10:00:00", text(R.id.news_date));
		assertEquals("最終回が番組最高の視聴率を記録しました。", text(R.id.txt_content));
		assertEquals(View.VISIBLE, top().findViewById(R.id.news_thum).getVisibility());

		back();
		assertTrue(top() instanceof KChartHome);

		// with two news items left on the server, refresh shows two rows and hides the third
		List<?> items = stored("items");
		// The stored items are private server objects, so their kind is read by reflection.
		Field kind = items.get(0).getClass().getDeclaredField("kind");
		kind.setAccessible(true);
		// The loop walks from the end so that a removal never shifts an index it has yet to visit.
		// It keeps the last two news items it meets and removes every earlier one. For example,
		// with news at indexes 0 to 4, indexes 4 and 3 stay and indexes 2, 1 and 0 go.
		for (int i = items.size() - 1, kept = 0; i >= 0; i--) {
			if ("news".equals(kind.get(items.get(i))) && ++kept > 2) items.remove(i);
		}
		// Only a refresh fetches the trimmed data; until then the home screen keeps the rows it
		// already shows.
		click(main.findViewById(R.id.btn_refresh));
		waitIdle();
		assertEquals(View.VISIBLE, top().findViewById(R.id.layout_news2).getVisibility());
		assertEquals(View.GONE, top().findViewById(R.id.layout_news3).getVisibility());
	}

	@Test
	public void newsListPagesWithMoreAndItsRowsOpenTheDetail() {
		click(top().findViewById(R.id.home_news_more));
		waitIdle();
		assertTrue(top() instanceof KChartNews);
		back();

		menu(MENU_NEWS);
		AdapterView<?> list = (AdapterView<?>) top().findViewById(R.id.list_news);
		// The count is two more than the news shown: 20 rows on the first page and 24 after
		// "more". The button is then hidden because nothing is left to load.
		assertEquals(20 + 2, list.getCount());
		click(top().findViewById(R.id.btn_more));
		waitIdle();
		assertEquals(24 + 2, list.getCount());
		assertEquals(View.GONE, top().findViewById(R.id.btn_more).getVisibility());

		// Row 0 is not a news row, so tapping it leaves the list screen open.
		tapRow(list, 0);
		assertTrue(top() instanceof KChartNews);
		// Row 24 is the last of the 24 news rows; it holds item No.1, which has no thumbnail.
		tapRow(list, 24);
		assertTrue(top() instanceof KChartNewsDetail);
		assertEquals("お知らせ No.1", text(R.id.news_title));
		assertEquals("お知らせの本文です。(1)", text(R.id.txt_content));
		assertEquals(View.GONE, top().findViewById(R.id.news_thum).getVisibility());

		back();
		assertTrue(top() instanceof KChartNews);
	}

	@Test
	public void newsThatFailsToLoadShowsTheNetworkError() {
		// The news endpoint is made to return an answer that does not parse; after that error is
		// closed, the same menu entry is run through failsOffline.
		KChartServer.garble("/api/v1/news");
		menu(MENU_NEWS);
		closeNetworkError();
		failsOffline(() -> menu(MENU_NEWS));
	}

	@Test
	public void aboutShowsItsListAndCompanyAndOpensContactRulesPrivacy() {
		click(top().findViewById(R.id.btn_about));
		waitIdle();
		assertTrue(top() instanceof KChartAbout);
		back();
		// The about screen is reached a second time from the register screen, so two backs are
		// needed: one to the register screen and one to home.
		menu(MENU_REGISTER);
		click(top().findViewById(R.id.btn_about));
		waitIdle();
		assertTrue(top() instanceof KChartAbout);
		back();
		back();

		menu(MENU_ABOUT);
		View about = top();
		AdapterView<?> list = (AdapterView<?>) about.findViewById(R.id.list_about);
		// Tapping row 1 shows its text under its title, which the texts check then finds.
		tapRow(list, 1);
		String shown = texts(about);
		assertTrue(shown, shown.contains("このアプリについて\nドラマ・アーティスト・俳優・女優の人気ランキングアプリです。\nランキングについて\n"));
		assertEquals("アプリについて", text(R.id.header_black));
		assertEquals("このアプリは投票で決まる人気ランキングアプリです。", text(R.id.about_content));
		assertEquals("株式会社サンプル", text(R.id.txt_company_title1));
		assertEquals("サンプルビル5階", text(R.id.txt_company_address2));
		assertEquals("Published : 100 days ago", text(R.id.txt_published));

		click(about.findViewById(R.id.btn_contact));
		assertTrue(top() instanceof KChartContact);
		back();
		click(about.findViewById(R.id.btn_rule));
		assertTrue(top() instanceof KChartRule);
		back();
		click(about.findViewById(R.id.btn_privacy));
		assertTrue(top() instanceof KChartPrivacy);
		back();
		// The check is on identity: coming back from each sub-screen returns to the same about
		// view, not a rebuilt one.
		assertTrue(top() == about);
	}

	@Test
	public void rulesAndPrivacyShowTheirText() {
		menu(MENU_RULE);
		assertTrue(top() instanceof KChartRule);
		assertTrue(texts(top()).contains(main.getString(R.string.RULE_CONTENT)));
		back();
		assertTrue(top() instanceof KChartHome);

		menu(MENU_REGISTER);
		click(top().findViewById(R.id.btn_rule));
		assertTrue(top() instanceof KChartRule);
		back();
		assertTrue(top() instanceof KChartRegister);
		back();

		menu(MENU_PRIVACY);
		assertTrue(top() instanceof KChartPrivacy);
		assertTrue(texts(top()).contains("個人情報"));
		back();
		assertTrue(top() instanceof KChartHome);
	}

	@Test
	public void qnaAnswersExpandAndTheirLinksOpenAbout() {
		failsOffline(() -> menu(MENU_QNA));
		back();
		menu(MENU_QNA);
		AdapterView<?> list = (AdapterView<?>) top().findViewById(R.id.list_qna);
		// Four questions plus two other rows. Groups are tapped from the bottom up, so each answer
		// row appears below its question and never shifts a question not yet tapped.
		assertEquals(4 + 2, list.getCount());
		for (int g = 4; g >= 1; g--) {
			tapRow(list, g);
		}
		String shown = texts(top());
		assertTrue(shown, shown.contains("投票は一日に何回できますか？\nA\nカテゴリーごとに一日一回投票できます。\n"));

		ClickableSpan link = null;
		LinkEnabledTextView answer = null;
		// Once every question is open, each is followed by its answer, so answers sit at rows 2,
		// 4, 6 and 8. The search stops at the first answer whose text carries a clickable span.
		for (int row = 2; row <= 8 && link == null; row += 2) {
			// A fresh row is built with no view to reuse, so the span is read from text that was
			// just bound.
			answer = (LinkEnabledTextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txt_a);
			ClickableSpan[] spans = ((Spanned) answer.getText()).getSpans(0, answer.length(), ClickableSpan.class);
			link = spans.length > 0 ? spans[0] : null;
		}
		assertTrue("no answer holds a link", link != null);
		assertTrue(answer.getMovementMethod() instanceof LinkMovementMethod);
		// The span is clicked directly; the assertion above confirms the view would pass taps on
		// to it.
		link.onClick(answer);
		waitIdle();
		assertTrue(top() instanceof KChartAbout);
		assertEquals("アプリについて", text(R.id.header_black));
	}

	@Test
	public void contactFormPostsAndTheServerKeepsTheMessage() throws Exception {
		menu(MENU_QNA);
		click(top().findViewById(R.id.btn_contact));
		assertTrue(top() instanceof KChartContact);
		fill("taro@example.com", "taro@example.com", "たろう");
		pickType(1);
		assertEquals("技術に関する問い合わせ", text(R.id.txt_contact_type));
		((EditText) top().findViewById(R.id.edit_content)).setText("アプリが落ちます。");
		// The offline attempt must leave the form open with its input, so the real submit below
		// can reuse it.
		failsOffline(() -> click(top().findViewById(R.id.btn_submit)));
		assertTrue(top() instanceof KChartContact);

		click(top().findViewById(R.id.btn_submit));
		waitIdle();
		assertEquals("お問い合わせを受け付けました。", dialogText(R.id.tv_message));
		assertEquals("HOME", dialogText(R.id.btn_ok));
		List<?> stored = stored("contacts");
		assertEquals(1, stored.size());
		// The message is matched by the JSON fields in its string form, so the check does not
		// depend on how the fields are ordered.
		String message = stored.get(0).toString();
		assertTrue(message, message.contains("\"email\":\"taro@example.com\"") && message.contains("\"name\":\"たろう\"")
				&& message.contains("\"contact_type\":\"技術に関する問い合わせ\"") && message.contains("\"content\":\"アプリが落ちます。\""));

		// The dialog's button, labelled HOME, returns to the home screen rather than to the form.
		click(latestDialog().findViewById(R.id.btn_ok));
		assertTrue(top() instanceof KChartHome);
	}

	@Test
	public void contactFormChecksEachFieldInOrder() throws Exception {
		menu(MENU_ABOUT);
		click(top().findViewById(R.id.btn_contact));

		// The checks run in a fixed order, and each fill clears only the earlier error. First the
		// two addresses differ, then the nickname is empty, then no type is picked, and then the
		// content is still empty after a type is chosen.
		fill("taro@example.com", "jiro@example.com", "");
		assertSubmitRefused(R.string.CONTACT_SUBMIT_ERROR_1);
		fill("taro@example.com", "taro@example.com", "");
		assertSubmitRefused(R.string.CONTACT_SUBMIT_ERROR_2);
		fill("taro@example.com", "taro@example.com", "たろう");
		assertSubmitRefused(R.string.CONTACT_SUBMIT_ERROR_NO_SELECTION);
		pickType(0);
		assertSubmitRefused(R.string.CONTACT_SUBMIT_ERROR_3);
		assertTrue(top() instanceof KChartContact);
		// The explicit type argument is needed here because a generic result used directly in a
		// method call has no target type to infer from.
		assertEquals(0, InfoTest.<List<?>>stored("contacts").size());
	}

	private void assertSubmitRefused(int message) {
		// Each refusal dialog is closed at the end, so the next submit starts with no dialog open.
		click(top().findViewById(R.id.btn_submit));
		assertEquals(main.getString(message), dialogText(R.id.tv_message));
		assertEquals("閉じる", dialogText(R.id.btn_ok));
		click(latestDialog().findViewById(R.id.btn_ok));
	}

	private void fill(String mail, String mailAgain, String nickname) {
		((EditText) top().findViewById(R.id.edit_mail_address)).setText(mail);
		((EditText) top().findViewById(R.id.edit_mail_address_ok)).setText(mailAgain);
		((EditText) top().findViewById(R.id.edit_nickname)).setText(nickname);
	}

	/** Opens the type picker from the form and taps a type; the picker returns to the form. */
	private void pickType(int position) {
		click(top().findViewById(R.id.btn_contact_type));
		assertTrue(top() instanceof KChartContactType);
		tapRow((AdapterView<?>) top().findViewById(R.id.list_contact_type), position);
		waitIdle();
		assertTrue(top() instanceof KChartContact);
	}

	/** Opens the menu drawer and taps an entry. */
	private void menu(int position) {
		// The drawer button and its list belong to the main activity, not to the screen on top.
		click(main.findViewById(R.id.btn_menu));
		tapRow((AdapterView<?>) main.findViewById(R.id.list_navi), position);
		waitIdle();
	}

	private void tapRow(AdapterView<?> list, int position) {
		// The row passed to performItemClick is built fresh from the adapter, so it is never taken
		// from a visible child of the list.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		waitIdle();
	}

	private void back() {
		// Back goes through the screen's own back button, not the system back key.
		click(top().findViewById(R.id.btn_back));
		waitIdle();
	}

	private String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	private String dialogText(int id) {
		return ((TextView) latestDialog().findViewById(id)).getText().toString();
	}
}
