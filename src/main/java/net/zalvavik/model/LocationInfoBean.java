/*
 * Holds the place a location lookup returned at three levels, city, region and business district,
 * each as an id, a directory name and a name. Every value is text, ids included. Only cityId and
 * cityName can be read back; the other seven fields have setters only.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * Reply of unity/locate: id, directory name and name of the city, area and business district.
 */
public class LocationInfoBean implements BaseType {

	/**
	 * The city level is the only one with getters, so code that needs the region or business
	 * values must add getters for them.
	 */
	private String cityId;
	private String cityDirName;
	private String cityName;
	private String regionId;
	private String regionDirName;
	private String regionName;
	private String businessId;
	private String businessDirName;
	private String businessName;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityDirName(String cityDirName) {
		this.cityDirName = cityDirName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setRegionDirName(String regionDirName) {
		this.regionDirName = regionDirName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setBusinessDirName(String businessDirName) {
		this.businessDirName = businessDirName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
}
