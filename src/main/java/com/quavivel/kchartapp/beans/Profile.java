/*
 * Moves a profile between screens through a Parcel. writeToParcel writes the strings, the float
 * and the times in a fixed order, with the nested category and the two graphs written by
 * writeParcelable and the four lists by writeTypedList. The Parcel constructor reads the same
 * sequence back, using each type's class loader or CREATOR for the nested values. Every field has
 * a getter and a setter except resource_uri and the three timestamps, which can only be set.
 */
package com.quavivel.kchartapp.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * A profile as the server sends it, or the one being edited. Parcelable; writeToParcel and the
 * Parcel constructor must keep the same field order. The category, both graphs and the lists may
 * be null and stay null after a round trip.
 */
public class Profile implements Parcelable{

	private String id;
	/**
	 * The nested Category is parcelled with writeParcelable, which writes a null marker when it is
	 * missing, so readParcelable gives null back.
	 */
	private Category category;
	private String template;
	private String title;
	private String name;
	private String name_ka;
	private String subtitle;
	private String description;
	private String album_info;
	/**
	 * "A", "B", "AB" or "O"
	 */
	private String blood_type;
	/**
	 * "yyyy-MM-dd"
	 */
	private String born_date;
	private String born_from;
	private String casting;
	private String company;
	private String genre;
	/**
	 * height has no null state: an unset height is 0.0 and is parcelled as 0.0.
	 */
	private float height;
	private String job;
	private String label;
	private String member_info;
	private String more_info;
	private String single_info;
	private String staff;
	/**
	 * "false" when the user may not edit this profile
	 */
	private String can_edit;
	private String resource_uri;
	private Timestamp pub_date;
	private Timestamp rel_date;
	private Timestamp update_date;
	/**
	 * Both graphs are optional; writeParcelable writes a null marker for a missing one, and
	 * readParcelable turns that marker back into null.
	 */
	private GraphData rankGraphData;
	private GraphData voteGraphData;
	/**
	 * writeTypedList writes each list element through that element's own writeToParcel, so every
	 * element type must keep its own read and write order in step.
	 */
	private ArrayList<Goods> goods;
	private ArrayList<Link> links;
	private ArrayList<Movie> movies;
	private ArrayList<Photo> photos;

	@Override
	public int describeContents() {
		return 0;
	}

	// Null strings are written as "", so a round trip turns null into "".
	private String getString(String aString)
	{
		return aString == null ? "" : aString;
	}

	// A null Timestamp is written as 0 and comes back as a Timestamp at 0 ms, not null.
	private long getTime(Timestamp time)
	{
		return time == null ? 0 : time.getTime();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order: id, category, thirteen strings, height, eight strings, three times, two
		// graphs and four lists. The Parcel constructor must mirror this exactly; otherwise a
		// string is read where the float or a long was written.
		dest.writeString(getString(id));
		// The incoming flags are passed on, so nested objects are written with the same flags as
		// this profile.
		dest.writeParcelable(category, flags);
		dest.writeString(getString(template));
		dest.writeString(getString(title));
		dest.writeString(getString(name));
		dest.writeString(getString(name_ka));
		dest.writeString(getString(subtitle));
		dest.writeString(getString(description));
		dest.writeString(getString(album_info));
		dest.writeString(getString(blood_type));
		dest.writeString(getString(born_date));
		dest.writeString(getString(born_from));
		dest.writeString(getString(casting));
		dest.writeString(getString(company));
		dest.writeString(getString(genre));
		// The float sits between genre and job. Moving it on only one side would make readFloat
		// consume bytes that belong to a string.
		dest.writeFloat(height);
		dest.writeString(getString(job));
		dest.writeString(getString(label));
		dest.writeString(getString(member_info));
		dest.writeString(getString(more_info));
		dest.writeString(getString(single_info));
		dest.writeString(getString(staff));
		dest.writeString(getString(can_edit));
		dest.writeString(getString(resource_uri));
		// Each date is written as its millisecond value, so a rel_date of 0 ms and a null rel_date
		// both produce 0 and read back identically.
		dest.writeLong(getTime(pub_date));
		dest.writeLong(getTime(rel_date));
		dest.writeLong(getTime(update_date));
		dest.writeParcelable(rankGraphData, flags);
		dest.writeParcelable(voteGraphData, flags);
		dest.writeTypedList(goods);
		dest.writeTypedList(links);
		dest.writeTypedList(movies);
		dest.writeTypedList(photos);
	}

	public Profile()
	{

	}

