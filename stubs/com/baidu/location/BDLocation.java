/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it, built
 * from the device's last known android.location.Location (or a failed fix).
 */
package com.baidu.location;

public class BDLocation {

	/** Fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be had (no last known position, or no permission). */
	public static final int TypeCriteriaException = 62;
	/** The SDK's code for a fix from its cache; this stand-in reports the provider's code instead. */
	public static final int TypeCacheLocation = 65;
	/** Fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeCriteriaException;
	/** A failed fix reports the smallest double, as the SDK does. */
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String addrStr;
	private String city;

	BDLocation() {
	}

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	void setAddress(String addrStr, String city) {
		this.addrStr = addrStr;
		this.city = city;
	}

	/**
	 * Only 61, 161 or 62 come from this stub; the SDK has further codes for other kinds of
	 * failure, which this stub never reports.
	 */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Address text, when an address was asked for (addrType "all") and the device's Geocoder had one. */
	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	/** The SDK's own city code; the device has no such code, so this is null. */
	public String getCityCode() {
		return null;
	}
}
