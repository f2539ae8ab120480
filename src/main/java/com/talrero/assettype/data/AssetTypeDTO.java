/*
 * Holds one asset type record, filled once through the constructor from a web service response
 * element and later read by the data source to build database column values. It has no setters,
 * and every field except the id, site id and sync flag keeps the raw string the server sent.
 */
package com.talrero.assettype.data;

public class AssetTypeDTO {

	private int assetTypeId;
	private String name;
	/**
	 * Kept as text, not a boolean; the getter isActive returns this string unchanged.
	 */
	private String isActive;
	private String createdBy;
	private String creationDate;
	private String guid;
	private int siteId;
	private boolean synchStatus;
	private String lastUpdatedBy;
	private String lastUpdatedDate;

	public AssetTypeDTO(int assetTypeId, String name, String isActive, String createdBy, String creationDate,
			String guid, int siteId, boolean synchStatus, String lastUpdatedBy,
			String lastUpdatedDate) {
		super();
		this.assetTypeId = assetTypeId;
		this.name = name;
		this.isActive = isActive;
		this.createdBy = createdBy;
		this.creationDate = creationDate;
		this.guid = guid;
		this.siteId = siteId;
		this.synchStatus = synchStatus;
		this.lastUpdatedBy = lastUpdatedBy;
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public String getAssetTypeName() {
		return name;
	}

	public int getAssetTypeId() {
		return assetTypeId;
	}

	public String isActive() {
		return isActive;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String getGuid() {
		return guid;
	}

	public int getSiteId() {
		return siteId;
	}

	public boolean getSynchStatus() {
		return synchStatus;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}

}
