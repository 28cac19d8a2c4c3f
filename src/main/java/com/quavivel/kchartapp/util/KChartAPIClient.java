/*
 * Sends signed HTTP requests to the KChart API and turns its JSON replies into the app's bean and
 * wrapper objects. Every request goes through get, post or their ForTest variants, which build a
 * fresh AsyncHttpClient, stamp it with a timestamp, a signature derived from KAPP_KEY and, when a
 * user is logged in, an Authorization header taken from UserManager. Response handlers hand the
 * raw body to the static parse methods, which share private helpers for the recurring shapes: a
 * "meta" paging block, an "objects" list, and per-item photo, movie, link, goods, news and rank
 * records. getProfileParam goes the other way, flattening an edited Profile into indexed form
 * fields for upload.
 */
package com.quavivel.kchartapp.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.beans.About;
import com.quavivel.kchartapp.beans.Campaign;
import com.quavivel.kchartapp.beans.Category;
import com.quavivel.kchartapp.beans.Field;
import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.beans.GoodsCategory;
import com.quavivel.kchartapp.beans.GraphData;
import com.quavivel.kchartapp.beans.Link;
import com.quavivel.kchartapp.beans.Meta;
import com.quavivel.kchartapp.beans.Movie;
import com.quavivel.kchartapp.beans.MyPageInfo;
import com.quavivel.kchartapp.beans.News;
import com.quavivel.kchartapp.beans.NewsObject;
import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.beans.QnA;
import com.quavivel.kchartapp.beans.Rank;
import com.quavivel.kchartapp.beans.RankItem;
import com.quavivel.kchartapp.beans.RankObject;
import com.quavivel.kchartapp.json.GoodsJson;
import com.quavivel.kchartapp.json.HomeJson;
import com.quavivel.kchartapp.json.LinkJson;
import com.quavivel.kchartapp.json.MovieJson;
import com.quavivel.kchartapp.json.NewsJson;
import com.quavivel.kchartapp.json.PhotoJson;
import com.quavivel.kchartapp.json.ProfileJson;
import com.quavivel.kchartapp.json.RankJson;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KChartAPIClient {
	/**
	 * Prefixed to every path passed to get and post by plain string concatenation; the ForTest
	 * variants skip it and use the URL exactly as given.
	 */
	public static final String BASE_URL = "http://api.example";
	public static final String TAG = "KChart";
	// Signing key: the part before '.' is prefixed and the part after it suffixed to the timestamp
	public static final char[] KAPP_KEY = {'K','E','Y','_', 'P','A','R','T',
										'_','1','.','K', 'E','Y','_','P',
										'A','R','T','_', '2'};
	
	/**
	 * A new client is built for every call, so headers added for one request never carry into the
	 * next, and each request is signed with its own fresh timestamp.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		setGetDefaultHeaders(client);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient postClient = new AsyncHttpClient();
		setPostDefaultHeaders(postClient);
		postClient.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Uses the same signed headers as post, but the url must already be absolute because BASE_URL
	 * is not prepended.
	 */
	public static void postForTest(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient postClient = new AsyncHttpClient();
		setPostDefaultHeaders(postClient);
		postClient.post(url, params, responseHandler);
	}

	/**
	 * GET counterpart of postForTest: signed and JSON-typed like get, with the url used unchanged.
	 */
	public static void getForTest(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		setGetDefaultHeaders(client);
		client.get(url, params, responseHandler);
	}

	/**
	 * No separator is inserted, so callers pass paths that start with '/', e.g. "/news" becomes
	 * BASE_URL + "/news".
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
	
	/**
	 * Splits KAPP_KEY at '.' and places the seconds timestamp between the two halves before
	 * hashing with CommonUtil.getMD5String. For timestamp 1234 the hashed text is first part +
	 * "1234" + second part. A key without a '.' makes the second nextToken throw
	 * NoSuchElementException.
	 */
	private static String getSignature(long timeStamp){
		StringTokenizer values = new StringTokenizer(new String(KAPP_KEY), ".");
		String key = values.nextToken()+timeStamp+values.nextToken();
		return CommonUtil.getMD5String(key);
	}
	
	/**
	 * POST deliberately sets no Content-Type, so the body encoding follows what the RequestParams
	 * hold. For example, the File entries added by getProfileParam are sent as multipart.
	 */
	private static void setPostDefaultHeaders(AsyncHttpClient aClient) {
		setDefaultHeaders(aClient);
	}
	
	/**
	 * Only GET requests declare a JSON content type on top of the shared signed headers.
	 */
	private static void setGetDefaultHeaders(AsyncHttpClient aClient) {
		setDefaultHeaders(aClient);
		aClient.addHeader("Content-Type", "application/json");
	}
	
	/**
	 * Shared by every request path. It adds the optional Authorization header and then the
	 * signature and timestamp pair.
	 */
	private static void setDefaultHeaders(AsyncHttpClient aClient) {
		// When UserManager.mContext is null the login check is skipped, so requests made before it
		// is set go out without Authorization.
		if (UserManager.mContext != null) {
			if (UserManager.isLoggedIn()) {
				aClient.addHeader("Authorization", UserManager.getAuthorizationHeaderValue());
			}
		}
		// Whole seconds, e.g. 1234567 ms becomes 1234. The same value feeds both the signature and
		// the timestamp header, so the two always match; reading the clock twice could make them
		// differ across a second boundary.
		long timeStamp = System.currentTimeMillis()/1000;
		aClient.addHeader("x-app-signature", getSignature(timeStamp));
		aClient.addHeader("x-app-timestamp", ""+timeStamp);
	}
	
	/**
	 * Parses the home screen reply. "ranks", "category" and "news" are required arrays whose
	 * absence throws JSONException, while "published" and "published_ago" fall back to "" and 0.
	 */
	public static HomeJson getHomeJson(String json_string) throws JSONException{
		HomeJson homeJson = new HomeJson();
		JSONObject root = new JSONObject(json_string);
		JSONArray ran = root.getJSONArray("ranks");
		homeJson.setRanks(getJSONRank(ran));

		JSONArray cat = root.getJSONArray("category");
		homeJson.setCategories(getJSONCategory(cat));
		
		String pub = root.optString("published");
		int pub_ago = root.optInt("published_ago");
		homeJson.setPublised(pub);
		homeJson.setPublished_ago(pub_ago);
		
		JSONArray news = root.getJSONArray("news");
		homeJson.setNews(getJSONNews(news));
		
		return homeJson;
	}

	/**
	 * Builds the user's page info. Scalar fields fall back to "" or 0 when absent, but a missing
	 * "can_vote_categories" array throws JSONException.
	 */
	public static MyPageInfo getMypageInfo(String json_string) throws JSONException {
		MyPageInfo mypage_info = new MyPageInfo();
		JSONObject root = new JSONObject(json_string);
		mypage_info.setTotal_vote(root.optInt("total_vote_count"));
		mypage_info.setPoint(root.optInt("point"));
		mypage_info.setNickname(root.optString("nickname"));
		mypage_info.setUsername(root.optString("username"));
		mypage_info.setArea(root.optString("area"));
		mypage_info.setSex(root.optString("sex"));
		mypage_info.setCategory_count(root.optInt("category_count"));
		mypage_info.setToday_vote_count(root.optInt("today_vote_count"));
		// pk is read as a number and stored as text, so an absent pk becomes "0" rather than "".
		mypage_info.setPk(""+root.optInt("pk"));
		// Date strings are passed through CommonUtil.getTimeStamp before storing; the same
		// conversion is used for every date field in this class.
		mypage_info.setDate_joined(CommonUtil.getTimeStamp(root.optString("date_joined")));
		mypage_info.setAge_group(root.optInt("age_group"));
		mypage_info.setEmail(root.optString("email"));
		JSONArray cat = root.getJSONArray("can_vote_categories");
		mypage_info.setVotedCategories(getJSONMypageCategory(cat));
		
		return mypage_info;
	}
	
	/**
	 * Parses one profile. Most text fields default to "", but "rank_graph_data", "vote_graph_data"
	 * and the "goods", "links", "movies" and "photos" arrays are required, and any of them missing
	 * aborts the whole parse with JSONException.
	 */
	public static ProfileJson getProfileJson(String json_string) throws JSONException{
		ProfileJson profileJson = new ProfileJson();
		// The Profile is filled through the reference returned by profileJson.getProfile(), and
		// the wrapper is what gets returned.
		Profile profile = profileJson.getProfile();
		JSONObject root = new JSONObject(json_string);
		
		profile.setAlbum_info(root.optString("album_info", ""));
		profile.setBlood_type(root.optString("blood_type", ""));
		profile.setBorn_date(root.optString("born_date", ""));
		profile.setBorn_from(root.optString("born_from", ""));
		profile.setCasting(root.optString("casting", ""));
		profile.setCategory(
				new Category(
						root.optString("category", ""),
						root.optString("category_id", ""),
						root.optString("template", "")
					)
				);
		profile.setCompany(root.optString("company", ""));
		profile.setDescription(root.optString("description", ""));
		profile.setGenre(root.optString("genre", ""));
		// can_edit is kept as a string, so callers compare it with "true"/"false" text rather than
		// a boolean.
		profile.setCan_edit(root.optString("can_edit", "false"));
		
		// The rank graph keeps hourly, monthly and weekly series plus recent and max rank; the
		// vote graph below reuses the same series variables but records per-period totals instead.
		JSONObject rank_graph_data = root.getJSONObject("rank_graph_data");
		JSONArray hourly = rank_graph_data.getJSONArray("hourly");
		JSONArray monthly = rank_graph_data.getJSONArray("monthly");
		JSONArray weekly = rank_graph_data.getJSONArray("weekly");
		GraphData data = new GraphData(
							CommonUtil.getIntArrayFromJson(hourly),
							CommonUtil.getIntArrayFromJson(monthly),
							CommonUtil.getIntArrayFromJson(weekly)
						);
		data.setRecent_rank(rank_graph_data.optInt("recent_rank"));
		data.setMaxRank(rank_graph_data.optInt("max_rank"));
		profile.setRankGraphData(data);
		
		JSONObject vote_graph_data = root.getJSONObject("vote_graph_data");
		hourly = vote_graph_data.getJSONArray("hourly");
		monthly = vote_graph_data.getJSONArray("monthly");
		weekly = vote_graph_data.getJSONArray("weekly");
		data = new GraphData(
							CommonUtil.getIntArrayFromJson(hourly),
							CommonUtil.getIntArrayFromJson(monthly),
							CommonUtil.getIntArrayFromJson(weekly)
						);
		data.setHourly_total(vote_graph_data.optInt("hourly_total"));
		data.setMonthly_total(vote_graph_data.optInt("monthly_total"));
		data.setWeekly_total(vote_graph_data.optInt("weekly_total"));
		profile.setVoteGraphData(data);
		
		JSONArray goods = root.getJSONArray("goods");
		profile.setGoods(getJSONGoods(goods));
		
		// Height is read as a double, defaulting to 0, and narrowed to float; getProfileParam
		// treats 0 as "not set".
		profile.setHeight((float) root.optDouble("height", 0));
		profile.setId(root.optString("id",""));
		profile.setJob(root.optString("job", ""));
		profile.setLabel(root.optString("label",""));
		
		JSONArray links = root.getJSONArray("links");
		profile.setLinks(getJSONLinks(links));
		profile.setMember_info(root.optString("member_info", ""));
		profile.setMore_info(root.optString("more_info",""));
		
		JSONArray movies = root.getJSONArray("movies");
		profile.setMovies(getJSONMovies(movies));
		profile.setName(root.optString("name", ""));
		profile.setName_ka(root.optString("name_ka", ""));
		JSONArray photos = root.getJSONArray("photos");
		profile.setPhotos(getJSONPhotos(photos));
		profile.setPub_date(CommonUtil.getTimeStamp(root.optString("pub_date")));
		profile.setRel_date(CommonUtil.getTimeStamp(root.optString("rel_date")));
		profile.setResource_uri(root.optString("resource_uri"));
		profile.setSingle_info(root.optString("single_info", ""));
		profile.setStaff(root.optString("staff", ""));
		profile.setSubtitle(root.optString("subtitle", ""));
		profile.setTemplate(root.optString("template", ""));
		profile.setTitle(root.optString("title", ""));
		profile.setUpdate_date(CommonUtil.getTimeStamp(root.optString("update_date")));
		
		return profileJson;
	}
	
	/**
	 * Public parser for a goods category array. It reads each entry's id as a string and converts
	 * its two dates.
	 */
	public static ArrayList<GoodsCategory> getJSONGoodsCategory(JSONArray arr) throws JSONException{
		ArrayList<GoodsCategory> ret = new ArrayList<GoodsCategory>();
		for(int i=0 ;i<arr.length();i++){
			JSONObject obj = arr.getJSONObject(i);
			GoodsCategory goods_category = new GoodsCategory();
			goods_category.setCategory(obj.optString("category"));
			goods_category.setId(obj.optString("id"));
			goods_category.setPub_date(CommonUtil.getTimeStamp(obj.optString("pub_date")));
			goods_category.setResource_uri(obj.optString("resource_uri"));
			goods_category.setUpdate_date(CommonUtil.getTimeStamp(obj.optString("update_date")));
			ret.add(goods_category);
		}
		return ret;
	}
	
	/**
	 * The JSON keys image_medium and image_square map to the medium and square image setters. An
	 * empty array yields an empty list.
	 */
	private static ArrayList<Photo> getJSONPhotos(JSONArray arr) throws JSONException{
		ArrayList<Photo> ret = new ArrayList<Photo>();
		for(int i=0;i<arr.length();i++)	{
			JSONObject obj = arr.getJSONObject(i);
			Photo photo = new Photo();
			photo.setCaption(obj.optString("caption"));
			photo.setId(obj.optInt("id"));
			photo.setImage(obj.optString("image"));
			photo.setImage_thumbnail(obj.optString("image_thumbnail"));
			photo.setMediumImage(obj.optString("image_medium"));
			photo.setSquareImage(obj.optString("image_square"));
			photo.setPub_date(CommonUtil.getTimeStamp(obj.optString("pub_date")));
			photo.setUpdate_date(CommonUtil.getTimeStamp(obj.optString("update_date")));
			ret.add(photo);
		}
		return ret;
	}

	private static ArrayList<Campaign> getJSONCamPaigns(JSONArray arr) throws JSONException{
		ArrayList<Campaign> ret = new ArrayList<Campaign>();
		for(int i=0;i<arr.length();i++)	{
			arr.getJSONObject(i);
			Campaign campaign = new Campaign();
			ret.add(campaign);
		}
		return ret;
	}

	/**
	 * Movie thumbnails come from the "image_thumbnail_url" key, unlike photos and goods, which use
	 * "image_thumbnail".
	 */
	private static ArrayList<Movie> getJSONMovies(JSONArray arr) throws JSONException{
		ArrayList<Movie> ret = new ArrayList<Movie>();
		for(int i=0;i<arr.length();i++)	{
			JSONObject obj = arr.getJSONObject(i);
			Movie movie = new Movie();
			movie.setId(obj.optInt("id"));
			movie.setImage_thumbnail(obj.optString("image_thumbnail_url"));
			movie.setPub_date(CommonUtil.getTimeStamp(obj.optString("pub_date")));
			movie.setResource_uri(obj.optString("resource_uri"));
			movie.setTitle(obj.optString("title"));
			movie.setUpdate_date(CommonUtil.getTimeStamp(obj.optString("update_date")));
			movie.setUrl(obj.optString("url"));
			ret.add(movie);
		}
		return ret;
	}

	/**
	 * Reads link entries. Missing keys fall back to optString/optInt defaults rather than failing.
	 */
	private static ArrayList<Link> getJSONLinks(JSONArray arr) throws JSONException{
		ArrayList<Link> ret = new ArrayList<Link>();
		for(int i=0;i<arr.length();i++)	{
			JSONObject obj = arr.getJSONObject(i);
			Link link = new Link();
			link.setId(obj.optInt("id"));
			link.setPub_date(CommonUtil.getTimeStamp(obj.optString("pub_date")));
			link.setResource_uri(obj.optString("resource_uri"));
			link.setTitle(obj.optString("title"));
			link.setUpdate_date(CommonUtil.getTimeStamp(obj.optString("update_date")));
			link.setUrl(obj.optString("url"));
			ret.add(link);
		}
		return ret;
	}

	/**
	 * optDouble without a fallback yields NaN when "price" is absent, and that NaN is stored on
	 * the Goods as-is.
	 */
	private static ArrayList<Goods> getJSONGoods(JSONArray arr) throws JSONException{
		ArrayList<Goods> ret = new ArrayList<Goods>();
		for(int i=0;i<arr.length();i++)	{
			JSONObject obj = arr.getJSONObject(i);
			Goods goods = new Goods();
			goods.setCategory(obj.optString("category"));
			goods.setDescription(obj.optString("description"));
			goods.setId(obj.optInt("id"));
			goods.setImage(obj.optString("image"));
			goods.setImage_thumbnail(obj.optString("image_thumbnail"));
			goods.setPrice(obj.optDouble("price"));
			goods.setPub_date(CommonUtil.getTimeStamp(obj.optString("pub_date")));
			goods.setRelated_url(obj.optString("related_url"));
			goods.setResource_uri(obj.optString("resource_uri"));
			goods.setTitle(obj.optString("title"));
			goods.setUpdate_date(CommonUtil.getTimeStamp(obj.optString("update_date")));
			ret.add(goods);
		}
		return ret;
	}
	
	/**
	 * Parses search results where "search_results" is an object keyed by category name, each key
	 * holding an array of ranks. Every RankObject is tagged with the key it came from, and lists
	 * are appended in the order names() returns the keys.
	 */
	public static RankJson getRankJson(String json_string) throws JSONException{
		RankJson rankJson = new RankJson();
		JSONObject root = new JSONObject(json_string);
		JSONObject meta = root.getJSONObject("meta");
		rankJson.setMeta(getJSONMeta(meta));
		JSONObject obj = root.getJSONObject("search_results");
		ArrayList<RankObject> ranks = new ArrayList<RankObject>();
		// names() returns null for an object with no keys, so an empty "search_results" throws
		// NullPointerException on the first length() call. The catch turns that into an empty
		// ranks list, and any later NPE returns whatever was gathered so far.
		try {
			for(int i =0;i<obj.names().length();i++) {
				JSONArray array = obj.getJSONArray(obj.names().getString(i));
				ranks.addAll(getJSONRankObject(array, obj.names().getString(i)));
			}
		} catch (NullPointerException e) {
			rankJson.setRanks(ranks);
			return rankJson;
		}
		rankJson.setRanks(ranks);
		return rankJson;
	}
	
	/**
	 * Reads the "objects" array into full Category records, passing the nine fields positionally
	 * to the Category constructor; sequence is the only numeric one.
	 */
	public static ArrayList<Category> getRankCategory(String json_string) throws JSONException{
		JSONObject root = new JSONObject(json_string);
		JSONArray array = root.getJSONArray("objects");
		ArrayList<Category> categories = new ArrayList<Category>();
		for(int i=0;i<array.length();i++) {
			JSONObject jsonItem = array.getJSONObject(i);
			
			Category category = new Category(
					jsonItem.optString("category"),
					jsonItem.optString("directory"),
					jsonItem.optString("id"),
					jsonItem.optString("pub_date"),
					jsonItem.optString("resource_uri"),
					jsonItem.optInt("sequence"),
					jsonItem.optString("template"),
					jsonItem.optString("update_date"),
					jsonItem.optString("template_display")
				);
			categories.add(category);
		}
		return categories;
	}

	/**
	 * Same meta handling as the other list parsers, but the caller supplies the category and it is
	 * stamped onto every rank in "objects".
	 */
	public static RankJson getRankJson(String json_string,String category) throws JSONException{
		RankJson rankJson = new RankJson();
		JSONObject root = new JSONObject(json_string);
		JSONObject meta = root.getJSONObject("meta");
		rankJson.setMeta(getJSONMeta(meta));
		JSONArray obj = root.getJSONArray("objects");
		rankJson.setRanks(getJSONRankObject(obj, category));
		return rankJson;
	}

	/**
	 * News, photo, movie, link and goods replies all share one shape: a required "meta" paging
	 * object plus an "objects" array handed to the matching item parser.
	 */
	public static NewsJson getNewsJson(String json_string) throws JSONException{
		NewsJson newsJson = new NewsJson();
		JSONObject root = new JSONObject(json_string);
		JSONObject meta = root.getJSONObject("meta");
		newsJson.setMeta(getJSONMeta(meta));
		JSONArray obj = root.getJSONArray("objects");
		newsJson.setNewss(getJSONNewsObject(obj));
		return newsJson;
	}
	
	public static PhotoJson getPhotoJson(String json_string) throws JSONException{
		PhotoJson photoJson = new PhotoJson();
		JSONObject root = new JSONObject(json_string);
		JSONObject meta = root.getJSONObject("meta");
		photoJson.setMeta(getJSONMeta(meta));
		JSONArray photos = root.getJSONArray("objects");
		photoJson.setPhotos(getJSONPhotos(photos));
		return photoJson;
	}

	public static MovieJson getMovieJson(String json_string) throws JSONException{
		MovieJson movieJson = new MovieJson();
		JSONObject root = new JSONObject(json_string);
		JSONObject meta = root.getJSONObject("meta");
		movieJson.setMeta(getJSONMeta(meta));
		JSONArray movies = root.getJSONArray("objects");
		movieJson.setMovies(getJSONMovies(movies));
		return movieJson;
	}

	public static LinkJson getLinkJson(String json_string) throws JSONException{
		LinkJson linkJson = new LinkJson();
		JSONObject root = new JSONObject(json_string);
		JSONObject meta = root.getJSONObject("meta");
		linkJson.setMeta(getJSONMeta(meta));
		JSONArray links = root.getJSONArray("objects");
		linkJson.setLinks(getJSONLinks(links));
		return linkJson;
	}

	public static GoodsJson getGoodsJson(String json_string) throws JSONException{
		GoodsJson goodsJson = new GoodsJson();
		JSONObject root = new JSONObject(json_string);
		JSONObject meta = root.getJSONObject("meta");
		goodsJson.setMeta(getJSONMeta(meta));
		JSONArray goods = root.getJSONArray("objects");
		goodsJson.setGoods(getJSONGoods(goods));
		return goodsJson;
	}
	
	/**
	 * Returns the server's "message", or a fixed user-facing fallback text when the key is absent.
	 */
	public static String getMessage(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("message", "正常に完了できませんでした。すみませんが再度試してください。");
	}
	
	/**
	 * These flag getters return text, defaulting to "false". A JSON boolean true is returned by
	 * optString as the string "true", so callers compare strings.
	 */
	public static String getSuccess(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("success", "false");
	}
	
	public static String getLocked(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("locked", "false");
	}
	
	public static String getEmailExists(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("email_exists", "false");
	}
	
	public static String getNickExists(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("nickname_exists", "false");
	}
	
	public static String getEmailPasswordModified(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("password_email", "false");
	}
	
	/**
	 * Returns "api_key", or "" when absent.
	 */
	public static String getSessionKey(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("api_key", "");
	}
	
	public static String getUserName(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("username", "");
	}
	
	public static String getUserNickname(String json_string) throws JSONException{
		JSONObject obj = new JSONObject(json_string);
		return obj.optString("nickname", "");
	}
	
	/**
	 * Flattens a Profile into request fields, adding each text field only when
	 * CommonUtil.checkNull does not flag it. Related links, goods, photos and movies become
	 * indexed groups with count headers.
	 */
	public static RequestParams getProfileParam(Profile profile){
		RequestParams params = new RequestParams();
		// title falls back to name when the title is flagged, so a profile with only a name still
		// sends a title.
		if(!CommonUtil.checkNull(profile.getTitle())){
			params.put("title", profile.getTitle());
		}else if(!CommonUtil.checkNull(profile.getName())){
			params.put("title", profile.getName());
		}
		if(!CommonUtil.checkNull(profile.getName())){
			params.put("name", profile.getName());
		}
		if(!CommonUtil.checkNull(profile.getName_ka())){
			params.put("name_ka", profile.getName_ka());
		}
		if(!CommonUtil.checkNull(profile.getSubtitle())){
			params.put("subtitle",profile.getSubtitle());
		}
		if(!CommonUtil.checkNull(profile.getAlbum_info())){
			params.put("album_info", profile.getAlbum_info());
		}
		if(!CommonUtil.checkNull(profile.getBlood_type())){
			params.put("blood_type", profile.getBlood_type());
		}
		if(!CommonUtil.checkNull(profile.getBorn_date())){
			params.put("born_date", profile.getBorn_date());
		}
		if(!CommonUtil.checkNull(profile.getBorn_from())){
			params.put("born_from", profile.getBorn_from());
		}
		if(!CommonUtil.checkNull(profile.getCasting())){
			params.put("casting", profile.getCasting());
		}
		// pk is sent only when the profile has an id and carries no photos, movies or goods. A
		// profile without an id sends its category instead.
		if(!CommonUtil.checkNull(profile.getId()) && (profile.getPhotos()==null || profile.getPhotos().size()==0)
				&& (profile.getMovies()==null || profile.getMovies().size()==0) && (profile.getGoods()==null || profile.getGoods().size()==0)
				){
			params.put("pk", profile.getId());
		}else if(CommonUtil.checkNull(profile.getId())){
			if(profile.getCategory()!=null){
				params.put("category", profile.getCategory().getId());
			}
		}
		// Together with the branch above, this means the category id is sent whenever a category
		// is set, whether or not the profile has an id.
		if(!CommonUtil.checkNull(profile.getId())){
			if(profile.getCategory()!=null){
				params.put("category", profile.getCategory().getId());
			}
		}
		if(!CommonUtil.checkNull(profile.getCompany())){
			params.put("company", profile.getCompany());
		}
		if(!CommonUtil.checkNull(profile.getDescription())){
			params.put("description", profile.getDescription());
		}
		if(!CommonUtil.checkNull(profile.getGenre())){
			params.put("genre", profile.getGenre());
		}
		if(!CommonUtil.checkNull(profile.getSingle_info())){
			params.put("single_info", profile.getSingle_info());
		}
		if(!CommonUtil.checkNull(profile.getStaff())){
			params.put("staff", profile.getStaff());
		}
		// 0 means unset. Otherwise the float is sent as text, e.g. 170.5f becomes "170.5".
		if(profile.getHeight() != 0){
			params.put("height", profile.getHeight()+"");
		}
		if(!CommonUtil.checkNull(profile.getJob())){
			params.put("job", profile.getJob());
		}
		if(!CommonUtil.checkNull(profile.getLabel())){
			params.put("label", profile.getLabel());
		}
		if(!CommonUtil.checkNull(profile.getMember_info())){
			params.put("member_info", profile.getMember_info());
		}
		if(!CommonUtil.checkNull(profile.getMore_info())){
			params.put("more_info", profile.getMore_info());
		}
		
		// Each group sends a TOTAL_FORMS count, INITIAL_FORMS "0" and an empty MAX_NUM_FORMS, then
		// per-item fields indexed from 0. For example, two links give link-0-title, link-0-url,
		// link-1-title and link-1-url with TOTAL_FORMS "2".
		if(profile.getLinks()!=null && profile.getLinks().size()!=0){
			params.put("link-TOTAL_FORMS", profile.getLinks().size()+"");
			params.put("link-INITIAL_FORMS", "0");
			params.put("link-MAX_NUM_FORMS", "");
			for(int i=0; i<profile.getLinks().size(); i++) {
				Link link = profile.getLinks().get(i);
				params.put("link-"+i+"-title", link.getTitle());
				params.put("link-"+i+"-url", link.getUrl());
				params.put("link-"+i+"-profile", profile.getId());
			}
		}
		
		if(profile.getGoods()!=null && profile.getGoods().size()!=0){
			params.put("goods-TOTAL_FORMS", profile.getGoods().size()+"");
			params.put("goods-INITIAL_FORMS", "0");
			params.put("goods-MAX_NUM_FORMS", "");
			for(int i=0;i<profile.getGoods().size();i++) {
				Goods goods = profile.getGoods().get(i);
				// The profile reference is attached to each item only when the profile has an id,
				// so a new profile's items are sent without it.
				if(!CommonUtil.checkNull(profile.getId())){
					params.put("goods-"+i+"-profile", profile.getId());
				}
				params.put("goods-"+i+"-title", goods.getTitle());
				params.put("goods-"+i+"-description", goods.getDescription());
				// The cast truncates toward zero, e.g. 1299.9 becomes "1299", and a NaN price
				// becomes "0".
				params.put("goods-"+i+"-price", ((int) goods.getPrice())+"");
				params.put("goods-"+i+"-related_url", goods.getRelated_url());
				params.put("goods-"+i+"-category", goods.getCategory_id());
				
				// Any exception while resolving or attaching the image skips only that item's
				// image field; its other fields stay in the request.
				try {
					String path = goods.getImagePath().getPath();
					params.put("goods-"+i+"-image", new File(path));
				} catch (Exception e) {
					
				}
			}
		}
		
		if(profile.getPhotos()!=null && profile.getPhotos().size()!=0){
			params.put("photo-TOTAL_FORMS", profile.getPhotos().size()+"");
			params.put("photo-INITIAL_FORMS", "0");
			params.put("photo-MAX_NUM_FORMS", "");
			for(int i=0;i<profile.getPhotos().size();i++){
				if(!CommonUtil.checkNull(profile.getId())){
					params.put("photo-"+i+"-profile", profile.getId());
				}
				params.put("photo-"+i+"-caption", profile.getPhotos().get(i).getCaption());
				// Putting a File throws FileNotFoundException when the path does not exist.
				// Catching it drops that photo's image field but keeps its caption.
				try {
					Photo p = profile.getPhotos().get(i);
					String path = p.getImagePath().getPath();
					params.put("photo-"+i+"-image", new File(path));
				} catch (FileNotFoundException e) {
					
				}
			}
		}
		
		if(profile.getMovies()!=null && profile.getMovies().size()!=0){
			params.put("movie-TOTAL_FORMS", profile.getMovies().size()+"");
			params.put("movie-INITIAL_FORMS", "0");
			params.put("movie-MAX_NUM_FORMS", "");
			for(int i=0;i<profile.getMovies().size();i++) {
				Movie movie = profile.getMovies().get(i);
				if(!CommonUtil.checkNull(profile.getId())){
					params.put("movie-"+i+"-profile", profile.getId());
				}
				params.put("movie-"+i+"-title", movie.getTitle());
				// The movie URL is sent under "full_url", a different name from the "url" key it
				// is parsed from.
				params.put("movie-"+i+"-full_url", movie.getUrl());
			}
		}
		
		if(!CommonUtil.checkNull(profile.getTemplate())){
			params.put("template", profile.getTemplate());
		}
		return params;
	}
	
	/**
	 * Copies the paging block; absent numbers become 0 and absent next/previous become "".
	 */
	private static Meta getJSONMeta(JSONObject meta){
		Meta ret = new Meta();
		ret.setLimit(meta.optInt("limit"));
		ret.setNext(meta.optString("next"));
		ret.setOffset(meta.optInt("offset"));
		ret.setPrevious(meta.optString("previous"));
		ret.setTotal_count(meta.optInt("total_count"));
		return ret;
	}
	
	/**
	 * Shared by both getRankJson overloads. The category is not read from the item but supplied by
	 * the caller and stamped on every entry.
	 */
	private static ArrayList<RankObject> getJSONRankObject(JSONArray arr, String category) throws JSONException{
		ArrayList<RankObject> ret = new ArrayList<RankObject>();
		for(int i=0;i<arr.length();i++) {
			JSONObject obj = arr.getJSONObject(i);
			RankObject robj = new RankObject();
			robj.setCondition(obj.optString("condition"));
			robj.setId(obj.optString("id"));
			robj.setRank(obj.optInt("rank"));
			robj.setRel_date(CommonUtil.getTimeStamp(obj.optString("rel_date")));
			robj.setResource_uri(obj.optString("resource_uri"));
			robj.setTitle(obj.optString("title"));
			robj.setVote_count(obj.optInt("vote_count"));
			robj.setCategory(category);
			ret.add(robj);
		}
		return ret;
	}
	
	/**
	 * Expects an object with a required "about" array of title/content pairs.
	 */
	public static ArrayList<About> getAboutArray(String json_string) throws JSONException{
		JSONObject root = new JSONObject(json_string);
		JSONArray arr = root.getJSONArray("about");
		ArrayList<About> ret = new ArrayList<About>();
		for(int i=0;i<arr.length();i++) {
			JSONObject obj = arr.getJSONObject(i);
			About about = new About(obj.optString("title"),obj.optString("content"));
			ret.add(about);
		}
		return ret;
	}
	
	/**
	 * Unlike the other parsers, the reply root here is a JSON array, not an object.
	 */
	public static ArrayList<QnA> getQnaArray(String json_string) throws JSONException{
		JSONArray arr = new JSONArray(json_string);
		
		ArrayList<QnA> ret = new ArrayList<QnA>();
		for(int i=0;i<arr.length();i++) {
			JSONObject obj = arr.getJSONObject(i);
			QnA qna = new QnA(obj.optString("title"),obj.optString("content"));
			ret.add(qna);
		}
		return ret;
	}
	
	/**
	 * Returns seven strings in a fixed slot order, so callers read them by index; absent keys give
	 * "".
	 */
	public static String[] getAboutInfos(String json_string) throws JSONException{
		String[] arr = new String[7];
		JSONObject root = new JSONObject(json_string);
		JSONObject opt = root.getJSONObject("info");
		arr[0] = opt.optString("company_intro");
		arr[1] = opt.optString("company_title1");
		arr[2] = opt.optString("company_title2");
		arr[3] = opt.optString("company_address1");
		arr[4] = opt.optString("company_address2");
		arr[5] = opt.optString("about_title");
		arr[6] = opt.optString("about_content");
		return arr;
	}
	
	/**
	 * Reads "objects" entries into NewsObject records, converting the three date fields.
	 */
	private static ArrayList<NewsObject> getJSONNewsObject(JSONArray arr) throws JSONException{
		ArrayList<NewsObject> ret = new ArrayList<NewsObject>();
		for(int i=0;i<arr.length();i++) {
			JSONObject obj = arr.getJSONObject(i);
			NewsObject nobj = new NewsObject();
			nobj.setContent(obj.optString("content"));
			nobj.setId(obj.optString("id"));
			nobj.setImage_thumbnail(obj.optString("image_thumbnail"));
			nobj.setPub_date(CommonUtil.getTimeStamp(obj.optString("pub_date")));
			nobj.setRel_date(CommonUtil.getTimeStamp(obj.optString("rel_date")));
			nobj.setResource_uri(obj.optString("resource_uri"));
			nobj.setTitle(obj.optString("title"));
			nobj.setUpdate_date(CommonUtil.getTimeStamp(obj.optString("update_date")));
			ret.add(nobj);
		}
		return ret;
	}
	
	/**
	 * Each element is checked against four fixed category keys in order, and the first key holding
	 * an array wins. An element matching none is still added as a Rank with no category or items.
	 */
	private static ArrayList<Rank> getJSONRank(JSONArray ran) throws JSONException {
		ArrayList<Rank> ret = new ArrayList<Rank>();
		for(int i = 0;i<ran.length();i++){
			JSONObject obj = ran.getJSONObject(i);
			Rank rank = new Rank();
			if(obj.optJSONArray("ドラマ")!=null){
				rank.setCategory("ドラマ");
				rank.setRank(getJSONFields(obj.getJSONArray("ドラマ"),rank.getCategory()));
			}else if(obj.optJSONArray("アーティスト")!=null){
				rank.setCategory("アーティスト");
				rank.setRank(getJSONFields(obj.getJSONArray("アーティスト"), rank.getCategory()));
			}else if(obj.optJSONArray("俳優")!=null){
				rank.setCategory("俳優");
				rank.setRank(getJSONFields(obj.getJSONArray("俳優"), rank.getCategory()));
			}else if(obj.optJSONArray("女優")!=null){
				rank.setCategory("女優");
				rank.setRank(getJSONFields(obj.getJSONArray("女優"), rank.getCategory()));
			}
			ret.add(rank);
		}
		return ret;
	}

	/**
	 * Home-screen categories keep their id and dates as strings; missing keys give "" or sequence
	 * 0.
	 */
	private static ArrayList<Category> getJSONCategory(JSONArray cat) throws JSONException {
		ArrayList<Category> ret = new ArrayList<Category>();
		for(int i=0;i<cat.length();i++){
			JSONObject obj = cat.getJSONObject(i);
			Category category = new Category();
			category.setCategory(obj.optString("category", ""));
			category.setUpdate_date(obj.optString("update_date", ""));
			category.setSequence(obj.optInt("sequence", 0));
			category.setTemplate(obj.optString("template", ""));
			category.setDirectory(obj.optString("directory", ""));
			category.setPub_date(obj.optString("pub_date", ""));
			category.setId(obj.optString("id", ""));
			category.setResource_uri(obj.optString("resource_uri", ""));

			ret.add(category);
		}
		return ret;
	}
	
	/**
	 * Here id is read as a number and turned into text, so a missing id becomes "0" rather than
	 * the "" used by getJSONCategory.
	 */
	private static ArrayList<Category> getJSONMypageCategory(JSONArray cat) throws JSONException {
		ArrayList<Category> ret = new ArrayList<Category>();
		for(int i=0;i<cat.length();i++){
			JSONObject obj = cat.getJSONObject(i);
			Category category = new Category();
			category.setCategory(obj.optString("category", ""));
			category.setSequence(obj.optInt("sequence", 0));
			category.setTemplate(obj.optString("template", ""));
			category.setTemplate_display(obj.optString("template_display", ""));
			category.setDirectory(obj.optString("directory", ""));
			category.setId(Integer.toString(obj.optInt("id", 0)));

			ret.add(category);
		}
		return ret;
	}

	/**
	 * Reads the home screen's news array into News items with converted dates.
	 */
	private static ArrayList<News> getJSONNews(JSONArray news) throws JSONException {
		ArrayList<News> ret = new ArrayList<News>();
		for(int i=0;i<news.length();i++){
			JSONObject obj = news.getJSONObject(i);
			News item = new News();
			item.setUpdate_date(CommonUtil.getTimeStamp(obj.optString("update_date")));
			item.setTitle(obj.optString("title"));
			item.setContent(obj.optString("content"));
			item.setRel_date(CommonUtil.getTimeStamp(obj.optString("rel_date")));
			item.setImage_thumbnail(obj.optString("image_thumbnail"));
			item.setPub_date(CommonUtil.getTimeStamp(obj.optString("pub_date")));
			item.setId(obj.optString("id"));
			item.setResource_uri(obj.optString("resource_uri"));
			ret.add(item);
		}
		return ret;
	}
	
	/**
	 * Each entry needs a nested "fields" object, which is copied into a Field; a missing one
	 * throws JSONException. The category argument is accepted but not stored on the items.
	 */
	private static ArrayList<RankItem> getJSONFields(JSONArray array,String category) throws JSONException {
		ArrayList<RankItem> ret = new ArrayList<RankItem>();
		for(int i =0;i<array.length();i++){
			JSONObject rank = array.getJSONObject(i);
			RankItem item = new RankItem();
			item.setPk(rank.optInt("pk"));
			item.setModel(rank.optString("model"));
			
			Field field = new Field();
			JSONObject f = rank.getJSONObject("fields");
			field.setProfile(f.optInt("profile"));
			field.setCategory(f.optInt("category"));
			field.setTitle(f.optString("title"));
			field.setRank(f.optInt("rank"));
			field.setVote_count(f.optInt("vote_count"));
			field.setRel_date(CommonUtil.getTimeStamp(f.optString("rel_date")));
			field.setCondition(f.optString("condition"));
			item.setFields(field);
			
			ret.add(item);
		}
		
		return ret;
	}
}
