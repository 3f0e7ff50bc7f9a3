/*
 * Builds the whole multipart body as bytes in buildBody before the ByteArrayEntity constructor
 * runs: field parts first, then file parts, then the closing delimiter. The Content-Type is set to
 * the same BOUNDARY, so the receiver can split the parts.
 */
package net.zalvavik.android.lib.util.network;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.zalvavik.android.lib.util.file.FormFile;

import org.apache.http.entity.ByteArrayEntity;

/**
 * A multipart/form-data body: one part per param, then one part per file. It uses the boundary
 * that HttpRequester puts in the request's Content-Type. The whole body is built in memory.
 */
public class PostFormEntity extends ByteArrayEntity {
	private static final String BOUNDARY = "---------7d4a6d158c9";
	private static final String CRLF = "\r\n";

	/** Null entries of files are skipped. */
	public PostFormEntity(Map<String, String> params, FormFile[] files) throws IOException {
		// The body must exist before super runs, so it is built by a static method.
		super(buildBody(params, files));
		// The boundary here must match the one buildBody writes between parts.
		setContentType("multipart/form-data; boundary=" + BOUNDARY);
	}

	private static byte[] buildBody(Map<String, String> params, FormFile[] files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// E.g. name "a" and value "1" give "--BOUNDARY", a CRLF, a Content-Disposition
				// line for name "a", an empty line, then "1" and a CRLF. The name and value are
				// not escaped.
				write(out, "--" + BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF
						+ entry.getValue() + CRLF);
			}
		}
		if (files != null) {
			for (FormFile file : files) {
				if (file == null) {
					continue;
				}
				write(out, "--" + BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"" + file.getParameterName()
						+ "\"; filename=\"" + file.getFilename() + "\"" + CRLF
						+ "Content-Type: " + file.getContentType() + CRLF + CRLF);
				// The file is copied as raw bytes with no encoding, so its length decides the body
				// size held in memory.
				InputStream in = new FileInputStream(file.getFile());
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				// Ends the file part so the next boundary starts on its own line.
				write(out, CRLF);
			}
		}
		// The trailing "--" marks the end of the body; it is always written, even when there are
		// no params or files.
		write(out, "--" + BOUNDARY + "--" + CRLF);
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		// Header text and field values are sent as UTF-8 bytes, so non-ASCII names and values keep
		// their characters.
		out.write(text.getBytes("UTF-8"));
	}
}
