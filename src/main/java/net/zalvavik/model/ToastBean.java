/*
 * Page action bean with the toast text and showtime, both strings; showtime has no getter, so only
 * text is read back.
 */
package net.zalvavik.model;

/**
 * The "tusi" page action: a toast showing text.
 */
public class ToastBean extends ActionBean {

	private String text;
	private String showtime;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}
}
