/*
 * Moves a category between screens in two ways: Android parcels go through writeToParcel and the
 * Parcel constructor by way of CREATOR, and Java serialization uses the fields as they are. The
 * parcel holds sequence first as an int, then the eight strings in their declaration order.
 */
package com.quavivel.kchartapp.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A ranking category. Parcelable for saved states and Serializable for the home extra;
 * writeToParcel and the Parcel constructor must keep the same field order. id holds a decimal
 * number as text; dates are kept as the text the server sent.
 */
public class Category implements Parcelable, Serializable{

	private String category;
	private String directory;
	private String id;
	private String pub_date;
	private String resource_uri;
	private int sequence;
	/**
	 * "drama", "artist", "actor" or "actress"
	 */
	private String template;
	private String update_date;
	private String template_display;

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no content flags are reported.
		return 0;
	}

	// Null strings are written as "", so a round trip turns null into "".
	private String getString(String aString)
	{
		return aString == null ? "" : aString;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// sequence is written first and must be read first in the Parcel constructor; otherwise
		// every later value is read into the wrong field.
		dest.writeInt(sequence);
		dest.writeString(getString(category));
		dest.writeString(getString(directory));
		dest.writeString(getString(id));
		dest.writeString(getString(pub_date));
		dest.writeString(getString(resource_uri));
		dest.writeString(getString(template));
		dest.writeString(getString(update_date));
		dest.writeString(getString(template_display));
	}

	public Category()
	{

	}

	/**
	 * This short form sets only name, id and template. directory, the dates, the URI and
	 * template_display stay null, and sequence stays 0.
	 */
	public Category(String category, String id, String template)
	{
		this.category = category;
		this.id = id;
		this.template = template;
	}

	public Category(String category, String directory, String id, String pub_date, String resource_uri,
			int sequence, String template, String update_date, String template_display)
	{
		this.category = category;
		this.directory = directory;
		this.id = id;
		this.pub_date = pub_date;
		this.resource_uri = resource_uri;
		this.sequence = sequence;
		this.template = template;
		this.update_date = update_date;
		this.template_display = template_display;
	}

	public Category(Parcel dest)
	{
		// Reads in exactly the order writeToParcel wrote. Strings that were null before writing
		// come back as "", so code that checks for a missing value after a round trip must treat
		// "" as missing too.
		sequence = dest.readInt();
		category = dest.readString();
		directory = dest.readString();
		id = dest.readString();
		pub_date = dest.readString();
		resource_uri = dest.readString();
		template = dest.readString();
		update_date = dest.readString();
		template_display = dest.readString();
	}

	// Parcelling part
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		// readParcelable finds this creator when Profile rebuilds its nested category.
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPub_date(String pub_date) {
		this.pub_date = pub_date;
	}
	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}
	public void setTemplate_display(String template_display) {
		this.template_display = template_display;
	}
}
