/*
 * Describes one photo with its id, caption, four image strings, two times and two local Uris, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep one order: two flag bytes, id, five strings, two times, then two Uris. CREATOR
 * rebuilds photos from that stream. Nulls are swapped for "", 0 or Uri.EMPTY on the way out, so a
 * round trip turns null fields into those values rather than null.
 */
package com.quavivel.kchartapp.beans;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;

public class Photo implements Parcelable{

	
	/**
	 * 아이디
	 */
	private int id;
	/**
	 * 디스크립션
	 */
	private String caption;
	/**
	 * 원본 주소
	 */
	private String image;
	private String square_image;
	private String medium_image;
	/**
	 * 썸네일 이미지
	 */
	private String image_thumbnail;
	/**
	 * 생성된 시간
	 */
	private Timestamp pub_date;
	/**
	 * 업데이트된 시간
	 */
	private Timestamp update_date;
	
	/**
	 * Local Uris, kept separate from the image address strings above.
	 */
	private Uri imagePath;
	private Uri previewPath;
	
	// 저장된 리소스를 구분한다.
	public boolean isSaved; 
	// 이 객체를 넘겨주는 것이 인텐트의 목적인지 판단한다.
	public boolean intentToken; 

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
		return aString == null ? "" : aString;
	}

	// 쓰기 편하게 하기 위해서 null 검사를 하고 0 을 넣어준다.
	private long getTime(Timestamp time)
	{
		return time == null ? 0 : time.getTime();
	}
	
	/**
	 * Uri.EMPTY stands in for null so the reading side always gets a Uri object.
	 */
	private Uri getUri(Uri uri)
	{
		return uri == null ? Uri.EMPTY : uri;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {


		// If the Parcel is null, nothing is written.
		if (dest != null)
		{

			// The booleans become single bytes, 1 or 0; only b[1] and b[2] are written.
			byte[] b = new byte[] {0, (byte) (isSaved?1:0), (byte) (intentToken?1:0), 0};

			dest.writeByte(b[1]);
			dest.writeByte(b[2]);
			
			// From here the write order must match Photo(Parcel) exactly, because a field added in
			// only one place shifts every read that follows it.
			dest.writeInt (id);
			dest.writeString (getString(caption));
			dest.writeString(getString(image));
			dest.writeString(getString(square_image));
			dest.writeString(getString(medium_image));
			dest.writeString(getString(image_thumbnail));
			dest.writeLong(getTime(pub_date));
			dest.writeLong(getTime(update_date));
			dest.writeParcelable(getUri(imagePath), 0);
			dest.writeParcelable(getUri(previewPath), 1);
		}
	}

	/**
	 * Builds an empty photo to be filled by setters; its fields start at null, 0 or false.
	 */
	public Photo()
	{

	}

	/**
	 * Reads back in the order writeToParcel used. For example, the fifth string read fills
	 * image_thumbnail.
	 */
	public Photo(Parcel dest)
	{
		if(dest !=null){
			
			// Only a byte equal to 1 restores true; any other value reads as false.
			isSaved = (dest.readByte() ==1) ? true : false;
			intentToken = (dest.readByte() ==1) ? true : false;
			
			this.id = dest.readInt();
			this.caption = dest.readString();
			this.image = dest.readString();
			this.square_image = dest.readString();
			this.medium_image = dest.readString();
			this.image_thumbnail = dest.readString();
			
			// A stored 0 becomes new Timestamp(0) rather than null.
			this.pub_date = new Timestamp(dest.readLong());
			this.update_date = new Timestamp(dest.readLong());
			
			// Uri's class loader lets the written Uri Parcelables be recreated.
			this.imagePath = dest.readParcelable(Uri.class.getClassLoader());
			this.previewPath = dest.readParcelable(Uri.class.getClassLoader());
			
		}
	}

	// Parcelling part  
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		// Android calls this to turn a Parcel written by writeToParcel back into a Photo.
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
	
	public String getCaption(){
		return this.caption;
	}
	
	public void setCaption(String aCaption){
		this.caption = aCaption;
	}
	public int getId(){
		return this.id;
	}
	
	public void setId(int id){
		this.id = id;
	}
	public String getImage(){
		return this.image;
	}
	
	public String getSquareImage(){
		return this.square_image;
	}
	
	public void setSquareImage(String aImage){
		this.square_image = aImage;
	}
	
	public String getMediumImage(){
		return this.medium_image;
	}
	
	public void setMediumImage(String aImage){
		this.medium_image = aImage;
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
	
	public void setImage(String image){
		this.image = image;
	}
	
	public String getImage_thumbnail(){
		return this.image_thumbnail;
	}
	public void setImage_thumbnail(String image_thumbnail){
		this.image_thumbnail = image_thumbnail;
	}
	public Timestamp getPub_date(){
		return this.pub_date;
	}
	
	public void  setPub_date(Timestamp aPub_date){
		this.pub_date = aPub_date;
	}
	
	public Timestamp getUpdate_date(){
		return this.update_date;
	}
	
	public void setUpdate_date(Timestamp aUpdate_date){
		this.update_date = aUpdate_date;
	}
}
