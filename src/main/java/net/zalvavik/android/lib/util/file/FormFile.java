/*
 * An unchanging holder that PostFormEntity reads to build the headers and body of one file part.
 */
package net.zalvavik.android.lib.util.file;

import java.io.File;

/**
 * A file to send as one part of a multipart/form-data upload (see network.PostFormEntity).
 */
public class FormFile {
	/**
	 * All fields are final and set only in the constructor, so a FormFile cannot change after it
	 * is built.
	 */
	private final String filename;
	private final File file;
	private final String parameterName;
	private final String contentType;

	/**
	 * @param filename the part's filename
	 * @param file the file whose bytes are sent
	 * @param parameterName the form field name
	 * @param contentType the part's Content-Type
	 * @param sufix the file's extension; not part of the part's headers (callers send it as a
	 *            form value of their own)
	 */
	public FormFile(String filename, File file, String parameterName, String contentType, String sufix) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
