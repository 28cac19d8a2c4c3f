/*
 * A single static helper that copies one stream into another in 1024-byte chunks.
 */
package com.quavivel.kchartapp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helper.
 */
public class Utils {

	/**
	 * Copies is to os until the end of is. Neither stream is closed; a read or write error ends
	 * the copy silently.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		byte[] buffer = new byte[1024];
		try {
			int count;
			// read returns -1 only at the end of the stream. Each pass writes exactly the count
			// read, so a short last read is not padded.
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (IOException e) {
		}
	}
}
