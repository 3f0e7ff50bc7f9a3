/*
 * Page action bean holding the url that the download action opens.
 */
package net.zalvavik.model;

/**
 * The "download" page action: url opened in the browser.
 */
public class DownBean extends ActionBean {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
