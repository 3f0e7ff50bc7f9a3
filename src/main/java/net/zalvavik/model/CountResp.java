/*
 * Reply holder with an int count; a reply that never sets it leaves count at 0.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * A reply whose result is a count.
 */
public class CountResp extends Resp {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
