/*
 * Holds one single image, a container layout and three further image views; it relies on the
 * default constructor.
 */
package com.quavivel.kchartapp.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;

public class PhotoViewHolder {
	public ImageView photo_image;
	public LinearLayout photo_container;
	public ImageView photo_image1;
	public ImageView photo_image2;
	public ImageView photo_image3;
}
