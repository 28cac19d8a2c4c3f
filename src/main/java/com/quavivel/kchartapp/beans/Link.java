/*
 * Moves a link through a Parcel. writeToParcel writes the saved flag as one byte, then the id,
 * three strings and both times as milliseconds, and the Parcel constructor reads them back in that
 * same order. CREATOR is what lets Profile rebuild its list of links with createTypedArrayList.
 */
package com.quavivel.kchartapp.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;

/**
 * Parcelable profile link; writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
public class Link implements Parcelable{

	private int id;
	private String title;
	private String url;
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
		// True is written as 1 and false as 0; on reading, only 1 counts as true.
		dest.writeByte((byte) (isSaved?1:0));
		dest.writeInt(id);
		dest.writeString(getString(title));
		dest.writeString(getString(url));
		dest.writeString(getString(resource_uri));
		dest.writeLong(getTime(pub_date));
		dest.writeLong(getTime(update_date));
	}

	public Link()
	{

	}

	public Link(Parcel dest)
	{
		isSaved = dest.readByte() == 1;
		id = dest.readInt();
		title = dest.readString();
		url = dest.readString();
		resource_uri = dest.readString();
		// For example, a Timestamp of 1000 ms is written as 1000 and read back as new
		// Timestamp(1000). Precision below one millisecond is lost, because only getTime() is
		// written.
		pub_date = new Timestamp(dest.readLong());
		update_date = new Timestamp(dest.readLong());
	}

	// Parcelling part
	public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
		public Link createFromParcel(Parcel in) {
			return new Link(in);
		}

		public Link[] newArray(int size) {
			return new Link[size];
		}
	};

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
	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
	public void setPub_date(Timestamp pub_date) {
		this.pub_date = pub_date;
	}
	public void setUpdate_date(Timestamp update_date) {
		this.update_date = update_date;
	}
}
