/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the options the stand-in
 * LocationClient honours.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType = "gcj02";
	String addrType = "";

	/** Whether the GPS provider may be used (the network provider always may). */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: the stand-in reports coordinates as the device gives them. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** "all" asks for the address (getAddrStr, getCity). */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
