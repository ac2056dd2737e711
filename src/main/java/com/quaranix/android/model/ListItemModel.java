/*
 * Holds one row's values as plain fields with getters and setters and no logic, so each value
 * comes back exactly as it was set. Most values are strings, including distance and price, so any
 * parsing or number formatting falls to the code that reads them. Only longiture and latiture are
 * doubles, and those two default to 0.0 until they are set.
 */
package com.quaranix.android.model;

/**
 * One list row: filled from the server's JSON and read by the list screens.
 */
public class ListItemModel {
	/**
	 * id and _id are separate fields with their own accessors; setting one leaves the other
	 * unchanged.
	 */
	private String id;
	private String _id;
	private String title;
	private String imageUrl;
	private String noticedesp;
	private String publishertime;
	private String remark;
	/**
	 * Kept as text; any arithmetic on the distance needs parsing by the reader.
	 */
	private String distance;
	private String isnav;
	private String address;
	private String type;
	private String phone;
	private String leader;
	private String parentId;
	private String publisher;
	private String totalok;
	private String totalwait;
	private String cardNum;
	/**
	 * A string, not a number, so its formatting is whatever the setter was given.
	 */
	private String price;
	private String createdt;
	private String endCreatedt;
	/**
	 * Stays 0.0 until setLongiture is called, so a row whose position was never set reads as
	 * coordinate 0.
	 */
	private double longiture;
	private double latiture;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getNoticedesp() {
		return noticedesp;
	}

	public void setNoticedesp(String noticedesp) {
		this.noticedesp = noticedesp;
	}

	public String getPublishertime() {
		return publishertime;
	}

	public void setPublishertime(String publishertime) {
		this.publishertime = publishertime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getIsnav() {
		return isnav;
	}

	public void setIsnav(String isnav) {
		this.isnav = isnav;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * leader, parentId and publisher have setters but no getters here, so their values cannot be
	 * read back through this class.
	 */
	public void setLeader(String leader) {
		this.leader = leader;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getTotalok() {
		return totalok;
	}

	public void setTotalok(String totalok) {
		this.totalok = totalok;
	}

	public String getTotalwait() {
		return totalwait;
	}

	public void setTotalwait(String totalwait) {
		this.totalwait = totalwait;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public String getEndCreatedt() {
		return endCreatedt;
	}

	public void setEndCreatedt(String endCreatedt) {
		this.endCreatedt = endCreatedt;
	}

	/**
	 * Returns the double field unchanged; the field keeps the spelling longiture.
	 */
	public double getLongiture() {
		return longiture;
	}

	public void setLongiture(double longiture) {
		this.longiture = longiture;
	}

	public double getLatiture() {
		return latiture;
	}

	public void setLatiture(double latiture) {
		this.latiture = latiture;
	}
}
