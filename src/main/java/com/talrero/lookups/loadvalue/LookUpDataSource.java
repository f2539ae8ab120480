/*
 * Data access for the LookUps table on top of MySQLiteHelper's writable database. open() must run
 * before any query, transaction or write method, because only open() sets the database field;
 * close() shuts the helper. MaintenanceLookUpValueList calls createLookUp between openTransaction
 * and saveTransaction/closeTransaction. The read methods find rows by name, value id or value, and
 * purgeAllLookUps empties the table. SQL failures in the read and purge methods surface as
 * LookUpDSException.
 */
package com.talrero.lookups.loadvalue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talrero.lookups.data.MaintenanceLookUpValueList;
import com.talrero.maintenanceframework.MySQLiteHelper;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;

public class LookUpDataSource {
	/******************************************
	 * Table	:	LookUps
	 * Columns	:	_id, 
					LookUpValueId, 
					LookUpName, 
					LookUpId, 
					LookUpValue, 
					Description,
					SynchStatus
	******************************************/
	
	private SQLiteDatabase database;
	/**
	 * Owns the underlying connection, and close() goes through it. The database field keeps its
	 * reference after closing, so isDatabaseOpen relies on isOpen() rather than on a null check.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * Projection used by every query here; parseLookUpsToList reads columns by name, so their
	 * order in this array does not matter.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_LOOKUP_ID, 
									MySQLiteHelper.COLUMN_LOOKUPVALUEID,
									MySQLiteHelper.COLUMN_LOOKUPNAME, 
									MySQLiteHelper.COLUMN_LOOKUPID,
									MySQLiteHelper.COLUMN_LOOKUPVALUE, 
									MySQLiteHelper.COLUMN_DESCRIPTION,
									MySQLiteHelper.COLUMN_SYNCHSTATUS };
	
	public static String LOOKUP_STATUS = "MAINT_JOB_STATUS";
	public static String LOOKUP_PRIORITY = "MAINT_JOB_PRIORITY";
	public static String LOOKUP_REQUEST_TYPE = "MAINT_REQUEST_TYPE";
	public static String LOOKUP_JOB_TYPE = "MAINT_JOB_TYPE";
	public static String LOOKUP_VALUE_SERVICE_REQ = "Service Request";
	public static String LOOKUP_VALUE_JOB = "Job";
	public static String LOOKUP_VALUE_CLOSED = "Closed";
	public static String LOOKUP_VALUE_OPEN = "Open";
	
	public LookUpDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public boolean isDatabaseOpen() {
		if (null != database) {
			return database.isOpen();
		} else {
			return false;
		}
	}

	public void openTransaction() {
		database.beginTransaction();
	}

	/**
	 * Only marks the transaction as successful. Changes are committed when closeTransaction
	 * follows, and closing without this call rolls the transaction back.
	 */
	public void saveTransaction() {
		database.setTransactionSuccessful();
	}

	public void closeTransaction() {
		database.endTransaction();
	}
	
