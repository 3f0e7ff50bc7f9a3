/*
 * Carries a set of string values as a mutable bean, each exposed through a getter and setter pair.
 * No field has a default, so every getter returns null until its setter is called. No setter
 * validates, trims or converts its input. The class has no behaviour beyond storage and no static
 * state, and instances are not synchronized, so one should be filled on one thread or handed off
 * safely.
 */
package net.zalvavik.android.lib.util.commons;

public class SystemLogInfo {

	private String dimension;

	private String auid;
	private String af;

	private String produceversion;
	private String groupcode;

	private String asid;
	private String abt;

	private String sid;

	private String imei;

	private String version;

	private String asv;

	private String asm;
	
	private String loid;
	
	private String lgit;

	private String lait;

	private String loaddr;
	
	private String loprov;
	private String locity;
	private String userId;
	private String cname;

	/**
	 * getSid is declared apart from its setter, which comes later, but both read and write the
	 * same sid field.
	 */
	public String getSid() {
		return sid;
	}
	
	
	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getAuid() {
		return auid;
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public String getAf() {
		return af;
	}

	public void setAf(String af) {
		this.af = af;
	}
	
	public String getProduceversion() {
		return produceversion;
	}

	public void setProduceversion(String produceversion) {
		this.produceversion = produceversion;
	}

	public String getGroupcode() {
		return groupcode;
	}

	public void setGroupcode(String groupcode) {
		this.groupcode = groupcode;
	}

	public String getAsid() {
		return asid;
	}

	public void setAsid(String asid) {
		this.asid = asid;
	}

	public String getAbt() {
		return abt;
	}

	public void setAbt(String abt) {
		this.abt = abt;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}


	public String getImei() {
		return imei;
	}


	public void setImei(String imei) {
		this.imei = imei;
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public String getAsv() {
		return asv;
	}


	public void setAsv(String asv) {
		this.asv = asv;
	}


	public String getAsm() {
		return asm;
	}


	public void setAsm(String asm) {
		this.asm = asm;
	}


	public String getLoid() {
		return loid;
	}


	public void setLoid(String loid) {
		this.loid = loid;
	}


	public String getLgit() {
		return lgit;
	}


	public void setLgit(String lgit) {
		this.lgit = lgit;
	}


	public String getLait() {
		return lait;
	}


	public void setLait(String lait) {
		this.lait = lait;
	}


	public String getLoaddr() {
		return loaddr;
	}


	public void setLoaddr(String loaddr) {
		this.loaddr = loaddr;
	}


	public String getLoprov() {
		return loprov;
	}


	public void setLoprov(String loprov) {
		this.loprov = loprov;
	}


	public String getLocity() {
		return locity;
	}


	public void setLocity(String locity) {
		this.locity = locity;
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getCname() {
		return cname;
	}


	public void setCname(String cname) {
		this.cname = cname;
	}
	
}
