/*
 * Page action bean carrying the dialog text and the url to open when OK is pressed, on top of the
 * inherited action name and type.
 */
package net.zalvavik.model;

/**
 * The "alertok" page action: a dialog whose OK opens url.
 */
public class AlertOkBean extends ActionBean {

	private String text;
	private String url;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
