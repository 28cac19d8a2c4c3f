/*
 * Builds a home document by hand, passes it through KChartAPIClient.getHomeJson and checks what
 * the home screen reads back: the category list, one navigation entry per rank group, the first
 * ranked item, the published age and the news.
 */
package com.quavivel.kchartapp;

import static org.junit.Assert.assertEquals;

import com.quavivel.kchartapp.beans.Navi;
import com.quavivel.kchartapp.json.HomeJson;
import com.quavivel.kchartapp.util.KChartAPIClient;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home data path: the home document parsed by the app's parser, read as KChartMain reads it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJsonTest {

	/**
	 * Builds one rank record as a JSON string. The pk is also written as the profile, so a test
	 * can tell records apart by that one number. The vote count, release time and condition are
	 * the same for every record.
	 */
	private static String item(int pk, int category, String title, int rank) {
		return "{\"pk\":" + pk + ",\"model\":\"kchart.rank\",\"fields\":{\"profile\":" + pk + ",\"category\":" + category
				+ ",\"title\":\"" + title + "\",\"rank\":" + rank + ",\"vote_count\":9,\"rel_date\":\"2013-04-16T09:30:00+0900\",\"condition\":\"up\"}}";
	}

	@Test
	public void homeDocumentGivesCategoriesNaviListAndNews() throws Exception {
		// Each rank group is an object keyed by its category title and holds a one-item list; the
		// category array gives ids 3 and 4 with sequence 1 and 2.
		String json = "{\"ranks\":[{\"ドラマ\":[" + item(31, 3, "ドラマA", 1) + "]},{\"アーティスト\":[" + item(41, 4, "歌手B", 1) + "]}],"
				+ "\"category\":[{\"id\":3,\"category\":\"ドラマ\",\"template\":\"drama\",\"sequence\":1},"
				+ "{\"id\":4,\"category\":\"アーティスト\",\"template\":\"artist\",\"sequence\":2}],"
				+ "\"published\":\"2013-04-16\",\"published_ago\":12,"
				+ "\"news\":[{\"id\":\"7\",\"title\":\"お知らせ\",\"content\":\"本文\",\"rel_date\":\"2013-04-16T09:30:00+0900\"}]}";

		HomeJson home = KChartAPIClient.getHomeJson(json);

		assertEquals(2, home.getCategories().size());
		assertEquals("drama", home.getCategories().get(0).getTemplate());
		// The id comes back as a String, so it is parsed before it is compared with the number in
		// the document.
		assertEquals(4, Integer.parseInt(home.getCategories().get(1).getId()));

		// The second entry pairs the second group's title with the id of the category that has the
		// same title, 4, and its kind is "rank".
		ArrayList<Navi> navis = home.getNaviList();
		assertEquals(2, navis.size());
		assertEquals("rank", navis.get(1).getNavi());
		assertEquals("アーティスト", navis.get(1).getCategory());
		assertEquals(4, navis.get(1).getCategoryno());

		assertEquals(31, home.getRanks().get(0).getRank().get(0).getFields().getProfile());
		assertEquals(12, home.getPublished_ago());
		assertEquals("お知らせ", home.getNews().get(0).getTitle());
		assertEquals("本文", home.getNews().get(0).getContent());
	}
}
