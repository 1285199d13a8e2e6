/*
 * Holds one location's display data as strings: id, name, photo link, a two-line address with
 * city, state and zip, plus locDisString and dis. It is filled either by the ten-argument
 * constructor or by setters after the empty constructor; nothing is validated or derived.
 */
package com.dalbelio.bean;

public class LocationModel {
	
	private  String  locDisString ;
	private String dis;
	private String locationID;
	private String LAddress1;
	private String LAddress2;
	private String LCity;
	private String LState;
	private String LZip;
	private String locationName;
	private String locationPhotoUrl;
	
    public LocationModel(){}
	
	/**
	 * The address parameters are lower-case versions of the L-prefixed fields, so they are
	 * assigned without this; all ten are Strings, so a reordered call still compiles.
	 */
	public LocationModel(String locDisString, String dis, String locationID,
			String lAddress1, String lAddress2, String lCity, String lState,
			String lZip, String locationName, String locationPhotoUrl) {
		super();
		this.locDisString = locDisString;
		this.dis = dis;
		this.locationID = locationID;
		LAddress1 = lAddress1;
		LAddress2 = lAddress2;
		LCity = lCity;
		LState = lState;
		LZip = lZip;
		this.locationName = locationName;
		this.locationPhotoUrl = locationPhotoUrl;
	}
	
	public String getLocDisString() {
		return locDisString;
	}
	public void setLocDisString(String locDisString) {
		this.locDisString = locDisString;
	}
	public String getDis() {
		return dis;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	public String getLocationID() {
		return locationID;
	}
	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}
	/**
	 * Accessor names keep the capital L of the field, giving getLAddress1 rather than
	 * getlAddress1.
	 */
	public String getLAddress1() {
		return LAddress1;
	}
	public void setLAddress1(String lAddress1) {
		LAddress1 = lAddress1;
	}
	public String getLAddress2() {
		return LAddress2;
	}
	public void setLAddress2(String lAddress2) {
		LAddress2 = lAddress2;
	}
	public String getLCity() {
		return LCity;
	}
	public void setLCity(String lCity) {
		LCity = lCity;
	}
	public String getLState() {
		return LState;
	}
	public void setLState(String lState) {
		LState = lState;
	}
	public String getLZip() {
		return LZip;
	}
	/**
	 * Kept as a string, so the zip text stays exactly as supplied.
	 */
	public void setLZip(String lZip) {
		LZip = lZip;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getLocationPhotoUrl() {
		return locationPhotoUrl;
	}
	public void setLocationPhotoUrl(String locationPhotoUrl) {
		this.locationPhotoUrl = locationPhotoUrl;
	}

}