	/**
	 * Upsert keyed by LookUpValueId: a query first decides between insert and update, and the
	 * result is true when at least one row was written. For example, with value id 7 and no
	 * matching row, a new row is inserted; if two rows already share 7, both are updated and true
	 * is returned.
	 */
	public boolean createLookUp(LookupValuesDTO lookUp) {
		boolean rowUpdated = false;
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_LOOKUPVALUEID, lookUp.getLookupValueId());
		values.put(MySQLiteHelper.COLUMN_LOOKUPNAME, lookUp.getLookupName());
		values.put(MySQLiteHelper.COLUMN_LOOKUPID, lookUp.getLookupId());
		values.put(MySQLiteHelper.COLUMN_LOOKUPVALUE, lookUp.getLookupValue());
		values.put(MySQLiteHelper.COLUMN_DESCRIPTION, lookUp.getDescription());
		values.put(MySQLiteHelper.COLUMN_SYNCHSTATUS, lookUp.getSynchStatus());
		Cursor cursor = database.query(MySQLiteHelper.TABLE_LOOKUPS,
				allColumns, MySQLiteHelper.COLUMN_LOOKUPVALUEID + " = " + lookUp.getLookupValueId(), null, null, null, null);
		if (0 == cursor.getCount()) {
			// insert returns -1 on failure, so any positive row id counts as success.
			long id = database.insert(MySQLiteHelper.TABLE_LOOKUPS, null, values);
			if (id > 0)
				rowUpdated = true;
		} else {
			int rowCount = database.update(MySQLiteHelper.TABLE_LOOKUPS, values, 
					MySQLiteHelper.COLUMN_LOOKUPVALUEID + " = " + lookUp.getLookupValueId(), null);
			if (rowCount > 0)
				rowUpdated = true;
			else
				rowUpdated = false;
		}
		cursor.close();
		return rowUpdated;
	}
	
	/**
	 * Returns null rather than an empty list when no row has this LookUpName, so callers have to
	 * check for null.
	 */
	public MaintenanceLookUpValueList fetchLookUp(String name) throws LookUpDSException
	{
		MaintenanceLookUpValueList lUList = null;
		try{
			Cursor cursor = database.query(MySQLiteHelper.TABLE_LOOKUPS, allColumns, 	MySQLiteHelper.COLUMN_LOOKUPNAME + " = ?", 	new String[]{name}, null, null, null);
			
			if(cursor.getCount()>0){
				lUList = parseLookUpsToList(cursor);
			}
			cursor.close();
		} catch(SQLException e){
			throw new LookUpDSException("" + e.getMessage());
		}
		return lUList;
	}
	
	private MaintenanceLookUpValueList parseLookUpsToList(Cursor cursor) {
		MaintenanceLookUpValueList lUList = new MaintenanceLookUpValueList();
		while (cursor.moveToNext()) {
			LookupValuesDTO lookUp = new LookupValuesDTO(
					cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_LOOKUPVALUEID)),
					cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_LOOKUPID)),
					cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_LOOKUPNAME)),
					cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_LOOKUPVALUE)),
					cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_DESCRIPTION)),
					cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_SYNCHSTATUS)) == 1
					);
			lUList.add(lookUp);
		}
		return lUList;
	}
	
	/**
	 * The argument is matched against LookUpValueId, not LookUpId. Gives the first matching row's
	 * LookUpValue, or null when nothing matches.
	 */
	public String getLookUpValue(int lookUpId) throws LookUpDSException
	{
		String lookUpValue = null;
		try{
			Cursor cursor = database.query(MySQLiteHelper.TABLE_LOOKUPS, allColumns, 	MySQLiteHelper.COLUMN_LOOKUPVALUEID + " = ?", 	new String[]{String.valueOf(lookUpId)}, null, null, null);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				lookUpValue=cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_LOOKUPVALUE));
			}
			cursor.close();
		} catch(SQLException e){
			throw new LookUpDSException("" + e.getMessage());
		}
		return lookUpValue;
	}
	
	/**
	 * Reverse of getLookUpValue: finds the first row whose LookUpValue equals the text and returns
	 * its LookUpValueId, or -1 when nothing matches.
	 */
	public int fetchLookUpId(String lookUpValue) throws LookUpDSException
	{
		int lookUpId = -1;
		try{
			Cursor cursor = database.query(MySQLiteHelper.TABLE_LOOKUPS, allColumns, 	MySQLiteHelper.COLUMN_LOOKUPVALUE + " = ?", 	new String[]{lookUpValue}, null, null, null);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				lookUpId = cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_LOOKUPVALUEID));
			}
			cursor.close();
		} catch(SQLException e){
			throw new LookUpDSException("" + e.getMessage());
		}
		return lookUpId;
	}
	
	public int purgeAllLookUps() throws LookUpDSException{
		int result = 0;
		try{
			// The where clause "1" matches every row and makes delete report how many rows it
			// removed; that count is returned.
			result = database.delete(MySQLiteHelper.TABLE_LOOKUPS, "1", null);
		} catch(SQLException e){
			throw new LookUpDSException("" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Checked exception that the read and purge methods raise in place of the SQLException they
	 * catch, carrying its message.
	 */
	public static class LookUpDSException extends Exception {
		private static final long serialVersionUID = 1L;

		public LookUpDSException() {
			super();
		}

		public LookUpDSException(String exceptionMessage) {
			super(exceptionMessage);
		}
	}
}
