/*
 * Moves a movie through a Parcel. writeToParcel writes the saved flag byte, the id, four strings
 * and two times in milliseconds, and the Parcel constructor reads them in the same order. Profile
 * rebuilds its movie list with createTypedArrayList(Movie.CREATOR).
 */
package com.quavivel.kchartapp.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;

/**
 * Parcelable profile movie; writeToParcel and the Parcel constructor must keep the same field
 * order. url is the movie's (YouTube) URL.
 */
public class Movie implements Parcelable{

	private int id;
	private String title;
	private String url;
	private String image_thumbnail;
	private String resource_uri;
	private Timestamp pub_date;
	private Timestamp update_date;

	// 저장된 리소스를 구분한다.
	public boolean isSaved;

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
		// The saved flag is written first, so the constructor must read it first; swapping these
		// would shift every field that follows.
		dest.writeByte((byte) (isSaved?1:0));
		dest.writeInt(id);
		dest.writeString(getString(title));
		dest.writeString(getString(url));
		// image_thumbnail sits between url and resource_uri. A new field must be written and read
		// at the same position in both methods.
		dest.writeString(getString(image_thumbnail));
		dest.writeString(getString(resource_uri));
		dest.writeLong(getTime(pub_date));
		dest.writeLong(getTime(update_date));
	}

	public Movie()
	{

	}

	public Movie(Parcel dest)
	{
		isSaved = dest.readByte() == 1;
		id = dest.readInt();
		title = dest.readString();
		url = dest.readString();
		image_thumbnail = dest.readString();
		resource_uri = dest.readString();
		// Every read builds a new Timestamp, so after a round trip getPub_date never returns null,
		// even for a movie that had no pub_date.
		pub_date = new Timestamp(dest.readLong());
		update_date = new Timestamp(dest.readLong());
	}

	// Parcelling part
	public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
		public Movie createFromParcel(Parcel in) {
			return new Movie(in);
		}

		public Movie[] newArray(int size) {
			return new Movie[size];
		}
	};

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImage_thumbnail() {
		return image_thumbnail;
	}
	public void setImage_thumbnail(String image_thumbnail) {
		this.image_thumbnail = image_thumbnail;
	}
	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
	public Timestamp getPub_date() {
		return pub_date;
	}
	public void setPub_date(Timestamp pub_date) {
		this.pub_date = pub_date;
	}
	public void setUpdate_date(Timestamp update_date) {
		this.update_date = update_date;
	}
}
