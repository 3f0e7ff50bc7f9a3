/*
 * Holds the client facts a page receives as its cookie object: seventeen string fields with a
 * getter and setter each. Because the JSON object is built from the getters, each getter fixes a
 * key, so renaming a getter or adding one changes what pages receive. Unlike the action beans, it
 * neither extends ActionBean nor implements BaseType. A field that is never set stays null.
 */
package net.zalvavik.model;

/**
 * The client facts sent to pages as the "cookie" JSON object; the JSON object is built from
 * the getters.
 */
public class ClientCookieBean {

	private String apn;
	private String brand;
	private String channelid;
	private String cid;
	private String cimei;
	private String cversion;
	/**
	 * Latitude is kept as text, as is lon below, so a consumer that needs numbers must parse both.
	 */
	private String lat;
	private String lon;
	private String m;
	private String os;
	private String osv;
	private String owner;
	private String platform;
	private String productorid;
	private String r;
	private String ua;
	private String uid;

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCimei() {
		return cimei;
	}

	public void setCimei(String cimei) {
		this.cimei = cimei;
	}

	public String getCversion() {
		return cversion;
	}

	public void setCversion(String cversion) {
		this.cversion = cversion;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsv() {
		return osv;
	}

	public void setOsv(String osv) {
		this.osv = osv;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getProductorid() {
		return productorid;
	}

	public void setProductorid(String productorid) {
		this.productorid = productorid;
	}

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
