/*
 * Reply holder whose result is an array of picture url strings; the array stays null until it is
 * set.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of otherinfopics/ (read by fastjson): result holds the picture urls.
 */
public class ImageList extends Resp {

	private String[] result;

	public String[] getResult() {
		return result;
	}

	public void setResult(String[] result) {
		this.result = result;
	}
}