	public Profile(Parcel dest)
	{
		id = dest.readString();
		// readParcelable looks up the CREATOR of the written class through this class loader.
		category = dest.readParcelable(Category.class.getClassLoader());
		template = dest.readString();
		title = dest.readString();
		name = dest.readString();
		name_ka = dest.readString();
		subtitle = dest.readString();
		description = dest.readString();
		album_info = dest.readString();
		blood_type = dest.readString();
		born_date = dest.readString();
		born_from = dest.readString();
		casting = dest.readString();
		company = dest.readString();
		genre = dest.readString();
		height = dest.readFloat();
		job = dest.readString();
		label = dest.readString();
		member_info = dest.readString();
		more_info = dest.readString();
		single_info = dest.readString();
		staff = dest.readString();
		can_edit = dest.readString();
		resource_uri = dest.readString();
		// After these three reads, none of the timestamps is null.
		pub_date = new Timestamp(dest.readLong());
		rel_date = new Timestamp(dest.readLong());
		update_date = new Timestamp(dest.readLong());
		// GraphData is found the same way, and the rank graph is read before the vote graph,
		// matching the write order.
		rankGraphData = dest.readParcelable(GraphData.class.getClassLoader());
		voteGraphData = dest.readParcelable(GraphData.class.getClassLoader());
		// createTypedArrayList reads what writeTypedList wrote and gives null back for a null list.
		goods = dest.createTypedArrayList(Goods.CREATOR);
		links = dest.createTypedArrayList(Link.CREATOR);
		movies = dest.createTypedArrayList(Movie.CREATOR);
		photos = dest.createTypedArrayList(Photo.CREATOR);
	}

	// Parcelling part
	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
		public Profile createFromParcel(Parcel in) {
			return new Profile(in);
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Category getCategory() {
		return category;
	}
	public void setCategory(Category category) {
		this.category = category;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName_ka() {
		return name_ka;
	}
	public void setName_ka(String name_ka) {
		this.name_ka = name_ka;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAlbum_info() {
		return album_info;
	}
	public void setAlbum_info(String album_info) {
		this.album_info = album_info;
	}
	public String getBlood_type() {
		return blood_type;
	}
	public void setBlood_type(String blood_type) {
		this.blood_type = blood_type;
	}
	public String getBorn_date() {
		return born_date;
	}
	public void setBorn_date(String born_date) {
		this.born_date = born_date;
	}
	public String getBorn_from() {
		return born_from;
	}
	public void setBorn_from(String born_from) {
		this.born_from = born_from;
	}
	public String getCasting() {
		return casting;
	}
	public void setCasting(String casting) {
		this.casting = casting;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getMember_info() {
		return member_info;
	}
	public void setMember_info(String member_info) {
		this.member_info = member_info;
	}
	public String getMore_info() {
		return more_info;
	}
	public void setMore_info(String more_info) {
		this.more_info = more_info;
	}
	public String getSingle_info() {
		return single_info;
	}
	public void setSingle_info(String single_info) {
		this.single_info = single_info;
	}
	public String getStaff() {
		return staff;
	}
	public void setStaff(String staff) {
		this.staff = staff;
	}
	public String getCan_edit() {
		return can_edit;
	}
	public void setCan_edit(String can_edit) {
		this.can_edit = can_edit;
	}
	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
	public void setPub_date(Timestamp pub_date) {
		this.pub_date = pub_date;
	}
	public void setRel_date(Timestamp rel_date) {
		this.rel_date = rel_date;
	}
	public void setUpdate_date(Timestamp update_date) {
		this.update_date = update_date;
	}
	public GraphData getRankGraphData() {
		return rankGraphData;
	}
	public void setRankGraphData(GraphData rankGraphData) {
		this.rankGraphData = rankGraphData;
	}
	public GraphData getVoteGraphData() {
		return voteGraphData;
	}
	public void setVoteGraphData(GraphData voteGraphData) {
		this.voteGraphData = voteGraphData;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller change this profile.
	 */
	public ArrayList<Goods> getGoods() {
		return goods;
	}
	/**
	 * Stores the caller's list rather than a copy, so later changes the caller makes to it appear
	 * here as well.
	 */
	public void setGoods(ArrayList<Goods> goods) {
		this.goods = goods;
	}
	public ArrayList<Link> getLinks() {
		return links;
	}
	public void setLinks(ArrayList<Link> links) {
		this.links = links;
	}
	public ArrayList<Movie> getMovies() {
		return movies;
	}
	public void setMovies(ArrayList<Movie> movies) {
		this.movies = movies;
	}
	public ArrayList<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}
}
