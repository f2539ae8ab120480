package com.talrero.asset.loadvalue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talrero.asset.data.AssetsList;
import com.talrero.asset.data.GenericAssetDTO;
import com.talrero.maintenanceframework.MySQLiteHelper;

/**
 * This Class is used to maintain the Assets Transaction with Database
 * 
 */
public class AssetDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * database stays null until open() is called, and every method except close and isDatabaseOpen
	 * needs it.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * These must match the Assets table. The scrap date column is spelled ScrapeDate, unlike the
	 * DTO field.
	 */
	private String[] allColumns = { "_id",
			"AssetId",
			"Name",
			"Description",
			"MachineId",
			"AssetTypeId",
			"Location",
			"AssetStatus",
			"Urn",
			"PurchaseDate",
			"SaleDate",
			"ScrapeDate",
			"AssetTaxTypeId",
			"PurchaseValue",
			"SaleValue",
			"ScrapValue",
			"IsActive",
			"CreatedBy",
			"CreationDate",
			"Guid",
			"SiteId",
			"SynchStatus",
			"LastUpdatedBy",
			"LastUpdatedDate" };

	public AssetDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * Opens a writable database connection
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * closes database connection
	 */
	public void close() {
		dbHelper.close();
	}

	public boolean isDatabaseOpen() {
		// This is false both before the first open() and after close().
		return (database != null && database.isOpen());
	}

	/**
	 * Opens a transaction
	 */
	public void openTransaction() {
		database.beginTransaction();
	}

	/**
	 * Save the transaction made after open transaction
	 */
	public void saveTransaction() {
		// This must come before closeTransaction; without it, endTransaction rolls back everything
		// since openTransaction.
		database.setTransactionSuccessful();
	}

	/**
	 * End the transaction
	 */
	public void closeTransaction() {
		database.endTransaction();
	}

	/**
	 * This method will insert the asset to DB or update the entry if it
	 * exists
	 * 
	 * @param asset
	 * @return true if a row was inserted or updated
	 */
	public boolean createAsset(GenericAssetDTO asset) {
		boolean rowUpdated = false;

		ContentValues values = new ContentValues();
		values.put("AssetId",
				asset.getAssetId());
		values.put("Name",
				asset.getAssetName());
		values.put("Description",
				asset.getDescription());
		values.put("MachineId",
				asset.getMachineId());
		values.put("AssetTypeId",
				asset.getAssetTypeId());
		values.put("Location",
				asset.getLocation());
		values.put("AssetStatus",
				asset.getAssetStatus());
		values.put("Urn",
				asset.getUrn());
		values.put("PurchaseDate",
				asset.getPurchaseDate());
		values.put("SaleDate",
				asset.getSaleDate());
		values.put("ScrapeDate",
				asset.getScrapDate());
		values.put("AssetTaxTypeId",
				asset.getAssetTaxTypeId());
		values.put("PurchaseValue",
				asset.getPurchaseValue());
		values.put("SaleValue",
				asset.getSaleValue());
		values.put("ScrapValue",
				asset.getScrapValue());
		values.put("IsActive",
				asset.isActive());
		values.put("CreatedBy",
				asset.getCreatedBy());
		values.put("CreationDate",
				asset.getCreationDate());
		values.put("Guid",
				asset.getGuid());
		values.put("SiteId",
				asset.getSiteId());
		values.put("SynchStatus",
				asset.getSynchStatus());
		values.put("LastUpdatedBy",
				asset.getLastUpdatedBy());
		values.put("LastUpdatedDate",
				asset.getLastUpdatedDate());
		// Check whether the asset already exists
		Cursor cursor = database.query(
				"Assets", allColumns,
				"AssetId = "
						+ asset.getAssetId(), null, null, null, null);
		// Insert or update, keyed on AssetId. The id is an int, so the concatenated where clause
		// holds only a number. If several rows share the AssetId, update changes all of them.
		if (cursor.getCount() == 0) {
			// Row doesn't exist, create new
			long lastInsert = database
					.insert("Assets", null,
							values);
			// insert returns the new row id, or -1 on failure.
			if (lastInsert > 0) {
				rowUpdated = true;
			}
		} else {
			// Row exists, update!
			int i = database.update(
					"Assets", values,
					"AssetId = "
							+ asset.getAssetId(), null);
			// Set flag to true if atleast one item was updated
			if (i > 0) {
				rowUpdated = true;
			}
		}
		cursor.close();
		return rowUpdated;
	}

	/**
	 * This method will convert the DB cursor to AssetsList
	 * 
	 * @return AssetsList
	 */
	public AssetsList parseCursorToList(Cursor assetsCursor) {
		AssetsList assetsInDB = new AssetsList();
		// Reading starts from the cursor's current position; a fresh cursor sits before its first
		// row, so all rows are read. The cursor is left open for the caller to close.
		// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
		while (assetsCursor.moveToNext()) {
			GenericAssetDTO readAsset = new GenericAssetDTO(
					assetsCursor.getInt(assetsCursor
							.getColumnIndexOrThrow("AssetId")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("Name")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("Description")), assetsCursor
							.getInt(assetsCursor
									.getColumnIndexOrThrow("MachineId")), assetsCursor
							.getInt(assetsCursor
									.getColumnIndexOrThrow("AssetTypeId")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("Location")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("AssetStatus")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("Urn")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("PurchaseDate")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("SaleDate")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("ScrapeDate")), assetsCursor
							.getInt(assetsCursor
									.getColumnIndexOrThrow("AssetTaxTypeId")), assetsCursor
							.getDouble(assetsCursor
									.getColumnIndexOrThrow("PurchaseValue")), assetsCursor
							.getDouble(assetsCursor
									.getColumnIndexOrThrow("SaleValue")), assetsCursor
							.getDouble(assetsCursor
									.getColumnIndexOrThrow("ScrapValue")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("IsActive")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("CreatedBy")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("CreationDate")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("Guid")), assetsCursor
							.getInt(assetsCursor
									.getColumnIndexOrThrow("SiteId")), assetsCursor
							.getInt(assetsCursor
									.getColumnIndexOrThrow("SynchStatus")) == 1, assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("LastUpdatedBy")), assetsCursor
							.getString(assetsCursor
									.getColumnIndexOrThrow("LastUpdatedDate")));
			assetsInDB.add(readAsset);
		}
		return assetsInDB;
	}

	/**
	 * This method will get all active assets from DB
	 * 
	 * @return the assets, or null if there are none
	 */
	public AssetsList fetchAllAssets() throws AssetDSException {
		AssetsList assetsInDb = null;
		try {
			// IsActive is compared as text, so only the exact value "true" matches. Rows come back
			// sorted by Name descending.
			Cursor cursor = database.query("Assets", allColumns,
					"IsActive=?",
					new String[] { "true" }, null, null,
					"Name DESC");
			if (cursor.getCount() > 0) {
				assetsInDb = parseCursorToList(cursor);
			}
			cursor.close();
		} catch (SQLException se) {
			// "" + getMessage() gives the text "null" when the exception has no message.
			throw new AssetDSException("" + se.getMessage());
		}
		return assetsInDb;
	}

	/**
	 * This method will purge all eligible assets from DB
	 * 
	 * @return number of deleted rows
	 */
	public int purgeAssets(int checklistCloseLookUpValueId)
			throws AssetDSException {
		int ret_value;
		try {
			// Keep assets still referenced by open or unsynched checklist details
			String whereClause = "AssetId IN (SELECT Assets.AssetId FROM Assets WHERE NOT EXISTS (SELECT CheckListDetail.AssetId FROM CheckListDetail WHERE Assets.AssetId = CheckListDetail.AssetId AND (CheckListDetail.Status != "
					+ checklistCloseLookUpValueId
					+ " OR CheckListDetail.IsSynched != 'Y')))";
			// An asset is kept if some CheckListDetail row for it has a Status other than
			// checklistCloseLookUpValueId or an IsSynched other than 'Y' (still open, or not yet
			// sent). All others are deleted, including assets with no details. A NULL Status or
			// IsSynched does not count as other.
			ret_value = database.delete("Assets", whereClause,
					null);
		} catch (SQLException se) {
			throw new AssetDSException("" + se.getMessage());
		}
		return ret_value;
	}
	
	/**
	 * This method will purge and delete all assets from DB
	 * 
	 * @return number of deleted rows
	 */
	public int purgeAllAssets() throws AssetDSException {
		int ret_value;
		try {
			// A where clause of "1" matches every row and makes delete return the number of
			// removed rows.
			ret_value = database.delete("Assets", "1", null);
		} catch (SQLException se) {
			throw new AssetDSException("" + se.getMessage());
		}
		return ret_value;
	}

	/**
	 * This Area is declared for Custom Exception class
	 */
	public static class AssetDSException extends Exception {
		private static final long serialVersionUID = 1L;

		public AssetDSException() {
		}

		public AssetDSException(String exceptionMessage) {
			super(exceptionMessage);
		}
	}
}
