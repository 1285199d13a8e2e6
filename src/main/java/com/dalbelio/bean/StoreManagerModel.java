package com.dalbelio.bean;

/**
 * Holds a store manager's id and name as strings.
 */
public class StoreManagerModel {
	private String storeManagerId;
	private String storeManagerName;

	public StoreManagerModel(String storeManagerId, String storeManagerName) {
		this.storeManagerId = storeManagerId;
		this.storeManagerName = storeManagerName;
	}

	public String getStoreManagerId() {
		return storeManagerId;
	}

	public String getStoreManagerName() {
		return storeManagerName;
	}
}
