/*
 * A HashMap of reply values that also carries a switch flag string. The flag is a field, not a map
 * entry, so the map's equals and hashCode ignore it.
 */
package net.zalvavik.appcommons.types;

import java.util.HashMap;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * Named values of one reply, plus the reply's switch flag ("valve").
 */
public class Pair extends HashMap<String, Object> implements BaseType {

	private static final long serialVersionUID = 1L;

	private String switchFlag;

	public String getSwitchFlag() {
		return switchFlag;
	}

	public void setSwitchFlag(String switchFlag) {
		this.switchFlag = switchFlag;
	}
}
