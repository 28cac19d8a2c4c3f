/*
 * Carries a page of photos as a Meta paging block and a Photo list. Values go in through the
 * setters and come back unchanged; each is null until set.
 */
package com.quavivel.kchartapp.json;

import java.util.ArrayList;

import com.quavivel.kchartapp.beans.Photo;
import com.quavivel.kchartapp.beans.Meta;

/**
 * One page of photos: paging block and items.
 */
public class PhotoJson {

	private Meta meta;
	private ArrayList<Photo> photos;

	public Meta getMeta() {
		return meta;
	}
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
	public ArrayList<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}
}
