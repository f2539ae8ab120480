/*
 * Wraps a SQLite database obtained from MySQLiteHelper and writes asset type rows into its
 * AssetType table. Callers open the database and may bracket writes with openTransaction,
 * saveTransaction and closeTransaction in that order; afterwards they close it. The database field
 * is null until open runs, so the transaction, insert and purge methods need open first.
 */
package com.talrero.assettype.loadvalue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talrero.assettype.data.AssetTypeDTO;
import com.talrero.maintenanceframework.MySQLiteHelper;

public class AssetTypeDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Every table column is requested, although createAssetType only uses the row count of the
	 * query.
	 */
	private String[] allColumns = { "_id",
			"AssetTypeId", "Name", "IsActive", "CreatedBy", "CreationDate",
			"LastUpdatedBy", "LastUpdatedDate", "Guid", "SiteId", "SynchStatus", };

	public AssetTypeDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closes through the helper rather than the database field, so it can be called even if
		// open never ran.
		dbHelper.close();
	}

	public boolean isDatabaseOpen() {
		if (database != null && database.isOpen()) {
			return true;
		} else {
			return false;
		}
	}

	public void openTransaction() {
		database.beginTransaction();
	}

	public void saveTransaction() {
		database.setTransactionSuccessful();
	}

	public void closeTransaction() {
		database.endTransaction();
	}

	/**
	 * Upserts by AssetTypeId. A query first checks for an existing row, then the method inserts
	 * when none is found or updates all matching rows otherwise. It returns true only if the
	 * insert yields a positive row id or the update changes at least one row, and it closes the
	 * cursor after either branch.
	 */
	public boolean createAssetType(AssetTypeDTO assetType) {
		boolean rowUpdated = false;
		ContentValues values = new ContentValues();

		values.put("AssetTypeId", assetType.getAssetTypeId());
		values.put("Name", assetType.getAssetTypeName());
		values.put("IsActive", assetType.isActive());
		values.put("CreatedBy", assetType.getCreatedBy());
		values.put("CreationDate", assetType.getCreationDate());
		values.put("LastUpdatedBy", assetType.getLastUpdatedBy());
		values.put("LastUpdatedDate", assetType.getLastUpdatedDate());
		values.put("Guid", assetType.getGuid());
		values.put("SiteId", assetType.getSiteId());
		values.put("SynchStatus", assetType.getSynchStatus());

		Cursor checkCursor = database.query("AssetType", allColumns,
				"AssetTypeId = " + assetType.getAssetTypeId(), null, null,
				null, null);
		if (checkCursor.getCount() == 0) {
			long id = database.insert("AssetType", null, values);
			if (id > 0) {
				rowUpdated = true;
			}
		} else {
			int rowCount = database.update("AssetType", values,
					"AssetTypeId = " + assetType.getAssetTypeId(), null);
			if (rowCount > 0) {
				rowUpdated = true;
			} else {
				rowUpdated = false;
			}
		}
		checkCursor.close();
		return rowUpdated;
	}

	public int purgeAllAssetTypes() throws AssetTypeDSException {
		int rowDeleted;
		try {
			// A where clause of "1" deletes every row while still returning the number deleted.
			rowDeleted = database.delete("AssetType", "1", null);
		} catch (SQLException e) {
			throw new AssetTypeDSException("" + e.getMessage());
		}
		return rowDeleted;
	}

	public static class AssetTypeDSException extends Exception {

		private static final long serialVersionUID = 1L;

		public AssetTypeDSException() {

		}

		public AssetTypeDSException(String exceptionMessage) {
			super(exceptionMessage);
		}
	}
}
