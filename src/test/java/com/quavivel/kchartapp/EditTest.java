/*
 * Drives the profile editor end to end under Robolectric: each test starts from a logged-in
 * launch, walks the edit screens by tapping their buttons and typing into their fields, then reads
 * the result back from the server's JSON API. Screens are found through top(), the current screen.
 * Each tap is followed by half a second of main-looper time, so the changers' animations finish
 * before the next lookup. Image picks are answered by a fake media store provider whose static
 * file and noRow flag the tests switch between steps, while the picked uri's bytes come through
 * the shadow content resolver. The helpers at the bottom wrap the taps, dialogs and list rows the
 * tests repeat.
 */
package com.quavivel.kchartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.Navi;
import com.quavivel.kchartapp.beans.RankObject;
import com.quavivel.kchartapp.ui.viewsegment.KChartGoodsEditView;
import com.quavivel.kchartapp.util.UserManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Adding a profile through the steps and editing an existing one, logged in, from the app's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest extends AppTestBase {
	/**
	 * Uri returned as the chooser's result in pickImage; start registers bytes for it, so reading
	 * it yields the PNG written there, whatever file the provider names.
	 */
	private static final Uri PICKED = Uri.parse("content://media/external/images/media/1");
	/**
	 * Message the goods and link steps show when a save is refused for missing fields, compared
	 * against the dialog's text.
	 */
	private static final String NOT_SAVED = "正常に完了できません。\n再度試してください。";
	/** The seed's profile 13 (星野 翔太, 俳優): 2 photos, no movie, no goods, 1 link. */
	private static final String SHOTA = "/api/v1/profile/13/";

	@Before
	public void start() throws Exception {
		acceptRules();
		// UserManager keeps its context in a static field; it gets the application before the
		// session key and names are set, and all of this happens before launch so the app opens
		// logged in.
		UserManager.mContext = RuntimeEnvironment.getApplication();
		UserManager.setSessionKey("demokey0001");
		UserManager.setUserName("demo");
		UserManager.setUserNickname("デモユーザー");
		// A fresh 40 by 30 PNG for each test: the provider reports its path, takePhoto copies it
		// as the camera's file, and assertPicked checks that the uploaded image keeps these
		// dimensions.
		MediaStoreProvider.image = File.createTempFile("pick", ".png");
		MediaStoreProvider.image.deleteOnExit();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", MediaStoreProvider.image);
		// Reset here because the field is static and some tests set it, so the value would
		// otherwise carry into the next test.
		MediaStoreProvider.noRow = false;
		// Registers the fake under the media store authority, so the app's queries on picked uris
		// reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The bytes are read once and each open of PICKED gets a new stream over them, so later
		// changes to MediaStoreProvider.image do not change what the uri serves.
		byte[] png = Files.readAllBytes(MediaStoreProvider.image.toPath());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(PICKED, () -> new ByteArrayInputStream(png));
		launch();
	}

	@Test
	public void newProfileWithAPhotoAMovieAGoodsItemAndALink() throws Exception {
		// The new-profile path: Step 1 category, Step 2 info, then the photo, movie, goods and
		// link steps, and Step 6 submit; step1 is kept to check where the editor returns.
		tap(top().findViewById(R.id.btn_regist_star));
		View step1 = top();
		assertTrue(step1 instanceof KChartEditStep1);
		chooseCategory("俳優");
		next();
		assertTrue(top() instanceof KChartEditStep2);
		type(R.id.edit_name, "新田 光");
		type(R.id.edit_name_ka, "にった ひかる");
		type(R.id.edit_description, "期待の新人俳優。");
		type(R.id.edit_born_from, "北海道");
		type(R.id.edit_height, "172");
		type(R.id.edit_job, "俳優・モデル");
		// Month is 1-based here; bornDate lowers it for the dialog, so 7 shows as 7月.
		bornDate(1995, 7, 20);
		// Position 3 of the blood type list, which the assert below shows reads O型 and reaches the
		// server as O.
		bloodType(3);
		assertEquals("1995年 7月 20日|O型", text(R.id.selector_born_date, R.id.txt_selected) + "|" + text(R.id.selector_blood_type, R.id.txt_selected));
		next();

		assertTrue(top() instanceof KChartEditPhotoStep);
		assertEquals("写真", text(R.id.picker, R.id.txt_title));
		pickImage();
		assertEquals(View.VISIBLE, top().findViewById(R.id.img_target).getVisibility());
		type(R.id.edit_caption, "宣材写真");
		next();

		assertTrue(top() instanceof KChartEditMovieStep);
		type(R.id.edit_caption, "デビュー作予告");
		type(R.id.edit_url, "http://www.youtube.com/watch?v=abc123");
		// Each add step saves its row through save(), which also closes the confirmation dialog,
		// before next moves on.
		save();
		next();

		assertTrue(top() instanceof KChartEditGoodsStep);
		// Position 0 of the genre list, shown as CD・DVD and sent as the goods category.
		goodsGenre(0);
		assertEquals("CD・DVD", text(R.id.selectview, R.id.txt_selected));
		pickImage();
		type(R.id.edit_title, "ファースト写真集");
		type(R.id.edit_description, "初の写真集。");
		type(R.id.edit_link, "http://shop.example/hikaru");
		type(R.id.edit_price, "2500");
		save();
		next();

		assertTrue(top() instanceof KChartEditLinkStep);
		type(R.id.edit_link_title, "公式サイト");
		type(R.id.edit_link, "http://hikaru.example/");
		save();
		next();

		assertTrue(top() instanceof KChartEditStep6);
		assertEquals("俳優", text(top(), R.id.txt_category));
		submitWithSuccess();
		// After a successful new submission the editor returns to the same Step 1 view instance,
		// not a new one.
		assertSame(step1, top());

		// The new profile is taken as the last object in category 1's ranking, with no votes yet.
		JSONArray ranks = api("/api/v1/ranking/?category=1").getJSONArray("objects");
		JSONObject added = ranks.getJSONObject(ranks.length() - 1);
		assertEquals("新田 光|0", added.getString("title") + "|" + added.getInt("vote_count"));
		JSONObject p = api("/api/v1/profile/" + added.getString("id") + "/");
		// Joined into one string so a single assertion reports every field; the picked 1995/7/20
		// comes back as 1995-07-20.
		assertEquals("にった ひかる|期待の新人俳優。|1995-07-20|北海道|172|O|俳優・モデル", p.getString("name_ka") + "|" + p.getString("description")
				+ "|" + p.getString("born_date") + "|" + p.getString("born_from") + "|" + p.getString("height") + "|" + p.getString("blood_type")
				+ "|" + p.getString("job"));
		JSONObject photo = p.getJSONArray("photos").getJSONObject(0);
		assertEquals("宣材写真", photo.getString("caption"));
		// The photo is fetched from the server and must decode to the 40x30 picked image.
		assertPicked(photo.getString("image"));
		JSONObject movie = p.getJSONArray("movies").getJSONObject(0);
		assertEquals("デビュー作予告|http://www.youtube.com/watch?v=abc123", movie.getString("title") + "|" + movie.getString("url"));
		JSONObject goods = p.getJSONArray("goods").getJSONObject(0);
		assertEquals("ファースト写真集|初の写真集。|CD・DVD|2500|http://shop.example/hikaru", goods.getString("title") + "|"
				+ goods.getString("description") + "|" + goods.getString("category") + "|" + goods.getInt("price") + "|" + goods.getString("related_url"));
		assertPicked(goods.getString("image"));
		JSONObject link = p.getJSONArray("links").getJSONObject(0);
		assertEquals("公式サイト|http://hikaru.example/", link.getString("title") + "|" + link.getString("url"));
	}

	@Test
	public void eachStepChecksItsFieldsAndCancelPostsNothing() throws Exception {
		// Step 2's messages by index, as used below: 1 with nothing typed, 0 with only the name
		// typed, 2 for a drama with nothing typed.
		String[] step2Errors = main.getResources().getStringArray(R.array.EDIT_STEP2_ERRORS);
		tap(top().findViewById(R.id.btn_regist_star));
		View step1 = top();
		// Next with no category chosen leaves Step 1 on screen.
		next();
		assertSame(step1, top());
		// its own saved state restored onto it shows each category once
		SparseArray<Parcelable> state = new SparseArray<Parcelable>();
		step1.saveHierarchyState(state);
		step1.restoreHierarchyState(state);
		assertEquals(main.categories.size(), ((ViewGroup) step1.findViewById(R.id.container)).getChildCount());
		chooseCategory("俳優");
		next();
		assertRefused(R.id.btn_submit, step2Errors[1]);
		type(R.id.edit_name, "新田 光");
		assertRefused(R.id.btn_submit, step2Errors[0]);
		// Back returns to Step 1, where choosing ドラマ gives the next Step 2 its drama fields.
		tap(top().findViewById(R.id.btn_back));
		chooseCategory("ドラマ");
		next();
		assertRefused(R.id.btn_submit, step2Errors[2]);
		type(R.id.edit_drama_name, "雪の街");
		type(R.id.edit_description, "雪国の物語。");
		next();
		assertTrue(top() instanceof KChartEditPhotoStep);
		// The photo step can be passed with no photo when making a new profile.
		next();

		assertTrue(top() instanceof KChartEditMovieStep);
		type(R.id.edit_caption, "予告");
		type(R.id.edit_url, "http://vimeo.example/1");
		// The first save has a caption but a url the step will not take, the second a url the
		// first test saved but no caption; both get the same refusal.
		assertRefused(R.id.btn_save, "この動画は追加できません。");
		type(R.id.edit_caption, "");
		type(R.id.edit_url, "http://www.youtube.com/watch?v=abc123");
		assertRefused(R.id.btn_save, "この動画は追加できません。");
		next();

		assertTrue(top() instanceof KChartEditGoodsStep);
		type(R.id.edit_title, "写真集");
		// A title alone is not enough to save a goods item.
		assertRefused(R.id.btn_save, NOT_SAVED);
		next();

		assertTrue(top() instanceof KChartEditLinkStep);
		type(R.id.edit_link_title, "公式サイト");
		// Neither a title alone nor a url alone saves a link.
		assertRefused(R.id.btn_save, NOT_SAVED);
		type(R.id.edit_link_title, "");
		type(R.id.edit_link, "http://yuki.example/");
		assertRefused(R.id.btn_save, NOT_SAVED);
		next();

		assertTrue(top() instanceof KChartEditStep6);
		// Cancel asks for confirmation; after ok the editor is back on the same Step 1, and the
		// drama ranking still holding its 6 objects shows nothing was posted.
		tap(top().findViewById(R.id.btn_cancle));
		assertEquals("登録手続きを中止しますか？ 手続きを中止すると入力した内容は削除されます。", dialogText());
		tap(latestDialog().findViewById(R.id.btn_ok));
		assertSame(step1, top());
		assertEquals(6, api("/api/v1/ranking/?category=3").getJSONArray("objects").length());
	}

	@Test
	public void infoEditFromTheRankGraphReplacesTheFields() throws Exception {
		// Editing from the rank graph section opens Step 2 filled from the profile, and next goes
		// straight to Step 6.
		KChartProfile profile = openProfile("俳優", "星野 翔太");
		tap(section(R.string.PROFILE_RANK_GRAPH).findViewById(R.id.btn_edit));
		assertTrue(top() instanceof KChartEditStep2);
		assertEquals("星野 翔太|ほしの しょうた|178.5|1985年 3月 7日", content(R.id.edit_name) + "|" + content(R.id.edit_name_ka) + "|"
				+ content(R.id.edit_height) + "|" + text(R.id.selector_born_date, R.id.txt_selected));
		type(R.id.edit_description, "ドラマ「星の約束」主演。映画にも出演。");
		type(R.id.edit_job, "俳優・歌手");
		next();
		assertTrue(top() instanceof KChartEditStep6);
		submitWithSuccess();
		// Submitting an edit returns to the profile screen it started from, the same instance.
		assertSame(profile, top());

		// The profile shows its old data until the main refresh button reloads it.
		tap(main.findViewById(R.id.btn_refresh));
		waitIdle();
		assertEquals("ドラマ「星の約束」主演。映画にも出演。", text(top(), R.id.txt_describe));
		JSONObject p = api(SHOTA);
		// Only description and job were typed; the other fields, company included, must come back
		// unchanged from the server.
		assertEquals("星野 翔太|ほしの しょうた|俳優・歌手|1985-03-07|東京都|178.5|A|ほしぞら芸能", p.getString("name") + "|" + p.getString("name_ka")
				+ "|" + p.getString("job") + "|" + p.getString("born_date") + "|" + p.getString("born_from") + "|" + p.getString("height")
				+ "|" + p.getString("blood_type") + "|" + p.getString("company"));
	}

	/** A drama's name is edited in its own field; the hidden person-name field keeps the old one. */
	@Test
	public void dramaInfoEditRenamesIt() throws Exception {
		KChartProfile profile = openProfile("ドラマ", "海辺の手紙");
		tap(section(R.string.PROFILE_RANK_GRAPH).findViewById(R.id.btn_edit));
		// Drama profiles have no height, so this field is empty.
		assertEquals("", content(R.id.edit_height));
		type(R.id.edit_drama_name, "海辺の手紙 完全版");
		next();
		submitWithSuccess();
		assertSame(profile, top());
		// Profile 2 is the drama opened above; its server name is the one typed into
		// edit_drama_name.
		assertEquals("海辺の手紙 完全版", api("/api/v1/profile/2/").getString("name"));
	}

	/** A drama's new name, typed before the app was killed and restored, is still in its field. */
	@Test
	public void dramaNameTypedBeforeARestoreStays() throws Exception {
		openProfile("ドラマ", "海辺の手紙");
		tap(section(R.string.PROFILE_RANK_GRAPH).findViewById(R.id.btn_edit));
		assertEquals("", content(R.id.edit_height));
		type(R.id.edit_drama_name, "海辺の手紙 完全版");
		// recreate passes the saved state through a Parcel, so the typed text must survive being
		// written out and read back, not only live in the old views.
		recreate();
		assertEquals("海辺の手紙 完全版", content(R.id.edit_drama_name));
	}

	@Test
	public void photoEditFromTheProfileHeaderNeedsAPhotoAndAddsIt() throws Exception {
		KChartProfile profile = openProfile("俳優", "星野 翔太");
		// The photo section's edit button sits beside the description in the header, reached
		// through txt_describe's parent.
		tap(((View) top().findViewById(R.id.txt_describe).getParent()).findViewById(R.id.btn_edit));
		View photoStep = top();
		assertTrue(photoStep instanceof KChartEditPhotoStep);
		// An edit that starts at the photo step will not move on without a photo.
		next();
		assertSame(photoStep, top());
		File picked = MediaStoreProvider.image;
		// Points the provider at a path that does not exist; that pick fails and the preview stays
		// gone.
		MediaStoreProvider.image = new File(picked.getPath() + ".gone");
		pickImage();
		assertEquals(View.GONE, top().findViewById(R.id.img_target).getVisibility());
		// With the file restored but no media store row, the pick still succeeds, the image being
		// read through the content uri registered in start.
		MediaStoreProvider.image = picked;
		MediaStoreProvider.noRow = true;
		pickImage();
		type(R.id.edit_caption, "授賞式にて");
		next();
		assertTrue(top() instanceof KChartEditStep6);
		submitWithSuccess();
		assertSame(profile, top());

		JSONArray photos = api(SHOTA).getJSONArray("photos");
		// The profile had 2 photos, so the edit makes 3, and the new one is listed first.
		assertEquals(3, photos.length());
		assertEquals("授賞式にて", photos.getJSONObject(0).getString("caption"));
		assertPicked(photos.getJSONObject(0).getString("image"));
	}

	/** A camera photo taken after a gallery one is kept as the camera's file, not as the gallery's. */
	@Test
	public void aCameraPhotoAfterAGalleryOneKeepsItsOwnFile() throws Exception {
		openProfile("俳優", "星野 翔太");
		tap(((View) top().findViewById(R.id.txt_describe).getParent()).findViewById(R.id.btn_edit));
		// A gallery pick fills the first row; btn_more adds a second row, whose camera result then
		// arrives with a null intent.
		pickImage();
		tap(top().findViewById(R.id.btn_more));
		takePhoto();
		next();
		// The second photo must hold the file uri of inter_image in the app's files dir, not
		// PICKED.
		assertEquals(Uri.fromFile(new File(main.getFilesDir(), "inter_image")).toString(), main.edit_profile.getPhotos().get(1).getImage());
	}

	/** The ranking shows the same profile screen again; an edit started there returns to it. */
	@Test
	public void movieEditFromAProfileOpenedAgainReturnsToIt() throws Exception {
		KChartProfile profile = openProfile("ドラマ", "星の約束");
		// Back to the ranking, then the same row again: the profile returned is the same instance
		// as before, and the movie edit must come back to it.
		main.onBackPressed();
		settle();
		assertTrue(top() instanceof KChartRanking);
		assertSame(profile, tapRanked("星の約束"));

		tap(footer(R.string.PROFILE_MOVIES).findViewById(R.id.btn_edit));
		assertTrue(top() instanceof KChartEditMovieStep);
		type(R.id.edit_caption, "最終回予告");
		type(R.id.edit_url, "http://youtu.be/xyz789");
		save();
		next();
		assertTrue(top() instanceof KChartEditStep6);
		submitWithSuccess();
		assertSame(profile, top());

		// Profile 1 is the drama opened above; its first movie is the one just added.
		JSONObject movie = api("/api/v1/profile/1/").getJSONArray("movies").getJSONObject(0);
		assertEquals("最終回予告|http://youtu.be/xyz789", movie.getString("title") + "|" + movie.getString("url"));
	}

	@Test
	public void goodsEditFromTheGoodsListAddsTheItem() throws Exception {
		KChartProfile profile = openProfile("俳優", "星野 翔太");
		// The goods footer's gallery button opens the goods list, whose edit button must be
		// enabled for an edit to start there.
		tap(footer(R.string.PROFILE_GOODS).findViewById(R.id.btn_gallery));
		waitIdle();
		assertTrue(top() instanceof KChartGoodsList);
		assertTrue(top().findViewById(R.id.btn_edit).isEnabled());
		tap(top().findViewById(R.id.btn_edit));
		assertTrue(top() instanceof KChartEditGoodsStep);
		// Position 2 of the genre list, sent as the category グッズ checked at the end.
		goodsGenre(2);
		// a gallery pick, taken back, then a camera photo: the item holds the camera's file
		pickImage();
		deleteImage();
		takePhoto();
		// The container's first row is the item being edited; after the camera its image is
		// inter_image's file uri.
		KChartGoodsEditView row = (KChartGoodsEditView) ((ViewGroup) top().findViewById(R.id.container)).getChildAt(0);
		assertEquals(Uri.fromFile(new File(main.getFilesDir(), "inter_image")).toString(), row.getGoods().getImage());
		deleteImage();
		// The final image comes from a gallery pick with no media store row, so it is read through
		// PICKED.
		MediaStoreProvider.noRow = true;
		pickImage();
		type(R.id.edit_title, "アクリルスタンド");
		type(R.id.edit_description, "ツアー限定グッズ。");
		type(R.id.edit_link, "http://shop.example/shota");
		save();
		next();
		assertTrue(top() instanceof KChartEditStep6);
		submitWithSuccess();
		assertSame(profile, top());

		JSONArray goods = api(SHOTA).getJSONArray("goods");
		// The profile had no goods, so exactly one item is on the server; with no price typed it
		// comes back as 0.
		assertEquals(1, goods.length());
		JSONObject item = goods.getJSONObject(0);
		assertEquals("アクリルスタンド|ツアー限定グッズ。|グッズ|0|http://shop.example/shota", item.getString("title") + "|"
				+ item.getString("description") + "|" + item.getString("category") + "|" + item.getInt("price") + "|" + item.getString("related_url"));
		assertPicked(item.getString("image"));
	}

	/** With no link saved, the link step stays (no blank Step 6); a saved link is added. */
	@Test
	public void linkEditFromTheSectionFooterNeedsASavedLink() throws Exception {
		KChartProfile profile = openProfile("俳優", "星野 翔太");
		tap(footer(R.string.PROFILE_LINKS).findViewById(R.id.btn_edit));
		View linkStep = top();
		assertTrue(linkStep instanceof KChartEditLinkStep);
		// Next with no saved link keeps the link step on top, and the changer gets no screen after
		// it.
		next();
		assertSame(linkStep, top());
		assertSame(linkStep, main.changer.getChildAt(main.changer.getChildCount() - 1));

		type(R.id.edit_link_title, "ファンクラブ");
		type(R.id.edit_link, "http://fc.example/shota");
		save();
		next();
		assertTrue(top() instanceof KChartEditStep6);
		submitWithSuccess();
		assertSame(profile, top());

		JSONArray links = api(SHOTA).getJSONArray("links");
		// The profile had 1 link; the new one is listed first of 2.
		assertEquals(2, links.length());
		assertEquals("ファンクラブ|http://fc.example/shota", links.getJSONObject(0).getString("title") + "|" + links.getJSONObject(0).getString("url"));
	}

	/** Opens the category's ranking from the ranking drawer, then the profile from its row. */
	private KChartProfile openProfile(String category, String name) {
		tap(main.findViewById(R.id.btn_ranking));
		AdapterView<?> drawer = (AdapterView<?>) main.findViewById(R.id.content_ranking).findViewById(R.id.list_ranking);
		for (int i = 0; i < drawer.getCount(); i++) {
			Navi navi = (Navi) drawer.getItemAtPosition(i);
			// Only rank entries count, so a drawer row for the same category with another navi
			// value is skipped; an unmatched category fails the test.
			if ("rank".equals(navi.getNavi()) && category.equals(navi.getCategory())) {
				tapRow(drawer, i);
				return tapRanked(name);
			}
		}
		throw new AssertionError("no ranking of " + category);
	}

	/** Taps the profile's ranking row as shown on screen (scrolled to it) and waits for the profile. */
	private KChartProfile tapRanked(String name) {
		AbsListView list = (AbsListView) top().findViewById(R.id.list_ranking);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof RankObject && name.equals(((RankObject) item).getTitle())) {
				// Scrolling to the row first makes it a visible child; its child index is position
				// minus first visible position, e.g. position 12 with 9 first visible is child 3.
				list.setSelection(i);
				settle();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				// waitIdle lets the profile load before the new top is cast to KChartProfile.
				waitIdle();
				return (KChartProfile) top();
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The group row of the profile's section, as its list builds it. */
	private View section(int title) {
		return sectionRow(title, false);
	}

	/** The footer row of the profile's section (its last child), as its list builds it. */
	private View footer(int title) {
		return sectionRow(title, true);
	}

	private View sectionRow(int title, boolean footer) {
		ExpandableListView list = (ExpandableListView) top().findViewById(R.id.list_profile);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Each group's row is built through the adapter with no convertView only to read its
			// title; the matching group is expanded so its children exist, and for a footer its
			// last child is built.
			View row = adapter.getGroupView(g, true, null, list);
			if (main.getString(title).equals(text(row, R.id.txt_title))) {
				list.expandGroup(g);
				return footer ? adapter.getChildView(g, adapter.getChildrenCount(g) - 1, true, null, list) : row;
			}
		}
		throw new AssertionError("no section " + main.getString(title));
	}

	/** Taps the category's radio on Step 1. */
	private void chooseCategory(String name) {
		ViewGroup rows = (ViewGroup) top().findViewById(R.id.container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Every row whose category text matches gets its radio tapped; with no match nothing
			// is tapped.
			if (name.equals(text(rows.getChildAt(i), R.id.txt_category))) {
				tap(rows.getChildAt(i).findViewById(R.id.btn_item));
			}
		}
	}

	/** Picks the date in KChartMain's date dialog, opened from the birth date row (month 1-12). */
	private void bornDate(int year, int month, int day) {
		tap(top().findViewById(R.id.selector_born_date).findViewById(R.id.btn_select));
		DatePickerDialog dialog = (DatePickerDialog) latestDialog();
		// DatePickerDialog months are 0-based, so 7 is passed as 6.
		dialog.updateDate(year, month - 1, day);
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private void bloodType(int position) {
		tap(top().findViewById(R.id.selector_blood_type).findViewById(R.id.btn_select));
		// The selector opens a list screen on top, and tapping the row at the position picks it.
		tapRow((AdapterView<?>) top().findViewById(R.id.list_general), position);
	}

	private void goodsGenre(int position) {
		tap(top().findViewById(R.id.selectview).findViewById(R.id.btn_select));
		// The genre list is looked up only after the main looper is idle, once it is on top.
		waitIdle();
		tapRow((AdapterView<?>) top().findViewById(R.id.list_items), position);
	}

	/** The image chooser (request 100) answered with the media store's image. */
	private void pickImage() {
		tap(top().findViewById(R.id.btn_pick));
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The pick button must start an activity for result with request code 100; the shadow then
		// delivers RESULT_OK with PICKED as data, as a chooser would.
		assertEquals(100, started.requestCode);
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
		waitIdle();
	}

	/** The first row's picture taken back (its delete, confirmed). */
	private void deleteImage() {
		tap(top().findViewById(R.id.btn_delete));
		tap(latestDialog().findViewById(R.id.btn_ok));
	}

	/** The last row's camera: it writes the image to the file it is given and answers with no intent. */
	private void takePhoto() throws Exception {
		ViewGroup rows = (ViewGroup) top().findViewById(R.id.container);
		// Taps the last row's pick, then acts as the camera: copies the test image to inter_image
		// in the files dir and delivers result 100 with a null intent.
		tap(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.btn_pick));
		Files.copy(MediaStoreProvider.image.toPath(), new File(main.getFilesDir(), "inter_image").toPath(), StandardCopyOption.REPLACE_EXISTING);
		main.onActivityResult(100, Activity.RESULT_OK, null);
		waitIdle();
	}

	/** The system kills KChartMain and makes it again from the state it saved, through a Parcel. */
	private void recreate() {
		Bundle saved = new Bundle();
		main.onSaveInstanceState(saved);
		Parcel parcel = Parcel.obtain();
		// The Bundle is written to a Parcel and read back with the app's class loader so its
		// Parcelables resolve; main is then replaced, so later helpers see the new activity.
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle state = parcel.readBundle(KChartMain.class.getClassLoader());
		parcel.recycle();
		main = Robolectric.buildActivity(KChartMain.class, main.getIntent()).setup(state).get();
		waitIdle();
	}

	/** Types into the top screen's field (the first with the id): an EditText or one of the app's text segments. */
	private void type(int id, String text) {
		View field = top().findViewById(id);
		((EditText) (field instanceof EditText ? field : field.findViewById(R.id.edit_content))).setText(text);
	}

	/** The first row's save button, and the dialog that confirms it, closed. */
	private void save() {
		// Only the first btn_save on the top screen is tapped, so the row saved is the first one.
		tap(top().findViewById(R.id.btn_save));
		assertEquals("保存しました。", dialogText());
		tap(latestDialog().findViewById(R.id.btn_ok));
	}

	/** Step 6's submit, answered with success, whose message is then closed. */
	private void submitWithSuccess() {
		// Step 6's submit is the same btn_submit that next taps, so next is reused.
		next();
		assertEquals(main.getString(R.string.EDIT_STEP6_SUCCESS), dialogText());
		tap(latestDialog().findViewById(R.id.btn_ok));
	}

	/** The button shows the message, and the screen stays. */
	private void assertRefused(int button, String message) {
		// The screen is captured before the tap, so the check after ok proves the same instance is
		// still on top.
		View screen = top();
		tap(screen.findViewById(button));
		assertEquals(message, dialogText());
		tap(latestDialog().findViewById(R.id.btn_ok));
		assertSame(screen, top());
	}

	private void next() {
		tap(top().findViewById(R.id.btn_submit));
		waitIdle();
	}

	private void tapRow(AdapterView<?> list, int position) {
		// performItemClick gets a fresh view from the adapter for the position, so the row need
		// not be on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		waitIdle();
	}

	/** A tap, then half a second of the device's time, in which the screen change it starts plays out. */
	private void tap(View view) {
		click(view);
		settle();
	}

	/** Half a second of clock: the changer's animations run to their end, when it tells the screens (onChange). */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String text(int parentId, int id) {
		return text(top().findViewById(parentId), id);
	}

	private String content(int id) {
		return text(top().findViewById(id), R.id.edit_content);
	}

	private String dialogText() {
		// The message is read from the dialog window's decor view by tv_message.
		return text(latestDialog().getWindow().getDecorView(), R.id.tv_message);
	}

	private JSONObject api(String path) throws Exception {
		return new JSONObject(get(path));
	}

	/** The image served at the url is the one picked, as the app sent it (a JPEG of its size). */
	private static void assertPicked(String url) throws Exception {
		byte[] bytes;
		// Opens the url itself, so the server must serve the uploaded image there.
		try (InputStream in = new URL(url).openStream()) {
			bytes = in.readAllBytes();
		}
		// The first two bytes must be the JPEG start marker even though a PNG was picked, and the
		// 40x30 size shows the picked dimensions were kept.
		assertEquals("ffd8", String.format("%02x%02x", bytes[0], bytes[1]));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		assertEquals("40x30", image.getWidth() + "x" + image.getHeight());
	}

	/**
	 * The device's media store: it answers a picked image's file path in the DATA column (no row
	 * when noRow is set; the image itself is read through its content uri, see start), and gives
	 * a file the camera is to write a content uri (scan_file, asked by the system when the chooser
	 * starts with a file:// EXTRA_OUTPUT).
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so the tests can change them between picks; the provider instance reads them on
		 * each query.
		 */
		static File image;
		static boolean noRow;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column is returned, whatever projection is asked; with noRow the
			// cursor is empty, so the app gets no path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			if (!noRow) {
				cursor.addRow(new Object[] {image.getPath()});
			}
			return cursor;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Every call, whatever its method, answers EXTRA_STREAM with the same content uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
			return out;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are not used: insert gives null, and delete and update change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
