/*
 * Reads the entity's stream through ImageLoaderUtils, which gunzips it when needed, copies all
 * bytes into memory and decodes them with the entity's charset or UTF-8.
 */
package net.zalvavik.android.lib.util.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zalvavik.appcommons.loader.ImageLoaderUtils;

import org.apache.http.HttpEntity;

/**
 * Reads a response body as text. Unlike org.apache.http.util.EntityUtils it gunzips a gzip
 * Content-Encoding and takes UTF-8 when the Content-Type names no charset.
 */
public class EntityUtils {

	/** The body as text, or null when the entity has no content. */
	public static String toString(HttpEntity entity) throws IOException {
		InputStream in = ImageLoaderUtils.getUngzippedContent(entity);
		// No content gives null, not "", so callers must check for null.
		if (in == null) {
			return null;
		}
		String charset = org.apache.http.util.EntityUtils.getContentCharSet(entity);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString(charset == null ? "UTF-8" : charset);
		} finally {
			// The stream is closed even when reading fails, so the entity cannot be read twice.
			in.close();
		}
	}
}
