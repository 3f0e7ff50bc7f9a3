/*
 * Plain holder for one city of the city table. id, name, dirname and pinyin have getters and
 * setters, while versionName and versionTime, the version of the city's area data, can only be
 * set. Every value is a string, the id included, so ids compare as text.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * A city row of the city table: id, name, directory name, pinyin and the version of its area data.
 */
public class CityBean implements BaseType {

	private String id;
	private String name;
	private String dirname;
	private String pinyin;
	private String versionName;
	private String versionTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirname() {
		return dirname;
	}

	public void setDirname(String dirname) {
		this.dirname = dirname;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionTime(String versionTime) {
		this.versionTime = versionTime;
	}
}
