/*
 * Holds the fields of one asset; the constructor sets every field and no setter exists, so values
 * don't change after construction. AssetsList.fetchAssets builds these from SOAP elements,
 * AssetDataSource.parseCursorToList builds them from Assets rows, and AssetDataSource.createAsset
 * reads them back through the getters to write a row.
 */
package com.talrero.asset.data;

public class GenericAssetDTO {

	private String name;
	private int assetId;
	private String description;
	private int machineId;
	private int assetTypeId;
	private String location;
	private String assetStatus;
	private String urn;
	/**
	 * The three dates are kept as unparsed strings, exactly as received or as stored.
	 */
	private String purchaseDate;
	private String saleDate;
	private String scrapDate;
	private int assetTaxTypeId;
	private double purchaseValue;
	private double saleValue;
	private double scrapValue;
	/**
	 * Kept as a String. fetchAllAssets lists only rows whose IsActive equals exactly "true".
	 */
	private String isActive;
	private String createdBy;
	private String creationDate;
	private String guid;
	private int siteId;
	/**
	 * From SOAP this is Boolean.parseBoolean, so anything other than "true" (case-insensitive)
	 * becomes false. From the database, only the integer 1 becomes true.
	 */
	private boolean synchStatus;
	private String lastUpdatedBy;
	private String lastUpdatedDate;

    /**
     * This Constructor is used to hold Asset Information
     */
	public GenericAssetDTO(int assetId, String name, String description,
			int machineId, int assetTypeId, String location,
			String assetStatus, String urn, String purchaseDate,
			String saleDate, String scrapDate, int assetTaxTypeId,
			double purchaseValue, double saleValue, double scrapValue,
			String isActive, String createdBy, String creationDate,
			String guid, int siteId, boolean synchStatus,
			String lastUpdatedBy, String lastUpdatedDate) {
		// The parameter order (assetId before name) differs from the field order. Both callers
		// pass arguments positionally, so adding or reordering parameters must be mirrored in each
		// call.
		this.name = name;
		this.assetId = assetId;
		this.description = description;
		this.machineId = machineId;
		this.assetTypeId = assetTypeId;
		this.location = location;
		this.assetStatus = assetStatus;
		this.urn = urn;
		this.purchaseDate = purchaseDate;
		this.saleDate = saleDate;
		this.scrapDate = scrapDate;
		this.assetTaxTypeId = assetTaxTypeId;
		this.purchaseValue = purchaseValue;
		this.saleValue = saleValue;
		this.scrapValue = scrapValue;
		this.isActive = isActive;
		this.createdBy = createdBy;
		this.creationDate = creationDate;
		this.guid = guid;
		this.siteId = siteId;
		this.synchStatus = synchStatus;
		this.lastUpdatedBy = lastUpdatedBy;
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public int getAssetId() {
		return assetId;
	}

	public String getAssetName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getMachineId() {
		return machineId;
	}

	public int getAssetTypeId() {
		return assetTypeId;
	}

	public String getLocation() {
		return location;
	}

	public String getAssetStatus() {
		return assetStatus;
	}

	public String getUrn() {
		return urn;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public String getScrapDate() {
		return scrapDate;
	}

	public int getAssetTaxTypeId() {
		return assetTaxTypeId;
	}

	public double getPurchaseValue() {
		return purchaseValue;
	}

	public double getSaleValue() {
		return saleValue;
	}

	public double getScrapValue() {
		return scrapValue;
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

	@Override
	public String toString() {
		// Returns only the name, so a null name yields null here.
		return name;
	}

}
