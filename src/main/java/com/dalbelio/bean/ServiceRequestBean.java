/*
 * Holds the details of one service request as 24 plain strings covering activity, category,
 * courier, labor, retailer and supplier contacts, the request itself, photo flag, service and ship
 * dates, shipping details and a visit overview. It is filled either in one step by the 24-argument
 * constructor or field by field through setters after the no-argument constructor. No field is
 * parsed, validated or cross-checked, so dates, flags and numbers keep whatever text was supplied.
 */
package com.dalbelio.bean;

public class ServiceRequestBean {

	private String activityName;
	private String categoryName;
	private String courierName;
	private String laborAccountName;
	private String laborContactEmail;
	private String laborContactName;
	private String laborContactPhone;
	/**
	 * loaNumber is kept as text, so its characters survive unchanged.
	 */
	private String loaNumber;
	/**
	 * photoRequired is text, not a boolean; deciding what counts as true is left to whoever reads
	 * it.
	 */
	private String photoRequired;
	private String requestImageUrl;
	private String requestName;
	private String requestNote;
	private String retailerAccountName;
	/**
	 * Service dates are kept as strings; nothing here checks that the end date falls on or after
	 * the start date.
	 */
	private String serviceEndDate;
	private String serviceStartDate;
	/**
	 * The earliest and latest ship dates are likewise unchecked strings, so their order is not
	 * enforced.
	 */
	private String shipDateEarliest;
	private String shipDateLatest;
	private String shippingContact;
	private String shippingNote;
	private String supplierAccountName;
	private String supplierContactName;
	private String supplierEmail;
	private String supplierPhone;
	private String visitOverview;

	/**
	 * Parameters follow the field order exactly; since every one is a String, two swapped
	 * arguments compile without error and land in the wrong fields.
	 */
	public ServiceRequestBean(String activityName, String categoryName,
			String courierName, String laborAccountName,
			String laborContactEmail, String laborContactName,
			String laborContactPhone, String loaNumber, String photoRequired,
			String requestImageUrl, String requestName, String requestNote,
			String retailerAccountName, String serviceEndDate,
			String serviceStartDate, String shipDateEarliest,
			String shipDateLatest, String shippingContact,
			String shippingNote, String supplierAccountName,
			String supplierContactName, String supplierEmail,
			String supplierPhone, String visitOverview) {
		super();
		this.activityName = activityName;
		this.categoryName = categoryName;
		this.courierName = courierName;
		this.laborAccountName = laborAccountName;
		this.laborContactEmail = laborContactEmail;
		this.laborContactName = laborContactName;
		this.laborContactPhone = laborContactPhone;
		this.loaNumber = loaNumber;
		this.photoRequired = photoRequired;
		this.requestImageUrl = requestImageUrl;
		this.requestName = requestName;
		this.requestNote = requestNote;
		this.retailerAccountName = retailerAccountName;
		this.serviceEndDate = serviceEndDate;
		this.serviceStartDate = serviceStartDate;
		this.shipDateEarliest = shipDateEarliest;
		this.shipDateLatest = shipDateLatest;
		this.shippingContact = shippingContact;
		this.shippingNote = shippingNote;
		this.supplierAccountName = supplierAccountName;
		this.supplierContactName = supplierContactName;
		this.supplierEmail = supplierEmail;
		this.supplierPhone = supplierPhone;
		this.visitOverview = visitOverview;
	}

	/**
	 * Leaves all 24 fields null until their setters are called.
	 */
	public ServiceRequestBean() {
		super();
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * Each getter returns the field directly, so it reflects the latest setter or constructor
	 * value.
	 */
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCourierName() {
		return courierName;
	}

	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}

	public String getLaborAccountName() {
		return laborAccountName;
	}

	public void setLaborAccountName(String laborAccountName) {
		this.laborAccountName = laborAccountName;
	}

	/**
	 * Contact email and phone values come back exactly as stored, with no formatting.
	 */
	public String getLaborContactEmail() {
		return laborContactEmail;
	}

	public void setLaborContactEmail(String laborContactEmail) {
		this.laborContactEmail = laborContactEmail;
	}

	public String getLaborContactName() {
		return laborContactName;
	}

	public void setLaborContactName(String laborContactName) {
		this.laborContactName = laborContactName;
	}

	public String getLaborContactPhone() {
		return laborContactPhone;
	}

	public void setLaborContactPhone(String laborContactPhone) {
		this.laborContactPhone = laborContactPhone;
	}

	public String getLoaNumber() {
		return loaNumber;
	}

	public void setLoaNumber(String loaNumber) {
		this.loaNumber = loaNumber;
	}

	/**
	 * Returns the raw flag text, or null when it was never set.
	 */
	public String getPhotoRequired() {
		return photoRequired;
	}

	public void setPhotoRequired(String photoRequired) {
		this.photoRequired = photoRequired;
	}

	/**
	 * The image link is kept as text and is not fetched or checked for form here.
	 */
	public String getRequestImageUrl() {
		return requestImageUrl;
	}

	public void setRequestImageUrl(String requestImageUrl) {
		this.requestImageUrl = requestImageUrl;
	}

	public String getRequestName() {
		return requestName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public String getRequestNote() {
		return requestNote;
	}

	public void setRequestNote(String requestNote) {
		this.requestNote = requestNote;
	}

	public String getRetailerAccountName() {
		return retailerAccountName;
	}

	public void setRetailerAccountName(String retailerAccountName) {
		this.retailerAccountName = retailerAccountName;
	}

	public String getServiceEndDate() {
		return serviceEndDate;
	}

	public void setServiceEndDate(String serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}

	public String getServiceStartDate() {
		return serviceStartDate;
	}

	public void setServiceStartDate(String serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}

	/**
	 * Callers comparing ship dates must parse these strings themselves, since no date type is
	 * used.
	 */
	public String getShipDateEarliest() {
		return shipDateEarliest;
	}

	public void setShipDateEarliest(String shipDateEarliest) {
		this.shipDateEarliest = shipDateEarliest;
	}

	public String getShipDateLatest() {
		return shipDateLatest;
	}

	public void setShipDateLatest(String shipDateLatest) {
		this.shipDateLatest = shipDateLatest;
	}

	public String getShippingContact() {
		return shippingContact;
	}

	public void setShippingContact(String shippingContact) {
		this.shippingContact = shippingContact;
	}

	public String getShippingNote() {
		return shippingNote;
	}

	public void setShippingNote(String shippingNote) {
		this.shippingNote = shippingNote;
	}

	public String getSupplierAccountName() {
		return supplierAccountName;
	}

	public void setSupplierAccountName(String supplierAccountName) {
		this.supplierAccountName = supplierAccountName;
	}

	public String getSupplierContactName() {
		return supplierContactName;
	}

	public void setSupplierContactName(String supplierContactName) {
		this.supplierContactName = supplierContactName;
	}

	public String getSupplierEmail() {
		return supplierEmail;
	}

	public void setSupplierEmail(String supplierEmail) {
		this.supplierEmail = supplierEmail;
	}

	public String getSupplierPhone() {
		return supplierPhone;
	}

	/**
	 * Setters accept any value, null included, and overwrite the previous one without a check.
	 */
	public void setSupplierPhone(String supplierPhone) {
		this.supplierPhone = supplierPhone;
	}

	public String getVisitOverview() {
		return visitOverview;
	}

	/**
	 * Last of the setters; each pairs with a getter of the same property name, the naming pattern
	 * bean tools rely on.
	 */
	public void setVisitOverview(String visitOverview) {
		this.visitOverview = visitOverview;
	}

	
	
}
