/*
 * Holds one record of string attributes, an Android flag and a port number as a mutable bean with
 * a getter and setter for each field and a toString that lists them all.
 */
package com.neusoft.ssp.qdrive;

public class DBInfo {
	public String getExtrajson() {
		return extrajson;
	}

	public void setExtrajson(String extrajson) {
		this.extrajson = extrajson;
	}

	/**
	 * Every string field starts as an empty string, so a getter returns "" rather than null until
	 * a setter is called; setters store whatever they get, including null, with no checks.
	 */
	private String fac = "";
	private String type = "";
	private String facID = "";
	private String typeID = "";
	private String huID = "";
	private String linkappid = "";
	private String linkappidtest = "";
	private String scankey = "";
	private String name = "";
	private String iconurl = "";
	private String noiconurl = "";
	private String linkiosver = "";
	private String linkandroidver = "";
	/**
	 * Kept as an unparsed string; nothing in this class reads or checks its contents.
	 */
	private String extrajson ="";
	/**
	 * The JavaBeans boolean pattern isAndroid/setAndroid exposes this as a bean property named
	 * "android", not "isAndroid", to reflection-based tools.
	 */
	private boolean isAndroid = false;
	/**
	 * Stays 0 until setPort is called; any int is accepted, with no range check.
	 */
	private int port = 0;

	public String getFac() {
		return fac;
	}

	public void setFac(String fac) {
		this.fac = fac;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFacID() {
		return facID;
	}

	public void setFacID(String facID) {
		this.facID = facID;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getHuID() {
		return huID;
	}

	public void setHuID(String huID) {
		this.huID = huID;
	}

	public boolean isAndroid() {
		return isAndroid;
	}

	public void setAndroid(boolean isAndroid) {
		this.isAndroid = isAndroid;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getLinkappid() {
		return linkappid;
	}

	public void setLinkappid(String linkappid) {
		this.linkappid = linkappid;
	}

	public String getLinkappidtest() {
		return linkappidtest;
	}

	public void setLinkappidtest(String linkappidtest) {
		this.linkappidtest = linkappidtest;
	}

	public String getScankey() {
		return scankey;
	}

	public void setScankey(String scankey) {
		this.scankey = scankey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getNoiconurl() {
		return noiconurl;
	}

	public void setNoiconurl(String noiconurl) {
		this.noiconurl = noiconurl;
	}

	public String getLinkiosver() {
		return linkiosver;
	}

	public void setLinkiosver(String linkiosver) {
		this.linkiosver = linkiosver;
	}

	public String getLinkandroidver() {
		return linkandroidver;
	}

	public void setLinkandroidver(String linkandroidver) {
		this.linkandroidver = linkandroidver;
	}

	@Override
	public String toString() {
		// Joins every field into one line in declaration order, except that extrajson comes after
		// linkandroidver; a field set to null prints as the text "null".
		return "DBInfo [fac=" + fac + ", type=" + type + ", facID=" + facID
				+ ", typeID=" + typeID + ", huID=" + huID + ", linkappid="
				+ linkappid + ", linkappidtest=" + linkappidtest + ", scankey="
				+ scankey + ", name=" + name + ", iconurl=" + iconurl
				+ ", noiconurl=" + noiconurl + ", linkiosver=" + linkiosver
				+ ", linkandroidver=" + linkandroidver + ", extrajson="
				+ extrajson + ", isAndroid=" + isAndroid + ", port=" + port
				+ "]";
	}
}
