/*
 * Tests browsing from the home screen. Each test launches the app against the replacement server,
 * drives screens with clicks and item clicks, and compares what is shown with the same data
 * fetched from the server through server(). The tall screen qualifier lays out more rows at once,
 * which matters because row() searches only the rows that are laid out. List counts subtract 2
 * because each list has one row above its data rows and one footer row below them. Screen
 * positions come from top(), and every step that makes a request is followed by waitIdle so its
 * answer is applied before the checks.
 */
package com.quavivel.kchartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.beans.Point;
import com.quavivel.kchartapp.server.KChartServer;
import com.quavivel.kchartapp.ui.WebViewActivity;
import com.quavivel.kchartapp.util.UserManager;
import com.quavivel.kchartapp.widget.GraphView;
import com.quavivel.kchartapp.widget.KChartRelativePaper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Browsing from the home screen: category ranking, search, profile with its photos, movies, goods,
 * links and graphs, and the favourite pick.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseTest extends AppTestBase {

	@Test
	public void categoryRankingNumbersRowsAppendsMoreAndGoesBack() throws Exception {
		acceptRules();
		// logged in, for the MyPage entry at the end
		UserManager.mContext = RuntimeEnvironment.getApplication();
		UserManager.setSessionKey("demokey0001");
		UserManager.setUserName("demo");
		UserManager.setUserNickname("デモユーザー");
		launch();
		ListView drawer = (ListView) main.findViewById(R.id.slide_ranking).findViewById(R.id.list_ranking);
		// Drawer position 3 opens the category that the server serves as category=2, shown below
		// with the heading 女優.
		drawer.performItemClick(null, 3, 3);
		waitIdle();
		ListView list = (ListView) top().findViewById(R.id.list_ranking);
		JSONObject page1 = server("/api/v1/ranking/?category=2");
		// 20 is the first page, with the header and footer rows taken out of the adapter count.
		assertEquals(20, list.getAdapter().getCount() - 2);
		String shown = texts(list);
		// The top row shows no rank text, while later rows show their rank before the title: title
		// 0, then "2", then title 1, then "3".
		assertTrue(shown, shown.startsWith("投票数で決まる人気ランキングです。\n女優\n" + title(page1, 0) + "\n2\n" + title(page1, 1) + "\n3\n"));
		// The more area shows because the category has more rows than the first page holds.
		assertEquals(View.VISIBLE, list.findViewById(R.id.more_area).getVisibility());
		// the text above the rows and the buttons below them open nothing
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The footer's view is built through the adapter, because that row may not be laid out.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
		waitIdle();
		// Neither click pushed a screen, so the ranking is still on top.
		assertTrue(top() instanceof KChartRanking);

		click(list.findViewById(R.id.btn_more));
		waitIdle();
		// meta.next is the path of the second page. It is fetched the same way so the test knows
		// what that page holds.
		JSONObject page2 = server(page1.getJSONObject("meta").getString("next"));
		// After More, the row count equals total_count, so both pages are merged into one list.
		assertEquals(page1.getJSONObject("meta").getInt("total_count"), list.getAdapter().getCount() - 2);
		// Numbering continues across pages: the first title of page 2 follows rank 21.
		assertTrue(texts(list).contains("21\n" + title(page2, 0) + "\n"));
		// No further page is left, so the more area is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.more_area).getVisibility());

		click(top().findViewById(R.id.btn_back));
		waitIdle();
		assertTrue(top() instanceof KChartHome);

		// the home "more" row of a category opens the same screen
		ExpandableListView home = (ExpandableListView) top().findViewById(R.id.list_ranking);
		// Group 0 is expanded to lay out the ドラマランキング row. Its More button opens category 3, as
		// the check below shows.
		home.expandGroup(0);
		waitIdle();
		click(row(home, "ドラマランキング").findViewById(R.id.btn_more));
		waitIdle();
		assertTrue(top() instanceof KChartRanking);
		assertTrue(texts(top()).contains("ドラマ\n" + title(server("/api/v1/ranking/?category=3"), 0) + "\n2\n"));

		// and so does a category row of MyPage
		click(main.btn_login);
		waitIdle();
		assertTrue(top() instanceof KChartMypage);
		// Child 3 of the vote container is the 女優 row, as the next assertion confirms.
		View row = ((ViewGroup) top().findViewById(R.id.layout_vote_container)).getChildAt(3);
		assertEquals("女優", text(row, R.id.txt_category));
		click(row);
		waitIdle();
		assertTrue(top() instanceof KChartRanking);
		assertTrue(texts(top()).contains("女優\n" + title(page1, 0) + "\n2\n"));

		// recreated from its saved state, the screen's refresh reloads the same category
		Bundle state = new Bundle();
		// Saving main's state and building a new KChartMain from it simulates a recreation. The
		// refresh must then reload category 2 from the restored state.
		main.onSaveInstanceState(state);
		main = Robolectric.buildActivity(KChartMain.class, main.getIntent()).setup(state).get();
		waitIdle();
		click(main.findViewById(R.id.btn_refresh));
		waitIdle();
		assertTrue(texts(top()).contains("女優\n" + title(page1, 0) + "\n2\n"));
	}

	@Test
	public void searchGroupsByCategoryWithServerRanksAndMergesMore() throws Exception {
		acceptRules();
		launch();
		EditText box = (EditText) top().findViewById(R.id.edit_search);
		// Blank text in the home box sends nothing, so home stays on top with no wait.
		box.setText("  ");
		click(top().findViewById(R.id.btn_search));
		assertTrue(top() instanceof KChartHome);

		box.setText("星");
		click(top().findViewById(R.id.btn_search));
		waitIdle();
		// %E6%98%9F is 星 percent-encoded as UTF-8, the same query the box sends.
		JSONObject found = server("/api/v1/ranking/?q=%E6%98%9F").getJSONObject("search_results");
		StringBuilder want = new StringBuilder();
		// The expected order of the category groups. Each heading is followed by its rows as rank,
		// then title, in server order.
		for (String category : new String[] {"ドラマ", "アーティスト", "俳優", "女優"}) {
			want.append(category).append('\n');
			JSONArray rows = found.getJSONArray(category);
			for (int i = 0; i < rows.length(); i++) {
				want.append(rows.getJSONObject(i).getInt("rank")).append('\n').append(rows.getJSONObject(i).getString("title")).append('\n');
			}
		}
		ListView list = (ListView) top().findViewById(R.id.list_ranking);
		assertTrue(texts(list), texts(list).contains(want));
		// picking a search row stores the rank it shows, not its place in the list
		JSONObject last = found.getJSONArray("女優").getJSONObject(found.getJSONArray("女優").length() - 1);
		click(row(list, last.getString("title")).findViewById(R.id.chk_item));
		// The -1 default makes a missing write fail this check.
		assertEquals(last.getInt("rank"), main.getSharedPreferences("category", 0).getInt("2:selectrank", -1));

		// the ranking screen's own box searches blank text too: " " matches every name with a space
		((EditText) list.findViewById(R.id.layout_search).findViewById(R.id.edit_search)).setText(" ");
		click(list.findViewById(R.id.layout_search).findViewById(R.id.btn_search));
		waitIdle();
		// "+" is the encoded single space that the ranking box sends.
		JSONObject meta = server("/api/v1/ranking/?q=+").getJSONObject("meta");
		assertEquals(20, list.getAdapter().getCount() - 2);
		click(list.findViewById(R.id.btn_more));
		waitIdle();
		assertEquals(meta.getInt("total_count"), list.getAdapter().getCount() - 2);
		String shown = texts(list);
		// The 女優 heading appears exactly once, and only after every occurrence of 星野 翔太. So the
		// second page's rows were merged into the existing groups and no heading was repeated.
		assertTrue(shown, shown.indexOf("女優") > shown.lastIndexOf("星野 翔太") && shown.indexOf("女優") == shown.lastIndexOf("女優"));
	}

	@Test
	public void rankingThatFailedToLoadSearchesFromItsEmptyView() throws Exception {
		acceptRules();
		launch();
		// With ranking answers garbled, the ranking screen opens on its empty view. reset restores
		// the answers before searching from that view.
		KChartServer.garble("/api/v1/ranking");
		((ListView) main.findViewById(R.id.slide_ranking).findViewById(R.id.list_ranking)).performItemClick(null, 3, 3);
		waitIdle();
		KChartServer.reset();
		((EditText) top().findViewById(R.id.edit_search)).setText("星");
		click(top().findViewById(R.id.btn_search));
		waitIdle();
		assertTrue(texts(top()).contains("星野 翔太"));
	}

	@Test
	public void profileShowsHeaderSectionsFooterAndSearches() throws Exception {
		// Group 1, child 4 is the artist 流れ星. Its data is served as /api/v1/profile/7/ in later
		// tests.
		KChartProfile profile = openHomeRow(1, 4);
		String shown = texts(profile);
		// texts walks the screen in layout order, so the start covers the header and section
		// titles and the end covers the footer.
		assertTrue(shown, shown.startsWith("戻る\nプロフィール\nアーティスト\n流れ星\nながれぼし\n写真一覧\n写真を編集\n二人組のポップユニット。\n"
				+ "経歴\nメンバー情報\nシングル情報\nアルバム情報\nその他の情報\nランキング推移\n"));
		assertTrue(shown, shown.endsWith("動画\nグッズ\nリンク\n現在の順位\n5\n流れ星\n投票する\n検索\nスターを登録する\n"));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.photo3).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.photo4).getVisibility());
		ExpandableListView list = (ExpandableListView) profile.findViewById(R.id.list_profile);
		list.expandGroup(0);
		list.expandGroup(1);
		waitIdle();
		assertTrue(texts(list).contains("経歴\n生年月日\n出身地\n身長\n血液型\nジャンル\nJ-POP\nレーベル\nスターレコード\n事務所\nほしぞら音楽事務所\n"
				+ "メンバー情報\nボーカル：ヒカル／ギター：ソラ\n"));

		((EditText) profile.findViewById(R.id.edit_search)).setText("流れ");
		click(profile.findViewById(R.id.btn_search));
		waitIdle();
		assertTrue(top() instanceof KChartRanking);
		assertTrue(texts(top()), texts(top()).contains("アーティスト\n") && texts(top()).contains("\n流れ星\n"));
	}

	@Test
	public void photosOpenAtTheTappedPhotoFromStripAndGrid() throws Exception {
		KChartProfile profile = openHomeRow(0, 1);
		JSONArray photos = server("/api/v1/profile/1/").getJSONArray("photos");
		// Strip slots are numbered from 1 and intent positions from 0, so photo2 opens position 1.
		click(profile.findViewById(R.id.photo2));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(KChartProfilePhoto.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("position", -1));
		// viaParcel delivers the extras unmarshalled, as a real start would.
		Activity strip = Robolectric.buildActivity(KChartProfilePhoto.class, viaParcel(started)).setup().get();
		assertEquals(photos.getJSONObject(1).getString("caption"), text(strip, R.id.txt_caption));
		click(strip.findViewById(R.id.btn_next));
		// the pager scrolls as it is drawn, and the caption follows the page
		waitFor(() -> draw(strip.getWindow().getDecorView()) && photos.getJSONObject(2).getString("caption").equals(text(strip, R.id.txt_caption)));

		click(profile.findViewById(R.id.btn_gallery));
		waitIdle();
		ListView grid = (ListView) top().findViewById(R.id.grid_photo);
		// three photos a row: 20 of the first page, then all 22
		assertEquals(7, grid.getAdapter().getCount() - 2);
		click(grid.findViewById(R.id.btn_more));
		waitIdle();
		assertEquals(8, grid.getAdapter().getCount() - 2);
		// Laid-out child 0 is the header and child 2 is the second data row, photos 3 to 5. Its
		// second image is photo 4.
		click(((ViewGroup) grid.getChildAt(2)).findViewById(R.id.photo_image2));
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(KChartProfilePhoto.class.getName(), started.getComponent().getClassName());
		assertEquals(4, started.getIntExtra("position", -1));
		Activity viewer = Robolectric.buildActivity(KChartProfilePhoto.class, viaParcel(started)).setup().get();
		assertEquals(photos.getJSONObject(4).getString("caption"), text(viewer, R.id.txt_caption));
		// a full row scrolled away and reused for the last row, which holds one photo, keeps no other photo
		View reused = ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter().getView(7, grid.getChildAt(3), grid);
		assertNull(((ImageView) reused.findViewById(R.id.photo_image2)).getDrawable());
		// The third image of that row has no photo, so clicking it starts nothing.
		click(reused.findViewById(R.id.photo_image3));
		assertNull(shadowOf(main).getNextStartedActivity());

		// read logged out, the profile's can_edit is "false": a login leaves the list's edit button off
		logIn();
		assertFalse(top().findViewById(R.id.btn_edit).isEnabled());
	}

	@Test
	public void moviesOpenTheirUrlFromProfileAndMovieList() throws Exception {
		KChartProfile profile = openHomeRow(0, 1);
		JSONArray movies = server("/api/v1/profile/1/").getJSONArray("movies");
		ExpandableListView list = (ExpandableListView) profile.findViewById(R.id.list_profile);
		// Child 1 of the 動画 section is movies[1], whose url the VIEW intent must carry.
		clickChild(list, "動画", 1);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(movies.getJSONObject(1).getString("url"), view.getDataString());

		click(gallery(list, "動画"));
		waitIdle();
		ListView movieList = (ListView) top().findViewById(R.id.list_movie);
		assertEquals("動画一覧", text(top(), R.id.txt_navi_title));
		// The first page shows 20 movies. After More, all of them show.
		assertEquals(20, movieList.getAdapter().getCount() - 2);
		click(movieList.findViewById(R.id.btn_more));
		waitIdle();
		assertEquals(movies.length(), movieList.getAdapter().getCount() - 2);
		// Index 20 is the first movie of the second page.
		View last = row(movieList, movies.getJSONObject(20).getString("title"));
		movieList.performItemClick(last, movieList.getPositionForView(last), 0);
		assertEquals(movies.getJSONObject(20).getString("url"), shadowOf(main).getNextStartedActivity().getDataString());

		// read logged out, the profile's can_edit is "false": a login leaves the list's edit button off
		logIn();
		assertFalse(top().findViewById(R.id.btn_edit).isEnabled());
	}

	@Test
	public void goodsRowOpensViewerWithZoomAndLink() throws Exception {
		KChartProfile profile = openHomeRow(1, 4);
		JSONArray goods = server("/api/v1/profile/7/").getJSONArray("goods");
		clickChild((ExpandableListView) profile.findViewById(R.id.list_profile), "グッズ", 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(KChartProfileGoods.class.getName(), started.getComponent().getClassName());
		started = viaParcel(started);
		// the third item comes with no description
		started.<Goods>getParcelableArrayListExtra("goodsList").get(2).setDescription("");
		Activity viewer = Robolectric.buildActivity(KChartProfileGoods.class, started).setup().get();
		JSONObject second = goods.getJSONObject(1);
		// The viewer opens on the first item, so one step shows the second.
		click(viewer.findViewById(R.id.btn_next));
		assertEquals(second.getString("title"), text(viewer, R.id.txt_name));
		assertEquals(second.getString("category"), text(viewer, R.id.txt_category));
		// %,d groups thousands in the default locale: a price of 3500 reads "3,500".
		assertEquals("価格：" + String.format("%,d", second.getInt("price")) + "円（税込）", text(viewer, R.id.txt_price));
		assertEquals(second.getString("description"), text(viewer, R.id.txt_describe));

		click(viewer.findViewById(R.id.gallery_photo));
		Intent zoom = shadowOf(main).getNextStartedActivity();
		assertEquals(KChartZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(second.getString("image"), zoom.getStringExtra("imageUrl"));
		Activity zoomed = Robolectric.buildActivity(KChartZoomImageActivity.class, zoom).setup().get();
		assertEquals(second.getString("title"), text(zoomed, R.id.txt_navi_title));

		click(viewer.findViewById(R.id.btn_link));
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("グッズ", web.getStringExtra("title"));
		assertEquals(second.getString("related_url"), web.getStringExtra("url"));
		// stepping on to it leaves no description of the second on screen
		click(viewer.findViewById(R.id.btn_next));
		// The third item's description is empty, so the field must become empty, not keep the
		// second's.
		assertEquals("", text(viewer, R.id.txt_describe));
	}

	@Test
	public void goodsListShowsDatesAndFiltersByGenre() throws Exception {
		KChartProfile profile = openHomeRow(1, 4);
		ExpandableListView list = (ExpandableListView) profile.findViewById(R.id.list_profile);
		click(gallery(list, "グッズ"));
		waitIdle();
		ListView goodsList = (ListView) top().findViewById(R.id.list_movie);
		assertEquals("グッズ一覧", text(top(), R.id.txt_navi_title));
		JSONArray goods = server("/api/v1/goods/?profile=7").getJSONArray("objects");
		assertEquals(goods.length(), goodsList.getAdapter().getCount() - 2);
		// the footer row around its buttons opens no goods page
		goodsList.performItemClick(null, goodsList.getCount() - 1, 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		String date = goods.getJSONObject(0).getString("pub_date");
		assertTrue(texts(goodsList), texts(goodsList).contains(goods.getJSONObject(0).getString("title") + "\n"
				+ date.substring(0, 10) + " " + date.substring(11, 19) + "\n"));

		click(goodsList.findViewById(R.id.selector_goods_category));
		waitIdle();
		ListView genres = (ListView) top().findViewById(R.id.list_general);
		// The genre list order, with すべて first.
		assertEquals("すべて\nCD・DVD\n書籍\nグッズ\nその他\n", texts(genres));
		View books = row(genres, "書籍");
		genres.performItemClick(books, genres.getPositionForView(books), 0);
		// the list asks again once the back animation has run
		waitFor(() -> "書籍".equals(text(top(), R.id.txt_selected)));
		waitIdle();
		// category_id=2 is the query the 書籍 pick sends.
		JSONArray filtered = server("/api/v1/goods/?profile=7&category_id=2").getJSONArray("objects");
		assertEquals("書籍", text(top(), R.id.txt_selected));
		assertEquals(filtered.length(), goodsList.getAdapter().getCount() - 2);
		assertTrue(texts(goodsList).contains(filtered.getJSONObject(0).getString("title")));

		// read logged out, the profile's can_edit is "false": a login leaves the list's edit button off
		logIn();
		assertFalse(top().findViewById(R.id.btn_edit).isEnabled());
	}

	@Test
	public void linksOpenInWebViewFromProfileAndLinkList() throws Exception {
		KChartProfile profile = openHomeRow(1, 4);
		JSONArray links = server("/api/v1/profile/7/").getJSONArray("links");
		ExpandableListView list = (ExpandableListView) profile.findViewById(R.id.list_profile);
		clickChild(list, "リンク", 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("リンク", web.getStringExtra("title"));
		assertEquals(links.getJSONObject(0).getString("url"), web.getStringExtra("url"));

		click(gallery(list, "リンク"));
		waitIdle();
		ListView linkList = (ListView) top().findViewById(R.id.list_link);
		JSONObject second = links.getJSONObject(1);
		assertTrue(texts(linkList).contains(second.getString("title") + "\n" + second.getString("url") + "\n"));
		// Child 0 is the row above the links, which opens nothing.
		linkList.performItemClick(linkList.getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// nor does the footer row around its buttons
		linkList.performItemClick(null, linkList.getCount() - 1, 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		View row = row(linkList, second.getString("title"));
		linkList.performItemClick(row, linkList.getPositionForView(row), 0);
		web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("リンク", web.getStringExtra("title"));
		assertEquals(second.getString("url"), web.getStringExtra("url"));

		Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("リンク", text(page, R.id.txt_navi_title));
		// The page loads the url extra into its WebView.
		assertEquals(second.getString("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		// read logged out, the profile's can_edit is "false": a login leaves the list's edit button off
		logIn();
		assertFalse(top().findViewById(R.id.btn_edit).isEnabled());
	}

	@Test
	public void listsCloseTheSpinnerWithAnErrorWhenAnAnswerFailsOrDoesNotParse() throws Exception {
		KChartProfile profile = openHomeRow(0, 1);
		ExpandableListView list = (ExpandableListView) profile.findViewById(R.id.list_profile);
		// photos: a next page, then a first page, that do not parse
		click(profile.findViewById(R.id.btn_gallery));
		waitIdle();
		KChartServer.garble("/api/v1/photo");
		// The next page fails to parse. Reopening from the profile then fails the first page. Each
		// failure must end in the general error, which closeNetworkError closes.
		click(top().findViewById(R.id.btn_more));
		closeNetworkError();
		click(top().findViewById(R.id.btn_back));
		click(profile.findViewById(R.id.btn_gallery));
		closeNetworkError();
		click(top().findViewById(R.id.btn_back));
		// movies: no answer
		failsOffline(() -> click(gallery(list, "動画")));
		click(top().findViewById(R.id.btn_back));
		// goods: a genre's page, then a first page, that do not parse
		click(gallery(list, "グッズ"));
		waitIdle();
		click(top().findViewById(R.id.selector_goods_category));
		waitIdle();
		KChartServer.garble("/api/v1/goods");
		ListView genres = (ListView) top().findViewById(R.id.list_general);
		genres.performItemClick(row(genres, "書籍"), genres.getPositionForView(row(genres, "書籍")), 0);
		closeNetworkError();
		click(top().findViewById(R.id.btn_back));
		// The goods list is reopened from its section's footer button, so its first page now fails
		// to parse.
		click(row(list, "一覧を見る").findViewById(R.id.btn_gallery));
		closeNetworkError();
		// back on that empty list from a screen above, it asks for no genre page it has no list for
		KChartServer.garble(null);
		View goodsList = top();
		((ListView) main.findViewById(R.id.slide_ranking).findViewById(R.id.list_ranking)).performItemClick(null, 3, 3);
		waitIdle();
		click(top().findViewById(R.id.btn_back));
		waitIdle();
		// The second wait gives any request made after the back animation time to settle.
		waitIdle();
		assertTrue(goodsList == top());
	}

	@Test
	public void graphsDrawServerDataAndSwitchPeriods() throws Exception {
		// two artists added to the six make the last rank 8, a multiple of four
		UserManager.mContext = RuntimeEnvironment.getApplication();
		UserManager.setUserName("demo");
		UserManager.setSessionKey("demokey0001");
		// Each post registers one more artist in category 4, taking the last rank from 6 to 8.
		for (String name : new String[] {"新人A", "新人B"}) {
			RequestParams added = new RequestParams();
			added.put("category", "4");
			added.put("name", name);
			post("/api/v1/profile_register/", added);
		}
		KChartProfile profile = openHomeRow(1, 4);
		JSONObject data = server("/api/v1/profile/7/");
		JSONObject votes = data.getJSONObject("vote_graph_data"), ranks = data.getJSONObject("rank_graph_data");
		ExpandableListView list = (ExpandableListView) profile.findViewById(R.id.list_profile);
		for (String graph : new String[] {"ランキング推移", "今週の得票数"}) {
			View tapped = row(profile, graph);
			// Each tap opens its graph inside the profile, so the profile stays on top.
			list.performItemClick(tapped, list.getPositionForView(tapped), 0);
			waitIdle();
		}
		assertTrue(top() == profile);
		// The graph views compute their drawing on draw, which Robolectric never calls by itself.
		draw(main.getWindow().getDecorView());
		View voteRow = row(profile, "今週の得票数"), rankRow = row(profile, "ランキング推移");
		// The title and value are separate views; the parent's texts join them once the newlines
		// are removed.
		assertEquals("本日の得票数: " + votes.getInt("hourly_total") + "票", texts((View) voteRow.findViewById(R.id.txt_graph_info_title).getParent()).replace("\n", ""));
		assertEquals(ranks.getInt("recent_rank") + "", text(rankRow, R.id.txt_graph_info));
		// Hourly labels every six hours, from 0 to 24.
		assertEquals("0\n6\n12\n18\n24\n", bottomLabels(voteRow));
		assertGraph(votes.getJSONArray("hourly"), voteRow);
		// a redraw draws the same fill, not one more outline on top of the last
		ViewGroup voteAxis = (ViewGroup) voteRow.findViewById(R.id.container);
		// fillPath belongs to the graph view, the container's last child. approximate returns the
		// path's points, so an equal count after a redraw shows the path was rebuilt, not added
		// to.
		Path fill = ReflectionHelpers.getField(voteAxis.getChildAt(voteAxis.getChildCount() - 1), "fillPath");
		int drawn = fill.approximate(1f).length;
		draw(main.getWindow().getDecorView());
		assertEquals(drawn, fill.approximate(1f).length);

		click(voteRow.findViewById(R.id.weekly_button));
		// the selected period's word reads on its face, which differs from an unselected one's
		Button week = (Button) voteRow.findViewById(R.id.weekly_button);
		int face = face(week), text = week.getCurrentTextColor();
		// Contrast ratio with Color.luminance as relative luminance: (lighter + 0.05) / (darker +
		// 0.05) must reach 4.5. White on black would give 1.05 / 0.05 = 21.
		assertTrue((Math.max(Color.luminance(face), Color.luminance(text)) + 0.05) / (Math.min(Color.luminance(face), Color.luminance(text)) + 0.05) >= 4.5);
		assertTrue(face != face(voteRow.findViewById(R.id.daily_button)));
		assertEquals("今週の得票数: ", text(voteRow, R.id.txt_graph_info_title));
		assertEquals(votes.getInt("weekly_total") + "", text(voteRow, R.id.txt_graph_info));
		// Weekly labels run Sunday to Saturday.
		assertEquals("日\n月\n火\n水\n木\n金\n土\n", bottomLabels(voteRow));
		assertGraph(votes.getJSONArray("weekly"), voteRow);

		// the rank axis runs to 9, the first 4k + 1 at or above the last rank
		click(rankRow.findViewById(R.id.weekly_button));
		ViewGroup rankAxis = (ViewGroup) rankRow.findViewById(R.id.container);
		// With the last rank at 8, the first 4k + 1 at or above it is 9 (k = 2).
		assertEquals(9, ((GraphView) rankAxis.getChildAt(rankAxis.getChildCount() - 1)).getMaxValue());
		click(rankRow.findViewById(R.id.monthly_button));
		// Monthly labels are day 1, then every tenth day.
		assertEquals("1\n10\n20\n30\n", bottomLabels(rankRow));
		assertGraph(ranks.getJSONArray("monthly"), rankRow);
		// a paper drawn before it is given x texts draws without them
		KChartRelativePaper paper = new KChartRelativePaper(main);
		// An empty point list sets steps without x texts, and the draw must not throw.
		paper.setStepFromPoints(new ArrayList<Point>());
		paper.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void favouritePickIsStoredPerCategoryAndShownWhereTheProfileAppears() throws Exception {
		acceptRules();
		launch();
		ListView drawer = (ListView) main.findViewById(R.id.slide_ranking).findViewById(R.id.list_ranking);
		drawer.performItemClick(null, 3, 3);
		waitIdle();
		ListView ranking = (ListView) top().findViewById(R.id.list_ranking);
		String name = title(server("/api/v1/ranking/?category=2"), 1);
		click(row(ranking, name).findViewById(R.id.chk_item));
		assertEquals(R.drawable.radio_on, radio(row(ranking, name)));
		// "2:select" holds the picked profile's id. The profile fetched by that id must carry the
		// picked name.
		int id = main.getSharedPreferences("category", 0).getInt("2:select", -1);
		assertEquals(name, server("/api/v1/profile/" + id + "/").getString("title"));

		// the vote list shows the pick of each category
		click(ranking.findViewById(R.id.btn_vote));
		waitIdle();
		View voteRow = row(top().findViewById(R.id.list_vote), "女優");
		assertTrue(texts(voteRow).contains(name));
		assertEquals(R.drawable.radio_on, radio(voteRow));
		click(top().findViewById(R.id.btn_back));
		// Two backs leave the vote list and then the ranking, ending on home.
		click(top().findViewById(R.id.btn_back));
		waitIdle();
		ExpandableListView home = (ExpandableListView) top().findViewById(R.id.list_ranking);
		home.expandGroup(3);
		waitIdle();
		assertEquals(R.drawable.radio_on, radio(row(home, name)));
		// Home group 3 holds the 女優 ranking, and child 1 is the second row, the one picked above.
		KChartProfile profile = openHomeRow(3, 1);
		assertEquals(R.drawable.radio_on, radio(profile.findViewById(R.id.chk_item)));
		click(profile.findViewById(R.id.chk_item));
		assertEquals(R.drawable.radio_off, radio(profile.findViewById(R.id.chk_item)));
		// Clicking an on radio clears the pick. The default 0 tells a stored -1 apart from a
		// missing key.
		assertEquals(-1, main.getSharedPreferences("category", 0).getInt("2:select", 0));
	}

	@Test
	public void searchRowOpensProfileWithItsOwnCategoryAndRank() throws Exception {
		acceptRules();
		launch();
		((EditText) top().findViewById(R.id.edit_search)).setText("星");
		click(top().findViewById(R.id.btn_search));
		waitIdle();
		// an actress with fewer than five photos, so that some strip slots stay empty
		JSONArray actresses = server("/api/v1/ranking/?q=%E6%98%9F").getJSONObject("search_results").getJSONArray("女優");
		JSONObject actress = actresses.getJSONObject(0);
		// i moves on while the current actress has five or more photos. If none has fewer,
		// getJSONObject throws and the test fails.
		for (int i = 1; server("/api/v1/profile/" + actress.getInt("id") + "/").getJSONArray("photos").length() >= 5; i++) {
			actress = actresses.getJSONObject(i);
		}
		ListView list = (ListView) top().findViewById(R.id.list_ranking);
		View row = row(list, actress.getString("title"));
		list.performItemClick(row, list.getPositionForView(row), 0);
		waitIdle();
		View footer = top().findViewById(R.id.btn_detail);
		// The footer shows the search row's own rank, not its place in the list.
		assertEquals(actress.getInt("rank") + "", text(footer, R.id.txt_rank));
		click(footer.findViewById(R.id.chk_item));
		assertEquals(actress.getInt("id"), main.getSharedPreferences("category", 0).getInt("2:select", -1));
		// hardware back pops the profile alone
		main.onBackPressed();
		waitIdle();
		assertTrue(top() instanceof KChartRanking);
	}

	// ---- helpers

	/** Logs in as the seed's demo user through the bottom bar's login dialog. */
	private void logIn() {
		click(main.btn_login);
		// The click opens the login dialog, the newest one shown.
		Dialog login = latestDialog();
		((EditText) login.findViewById(R.id.edit_login_id)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.edit_login_pwd)).setText("abc123");
		click(login.findViewById(R.id.btn_submit));
		// isLoggedIn autoboxes, so false keeps the wait going.
		waitFor(() -> UserManager.isLoggedIn());
	}

	/** Launches the app and opens the profile of a home ranking row. */
	private KChartProfile openHomeRow(int group, int child) {
		// A second call in the same test reuses the launched main rather than launching again.
		if (main == null) {
			acceptRules();
			launch();
		}
		ExpandableListView home = (ExpandableListView) top().findViewById(R.id.list_ranking);
		home.expandGroup(group);
		waitIdle();
		// The flat position counts the expanded groups above the row. The view argument is null,
		// since only the position is used.
		home.performItemClick(null, home.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		waitIdle();
		return (KChartProfile) top();
	}

	/** Expands the profile section of that title and taps its child row. */
	private void clickChild(ExpandableListView list, String section, int child) {
		int g = group(list, section);
		list.expandGroup(g);
		waitIdle();
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child)), 0);
	}

	/** The gallery button in the footer row of a profile section, scrolled into view. */
	private View gallery(ExpandableListView list, String section) {
		int g = group(list, section);
		list.expandGroup(g);
		// Selecting the last child, the footer with 一覧を見る, scrolls it into the laid-out rows that
		// row() searches.
		list.setSelectedChild(g, list.getExpandableListAdapter().getChildrenCount(g) - 1, true);
		waitIdle();
		return row(list, "一覧を見る").findViewById(R.id.btn_gallery);
	}

	private static int group(ExpandableListView list, String title) {
		// Turns the row's flat position into a packed position, then takes its group index.
		return ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getPositionForView(row(list, title))));
	}

	/** The laid-out row (a direct child of a list, or of the screen's list) that shows the text. */
	private static View row(View in, String text) {
		// A view that is not a list is taken as a screen, and its list_profile is searched.
		AbsListView list = in instanceof AbsListView ? (AbsListView) in : (AbsListView) in.findViewById(R.id.list_profile);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The newline wrapping matches whole lines only, so "流れ" does not match a row showing
			// 流れ星.
			if (("\n" + texts(list.getChildAt(i))).contains("\n" + text + "\n")) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in\n" + texts(list));
	}

	private static String text(Object in, int id) {
		// For an Activity, the search starts at its window's decor view.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String title(JSONObject page, int i) throws Exception {
		return page.getJSONArray("objects").getJSONObject(i).getString("title");
	}

	private static int radio(View view) {
		ImageView image = view instanceof ImageView ? (ImageView) view : (ImageView) view.findViewById(R.id.chk_item);
		// getCreatedFromResId gives the drawable resource the image was loaded from, which is
		// compared with R.drawable ids.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** The labels under a graph row's axis. */
	private static String bottomLabels(View graphRow) {
		ViewGroup container = (ViewGroup) graphRow.findViewById(R.id.container);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			if (v instanceof TextView && v.getLayoutParams() instanceof android.widget.AbsoluteLayout.LayoutParams
					&& ((android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams()).x > 3) {
				sb.append(((TextView) v).getText()).append('\n');
			}
		}
		return sb.toString();
	}

	private static void assertGraph(JSONArray expected, View graphRow) throws Exception {
		ViewGroup container = (ViewGroup) graphRow.findViewById(R.id.container);
		// values is read from the graph view, the last child. Comparing JSON strings checks each
		// value and their order.
		int[] values = ReflectionHelpers.getField(container.getChildAt(container.getChildCount() - 1), "values");
		assertEquals(expected.toString(), new JSONArray(values).toString());
	}

	private static int face(View button) {
		// The background must be a BitmapDrawable. Pixel (1, 1) is taken as the button's face
		// colour.
		return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(1, 1);
	}

	/** Draws a window once, as the screen would (Robolectric draws nothing by itself). */
	private static boolean draw(View decor) {
		// The bitmap takes the decor's size, so the window must be laid out with a nonzero size.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}

	/** The intent as the started activity gets it: written to a Parcel and read back. */
	private static Intent viaParcel(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// The read must start from the beginning of the parcel. The class loader set below lets
		// parcelable extras such as Goods unmarshal.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		copy.setExtrasClassLoader(BrowseTest.class.getClassLoader());
		return copy;
	}

	private JSONObject server(String path) throws Exception {
		// get already fails the test on an error answer, so only a body reaches the parser.
		return new JSONObject(get(path));
	}
}
