/*
 * Plain holder for one retailer's fields, all kept as strings with a getter and setter each and no
 * checking.
 */
package com.welveza.skill.snd.util;

/**
 * One retailer from the retailer list: name, address, position and its distance from the device
 * in km (as text, for example "1.53"). Every string starts empty.
 */
public class RetailerListClass {

	/**
	 * Every field starts as "", so a getter returns null only if null was passed to its setter.
	 */
	private String name = "";
	private String address = "";
	/**
	 * Latitude and longitude are text; any conversion to numbers is left to whoever reads them.
	 */
	private String latitude = "";
	private String longitude = "";
	private String state = "";
	private String city = "";
	private String country = "";
	private String zip = "";
	private String location = "";
	/**
	 * Stored as already formatted text, not as a number, so callers that sort or compare distances
	 * have to parse it.
	 */
	private String distance = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
