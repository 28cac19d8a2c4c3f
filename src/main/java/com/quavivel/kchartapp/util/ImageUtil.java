/*
 * Static helpers that decode images from content uris. Both public decoders go through decode,
 * which opens a fresh stream for each pass. The sized version decodes twice: first only the
 * bounds, to choose a sample size, then the pixels, and finally scales the result to the exact
 * size.
 */
package com.quavivel.kchartapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes picked images through the ContentResolver.
 */
public class ImageUtil {

	/**
	 * Decodes the image at its own size.
	 */
	public static Bitmap decodeUri(Context context, Uri uri) throws FileNotFoundException {
		return decode(context, uri, new BitmapFactory.Options());
	}

	/**
	 * The image as it is saved and uploaded: decoded at its own size. Returns null when the uri
	 * cannot be opened.
	 */
	public static Bitmap getFormattedBitmap(Context context, Uri uri) {
		try {
			return decodeUri(context, uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The image scaled so that its longer side is size pixels, for previews. It is first decoded
	 * with the largest power-of-two sample size that keeps it at least that large. Returns null
	 * when the uri cannot be opened.
	 */
	public static Bitmap getFormattedBitmap(Context context, Uri uri, int size) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled, and no pixels
			// are allocated.
			decode(context, uri, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// For example, a 4000x3000 image with a size of 800: 4000/2 and 4000/4 are at least
			// 800, but 4000/8 is 500, so the sample size stops at 4 and the decode gives about
			// 1000x750.
			while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(context, uri, options);
			// Continuing that example, 800/1000 gives 0.8, so the scaled bitmap is 800x600.
			float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap may return the same bitmap when the size does not change, so the
			// source is recycled only when a new bitmap was made.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		// decodeStream returns null when the data cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		try {
			// The stream is closed once the bitmap is built, and a close error is ignored.
			in.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
}
