/*
 * Holds one message of a talk: the sender's name and id, the post time, the text, a picture and a
 * url, all strings with getters and setters.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * One message of a talk (read by fastjson); postDate is the time in ms as text.
 */
public class MsgInfo implements BaseType {

	private String name;
	private String userId;
	/**
	 * Milliseconds as text, so the value must be parsed to a long before GetTimeUtil.getTime can
	 * format it; for example "60000" becomes 60000L, one minute after the epoch.
	 */
	private String postDate;
	private String content;
	private String pic;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
