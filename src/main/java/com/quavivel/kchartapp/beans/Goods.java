/*
 * Describes one goods item and lets it travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order:
 * two flag bytes, id, price, nine strings, two times, then two Uris. CREATOR rebuilds items from
 * that stream. Nulls are normalised on the way out, so a round trip does not give back the same
 * values for fields that were null.
 */
package com.quavivel.kchartapp.beans;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;

public class Goods implements Parcelable{
	private String category; 
	private String category_id;
	private String description; 
	private int id;
	private String image;
	private String image_thumbnail; 
	private double price;
	private Timestamp pub_date;
	private String related_url;
	private String resource_uri;
	private String title;
	private Timestamp update_date;

	private String pub_date_string;

	// 저장된 리소스를 구분한다.
	public boolean isSaved; 
	// 이 객체를 넘겨주는 것이 인텐트의 목적인지 판단한다.
	public boolean intentToken; 
	
	private Uri imagePath;
	private Uri previewPath;


	/**
	 * Returns 0 because the written fields hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// 쓰기 편하게 하기 위해서 string 검사를 하고 빈문자열을 넣어준다.
	private String getString(String aString)
	{
		// Writing "" instead of null means a null String field comes back as "" after a round
		// trip.
		return aString == null ? "" : aString;
	}

	// 쓰기 편하게 하기 위해서 null 검사를 하고 0 을 넣어준다.
	private long getTime(Timestamp time)
	{
		// A null Timestamp is written as 0 ms, so it reads back as a Timestamp at the epoch, not
		// as null.
		return time == null ? 0 : time.getTime();
	}

	private Uri getUri(Uri uri)
	{
		// Uri.EMPTY is written instead of null, so the reading side always gets a non-null Uri
		// object.
		return uri == null ? Uri.EMPTY : uri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {


		// With a null Parcel nothing is written, and the item is silently not serialized.
		if (dest != null)
		{

			// Each boolean becomes a single byte, 1 for true and 0 for false; only b[1] and b[2]
			// are written.
			byte[] b = new byte[] {0, (byte) (isSaved?1:0), (byte) (intentToken?1:0), 0};

			dest.writeByte(b[1]);
			dest.writeByte(b[2]);


			// Everything from here on must stay in step with the read order in Goods(Parcel);
			// inserting a field in only one place shifts every later read.
			dest.writeInt (id);
			dest.writeDouble (price);

			dest.writeString (getString(title));
			dest.writeString ( getString(category));
			dest.writeString (getString(category_id));
			dest.writeString (getString(description));
			dest.writeString (getString(image));
			dest.writeString (getString(image_thumbnail));
			dest.writeString(getString(pub_date_string));
			dest.writeString (getString(related_url));
			dest.writeString (getString(resource_uri));
			dest.writeLong(getTime(pub_date));
			dest.writeLong(getTime(update_date));
			dest.writeParcelable(getUri(imagePath), 0);
			dest.writeParcelable(getUri(previewPath), 1);

		}
	}

	/**
	 * Lets callers build an empty item and fill it with setters; every field starts at null, 0 or
	 * false.
	 */
	public Goods()
	{

	}

	/**
	 * Reads in the exact order writeToParcel wrote. For example, the first byte read restores
	 * isSaved and the next one restores intentToken.
	 */
	public Goods(Parcel dest)
	{
		if(dest != null){

			// Any byte other than 1 reads as false.
			isSaved = (dest.readByte() ==1) ? true : false;
			intentToken = (dest.readByte() ==1) ? true : false;

			id = dest.readInt();
			price = dest.readDouble();

			title = dest.readString();
			category = dest.readString();
			category_id = dest.readString();
			description = dest.readString();
			image = dest.readString();
			image_thumbnail = dest.readString();
			pub_date_string = dest.readString();
			related_url = dest.readString();
			resource_uri = dest.readString();
			// A written 0 becomes new Timestamp(0), so a missing date is restored as the epoch.
			pub_date = new Timestamp(dest.readLong());
			update_date = new Timestamp(dest.readLong());
			// Uri's class loader is passed so the Uri written as a Parcelable can be recreated.
			imagePath = dest.readParcelable(Uri.class.getClassLoader());
			previewPath = dest.readParcelable(Uri.class.getClassLoader());
		}

	}

	// Parcelling part
	public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
		// Android calls this to rebuild a Goods from a Parcel that writeToParcel filled.
		public Goods createFromParcel(Parcel in) {
			return new Goods(in);
		}

		public Goods[] newArray(int size) {
			return new Goods[size];
		}
	};

	public String getPubDateString(){
		return this.pub_date_string;
	}
	public void setPubDateString(String s){
		this.pub_date_string = s;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}

	public void setPreviewPath(Uri previewPath){
		this.previewPath = previewPath;
	}

	public Uri getPreviewPath(){
		return this.previewPath;
	}

	public void setImagePath(Uri path){
		this.imagePath = path;
	}

	public Uri getImagePath(){
		return this.imagePath;
	}

	public String getImage_thumbnail() {
		return image_thumbnail;
	}
	public void setImage_thumbnail(String image_thumbnail) {
		this.image_thumbnail = image_thumbnail;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public Timestamp getPub_date() {
		return pub_date;
	}
	public void setPub_date(Timestamp pub_date) {
		this.pub_date = pub_date;
	}
	public String getRelated_url() {
		return related_url;
	}
	public void setRelated_url(String related_url) {
		this.related_url = related_url;
	}
	public String getResource_uri() {
		return resource_uri;
	}
	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Timestamp getUpdate_date() {
		return update_date;
	}
	public void setUpdate_date(Timestamp update_date) {
		this.update_date = update_date;
	}


	@Override
	public String toString() {
		// Each label runs straight into its value with no separator, e.g. id 42 prints as "id42".
		// The flags, pub_date_string and the two Uris are left out.
		return "category"+ category + "\n" +
				"category_id"+ category_id + "\n" +
				"description"+ description + "\n" +
				"id"+ id + "\n" +
				"image"+ image + "\n" +
				"image_thumbnail"+ image_thumbnail + "\n" +
				"price"+ price + "\n" +
				"pub_date"+ pub_date + "\n" +
				"related_url"+ related_url + "\n" +
				"resource_uri"+ resource_uri + "\n" +
				"title"+ title + "\n" +
				"update_date"+ update_date; 
	}

}
