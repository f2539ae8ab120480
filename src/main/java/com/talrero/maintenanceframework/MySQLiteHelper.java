/*
 * Defines the schema of the local database file. It holds table and column name constants, CREATE
 * TABLE statements for Assets, AssetType, Users, LookUps and CheckListDetail, and the
 * SQLiteOpenHelper callbacks that build them. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade drops all five tables and
 * rebuilds them, so any version increase discards every stored row. getData runs an arbitrary SQL
 * string and returns a result cursor paired with a one-column status cursor.
 */
package com.talrero.maintenanceframework;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class MySQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Checked exception nested in the helper; it can be built with or without a message.
	 */
	public static class InvalidDBTransactionException extends Exception {

		private static final long serialVersionUID = 1L;

		public InvalidDBTransactionException() {
			super();
		}

		public InvalidDBTransactionException(String exceptionMessage) {
			super(exceptionMessage);
		}

	}
	/**
	 * Columns shared by several tables. Constant names and stored names do not always match:
	 * COLUMN_CREATEDDATE maps to "CreationDate", so write SQL through these constants rather than
	 * guessed names.
	 */
	public static final String COLUMN_URN = "Urn";
	public static final String COLUMN_SITEID = "SiteId";
	public static final String COLUMN_GUID = "Guid";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_CREATEDDATE = "CreationDate";
	public static final String COLUMN_CREATEDBY = "CreatedBy";
	public static final String COLUMN_LASTUPDATEDDATE = "LastUpdatedDate";
	public static final String COLUMN_LASTUPDATEDBY = "LastUpdatedBy";
	public static final String COLUMN_ISACTIVE = "IsActive";
	public static final String COLUMN_SYNCHSTATUS = "SynchStatus";
	//Asset Columns
	public static final String NUMBER_OF_TRIES = "NumberOfRetries";
	/**
	 * Asset columns; of these, AssetId and AssetTypeId are the ones declared not null in the
	 * Assets table.
	 */
	public static final String COLUMN_ASSETID = "AssetId";
	public static final String COLUMN_MACHINEID = "MachineId";
	public static final String COLUMN_ASSETTYPEID = "AssetTypeId";
	public static final String COLUMN_LOCATION = "Location";
	public static final String COLUMN_ASSETSTATUS = "AssetStatus";
	public static final String COLUMN_PURCHASEDATE = "PurchaseDate";
	public static final String COLUMN_SALEDATE = "SaleDate";
	public static final String COLUMN_SCRAPEDATE = "ScrapeDate";
	public static final String COLUMN_PURCHASEVALUE = "PurchaseValue";
	public static final String COLUMN_SALEVALUE = "SaleValue";
	public static final String COLUMN_SCRAPVALUE = "ScrapValue";
	public static final String COLUMN_ASSETTAXTYPEID = "AssetTaxTypeId"; 
	// ------------------ Users Table columns -----------------
	public static final String TABLE_USERS = "Users";
	/**
	 * Each table's row key is a column named "_id", here and in the AssetType, Assets, LookUps and
	 * CheckListDetail constants below. It is declared integer primary key autoincrement, which is
	 * the name Android's CursorAdapter expects.
	 */
	public static final String COLUMN_USER_ID = "_id";
	public static final String COLUMN_LOGINID = "LoginId";
	public static final String COLUMN_USERNAME = "UserName";
	/**
	 * UserId is a separate integer column from the "_id" row key above; the two constants differ
	 * only by an underscore.
	 */
	public static final String COLUMN_USERID = "UserId";
	public static final String COLUMN_USERSTATUS = "UserStatus";
	public static final String COLUMN_DEPARTMENTID = "DepartmentId";	
	public static final String COLUMN_DEPARTMENTNAME = "DepartmentName";
	public static final String COLUMN_MANAGERID = "ManagerId";
	public static final String COLUMN_EMAIL = "eMail";
	
	// ------------------ AssetType table Table columns -----------------
	public static final String TABLE_ASSETTYPE = "AssetType";
	public static final String COLUMN_ASSETGROUPNAME = "AssetGroupName";
	public static final String COLUMN_ASSETTYPE_ID = "_id";	
	/**
	 * AssetType and Assets both keep their name in a column called "Name"; COLUMN_ASSETTYPENAME
	 * and COLUMN_ASSETNAME are the same string.
	 */
	public static final String COLUMN_ASSETTYPENAME = "Name";
	
	// ------------------ Assets table Table columns -----------------
	public static final String TABLE_ASSETS = "Assets";
	public static final String COLUMN_ASSET_ID = "_id";	
	public static final String COLUMN_ASSETNAME = "Name";	
	
	// ------------------ LookUp table Table columns -----------------
	public static final String TABLE_LOOKUPS = "LookUps";
	public static final String COLUMN_LOOKUP_ID = "_id";
	/**
	 * Three id columns coexist in LookUps. "_id" is the local row key. LookUpValueId is what
	 * LookUpDataSource matches for upserts and single-value reads. LookUpId is a separate integer
	 * stored alongside them.
	 */
	public static final String COLUMN_LOOKUPVALUEID = "LookUpValueId";
	public static final String COLUMN_LOOKUPNAME = "LookUpName";
	public static final String COLUMN_LOOKUPID = "LookUpId";
	public static final String COLUMN_LOOKUPVALUE = "LookUpValue";	
	
	
	/**
	 * Columns of CheckListDetail. That table also reuses shared constants such as AssetId,
	 * DepartmentId, AssetGroupName and the audit columns.
	 */
	public static final String TABLE_CHECKLISTDETAIL = "CheckListDetail";
	public static final String COLUMN_SCHEDULEID = "MaintScheduleId";
	public static final String COLUMN_VALIDTAG = "ValidateTag";
	public static final String COLUMN_CARDNUMBER = "CardNumber";
	public static final String COLUMN_TASKCARDNUMBER = "TaskCardNumber";
	public static final String COLUMN_IMAGENAME = "ImageName";
	public static final String COLUMN_REMARKSMANDATORY = "RemarksMandatory";
	public static final String COLUMN_CHECKLISTVALUE = "ChklistValue";
	public static final String COLUMN_CHECKLISTREMARKS = "ChklistRemarks";
	public static final String COLUMN_DOCFILENAME = "DocFileName";
	public static final String COLUMN_REQUESTDATE = "RequestDate";
	public static final String COLUMN_REQUESTDETAIL = "RequestDetail";
	public static final String COLUMN_REQUESTEDBY = "RequestedBy";
	public static final String COLUMN_CONTACTPHONE = "ContactPhone";
	public static final String COLUMN_COMMENTS = "Comments";
	public static final String COLUMN_RESOLUTION = "Resolution";
	public static final String COLUMN_ACTIVEFLAG = "ActiveFlag";
	public static final String COLUMN_SOURCESYSTEMID = "SourceSystemId";
	/**
	 * The string "AssetType" equals the AssetType table name but here names a text column of
	 * CheckListDetail; "AssetName" differs from the Assets table's "Name" column.
	 */
	public static final String COLUMN_ASSET_TYPE = "AssetType";
	public static final String COLUMN_ASSET_NAME = "AssetName";
	public static final String COLUMN_ASSIGNEDUSERID = "AssignedUserId";
	/**
	 * IsSynched is a text column, separate from the integer SynchStatus column that the same table
	 * also has.
	 */
	public static final String COLUMN_ISSYNCHED = "IsSynched";
	public static final String COLUMN_CARDID = "CardId";
	public static final String COLUMN_CONTACTEMAIL = "ContactEmailId";
	public static final String COLUMN_DURATIONTOCOMPLETE = "DurationToComplete";
	public static final String COLUMN_REPAIRCOST = "RepairCost";
	public static final String COLUMN_ATTRIBUTE_1 = "Attribute1";
	
	public static final String COLUMN_CLOSEDATE = "ChecklistCloseDate";
	public static final String COLUMN_ASSIGNEDTO = "AssignedTo";
	public static final String COLUMN_CHECKLIST_DETAIL_ID = "_id";
	public static final String COLUMN_TASKNAME = "TaskName";
	
	//Checklist has common columns for Service Request
	public static final String COLUMN_MAINTENANCE_CHECKLIST_DETAIL_ID = "MaintChklstdetId";
	public static final String COLUMN_TASKID = "MaintTaskId";
	public static final String COLUMN_JOBTYPE = "MaintJobType"; //Job, Service Request
	public static final String COLUMN_JOBNAME = "MaintJobName";
	public static final String COLUMN_SCHEDULETIME = "ChklstScheduleTime";
	/**
	 * Job status is stored in CheckListDetail as a not-null integer under the plain column name
	 * "Status".
	 */
	public static final String COLUMN_JOB_STATUS = "Status";
	
	public static final String COLUMN_REQUESTTYPE = "RequestType";
	public static final String COLUMN_PRIORITY = "Priority";
	
	private static final String DATABASE_NAME = "TalreroHHDB.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
	 * every table; lowering it makes the default onDowngrade throw.
	 */
	private static final int DATABASE_VERSION = 11;
	
	/******************************************
	 * Table	:	Assets
	 * Columns	:	Id, 
	 * 				AssetId, 
	 * 				Name,
	 * 				Description,
	 * 
	 *	
	 ******************************************/
	
	private static final String DATABASE_ASSETSCREATE = "CREATE TABLE IF NOT EXISTS "
			+ "Assets"
			+ "("
			+ COLUMN_ASSET_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_ASSETID
			+ " integer not null, "
			+ COLUMN_ASSETNAME
			+ " text, "
			+ COLUMN_DESCRIPTION
			+ " text, " 
			+ COLUMN_MACHINEID
			+ " integer, " 
			+ COLUMN_ASSETTYPEID
			+ " integer not null, "
			+ COLUMN_LOCATION
			+ " text, "
			+ COLUMN_ASSETSTATUS
			+ " text, "
			+ COLUMN_URN
			+ " text, "
			+ COLUMN_PURCHASEDATE
			+ " date, "
			+ COLUMN_SALEDATE
			+ " date, "
			+ COLUMN_SCRAPEDATE
			+ " date, "
			+ COLUMN_ASSETTAXTYPEID
			+ " integer, "
			+ COLUMN_PURCHASEVALUE
			+ " real, "
			+ COLUMN_SALEVALUE
			+ " real, "
			+ COLUMN_SCRAPVALUE
			+ " real, "
			+ COLUMN_ISACTIVE
			+ " text not null, " 
			+ COLUMN_CREATEDBY
			+ " text not null, "
			+ " "+COLUMN_CREATEDDATE+" date not null, "
			+ COLUMN_GUID
			+ " text not null, " 
			+ COLUMN_SITEID
			+ " integer, "
			+ COLUMN_SYNCHSTATUS
			+ " integer, "
			+ COLUMN_LASTUPDATEDBY
			+ " text not null, "
			+ " "+COLUMN_LASTUPDATEDDATE+" date not null)";
	
	/******************************************
	 * Table	:	AssetType
	 * Columns	:	Id, 
	 * 				AssetTypeId, 
	 * 				Name
	 *	
	 ******************************************/
	
	private static final String DATABASE_ASSETTYPECREATE = "CREATE TABLE IF NOT EXISTS "
			+ "AssetType"
			+ "("
			+ COLUMN_ASSETTYPE_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_ASSETTYPEID
			+ " integer not null, "
			+ COLUMN_ASSETTYPENAME
			+ " text not null, "
			+ COLUMN_ISACTIVE
			+ " text not null, " 
			+ COLUMN_CREATEDBY
			+ " text not null, "
			+ " "+COLUMN_CREATEDDATE+" date not null, "
			+ COLUMN_GUID
			+ " text not null, " 
			+ COLUMN_SITEID
			+ " integer, "
			+ COLUMN_SYNCHSTATUS
			+ " integer, "
			+ COLUMN_LASTUPDATEDBY
			+ " text not null, "
			+ " "+COLUMN_LASTUPDATEDDATE+" date not null)";
	
	/******************************************
	 * Table	:	Users
	 * Columns	:	Id, 
	 * 				UserId, 
	 * 				UserName,
	 * 				LoginId,
	 * 				UserStatus,
	 * 				DepartmentId,
	 * 				DepartmentName,
	 * 				ManagerId,
	 * 				eMail
	 ******************************************/
	
	private static final String DATABASE_USERSCREATE = "CREATE TABLE IF NOT EXISTS "
			+ "Users"
			+ "("
			+ COLUMN_USER_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_USERID
			+ " integer, " 
			+ COLUMN_USERNAME
			+ " text, " 
			+ COLUMN_LOGINID
			+ " text, " 
			+ COLUMN_USERSTATUS
			+ " text, "
			+ COLUMN_MANAGERID
			+ " integer," 
			+ COLUMN_DEPARTMENTID
			+ " integer, "
			+ COLUMN_DEPARTMENTNAME
			+ " text, " 
			+ COLUMN_EMAIL
			+ " text, " 
			+ COLUMN_SYNCHSTATUS
			+ " integer, "
			+ COLUMN_LASTUPDATEDBY
			+ " text not null, "
			+ " "+COLUMN_LASTUPDATEDDATE+" date not null)";
	
	/******************************************
	 * Table	:	LookUps
	 * Columns	:	Id, 
	 * 				LookUpValueId, 
	 * 				LookUpName,
	 * 				LookUpId,
	 * 				LookUpValue
	 ******************************************/
	
	private static final String DATABASE_LOOKUPSCREATE = "CREATE TABLE IF NOT EXISTS "
			+ "LookUps"
			+ "("
			+ COLUMN_LOOKUP_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_LOOKUPVALUEID
			+ " integer, " 
			+ COLUMN_LOOKUPNAME
			+ " text, " 
			+ COLUMN_LOOKUPID
			+ " integer, " 
			+ COLUMN_LOOKUPVALUE
			+ " text, "
			+ COLUMN_DESCRIPTION
			+ " text, " 
			+ COLUMN_SYNCHSTATUS
			+ " integer)";
	
	/******************************************
	 * Table	:	CheckListDetail
	 * Columns	:	_id, 
	 * 				MaintChklstdetId, 
	 * 				MaintScheduleId,
	 * 				MaintTaskId,
	 * 				MaintJobType,
	 * 				MaintJobName,
	 * 				ChklstScheduleTime,
	 * 				AssignedTo,
	 * 				AssignedUserId,
	 * 				DepartmentId,
	 * 				Status,
	 * 				ChecklistCloseDate,
	 * 				TaskName,
	 * 				ValidateTag,
	 * 				CardNumber,
	 * 				CardId,
	 * 				TaskCardNumber,
	 * 				RemarksMandatory,
	 * 				AssetId,
	 * 				AssetName,
	 * 				AssetType,
	 * 				AssetGroupName,
	 * 				ChklistValue,
	 * 				ChklistRemarks,
	 * 				SourceSystemId,
	 * 				DurationToComplete,
	 * 				------------------
	 * 				RequestType,
	 * 				RequestDate,
	 * 				Priority,
	 * 				RequestDetail,
	 * 				ImageName,
	 * 				RequestedBy,
	 * 				ContactPhone,
	 * 				ContactEmailId,
	 * 				Resolution,
	 * 				Comments,
	 * 				RepairCost,
	 * 	-------------
	 * 				DocFileName,
	 * 				Attribute1,
	 * 				ActiveFlag,
	 * 				CreatedBy,
	 * 				CreationDate,
	 * 				Guid,
	 * 				SiteId,
	 * 				SynchStatus,
	 * 				LastUpdatedBy,
	 * 	-------------
	 * 				LastUpdatedDate,
	 * 				IsSynched
	 * 	-------------
	 * 				NumberOfRetries
	 *	
	 *	
	 ******************************************/
	
	private static final String DATABASE_CHECKLISTDETAILCREATE = "CREATE TABLE IF NOT EXISTS "
			+ "CheckListDetail"
			+ "("
			+ COLUMN_CHECKLIST_DETAIL_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_MAINTENANCE_CHECKLIST_DETAIL_ID
			+ " integer, " 
			+ COLUMN_SCHEDULEID
			+ " integer, " 
			+ COLUMN_TASKID
			+ " integer, " 
			+ COLUMN_JOBTYPE
			+ " integer not null, "
			+ COLUMN_JOBNAME
			+ " text not null, "
			+ COLUMN_SCHEDULETIME
			+ " date not null, "
			+ COLUMN_ASSIGNEDTO
			+ " text not null, "
			+ COLUMN_ASSIGNEDUSERID
			+ " integer, "
			+ COLUMN_DEPARTMENTID
			+ " integer, "
			+ COLUMN_JOB_STATUS
			+ " integer not null, "
			+ COLUMN_CLOSEDATE 
			+ " date, "
			+ COLUMN_TASKNAME
			+ " text not null, "
			+ COLUMN_VALIDTAG
			+ " text, "
			+ COLUMN_CARDNUMBER
			+ " text, "
			+ COLUMN_CARDID
			+ " integer, "
			+ COLUMN_TASKCARDNUMBER
			+ " text, "
			+ COLUMN_REMARKSMANDATORY
			+ " text, "
			+ COLUMN_ASSETID
			+ " integer, "
			+ COLUMN_ASSET_NAME
			+ " text not null, "
			+ COLUMN_ASSET_TYPE
			+ " text, "
			+ COLUMN_ASSETGROUPNAME
			+ " text, "
			+ COLUMN_CHECKLISTVALUE
			+ " text, "
			+ COLUMN_CHECKLISTREMARKS
			+ " text, "
			+ COLUMN_SOURCESYSTEMID
			+ " text, "
			+ COLUMN_DURATIONTOCOMPLETE
			+ " integer, "
			+ COLUMN_REQUESTTYPE
			+ " integer, "
			+ COLUMN_REQUESTDATE
			+ " date, "
			+ COLUMN_PRIORITY
			+ " integer, "
			+ COLUMN_REQUESTDETAIL
			+ " text, "
			+ COLUMN_IMAGENAME
			+ " text, "
			+ COLUMN_REQUESTEDBY
			+ " text, "
			+ COLUMN_CONTACTPHONE
			+ " text, "
			+ COLUMN_CONTACTEMAIL
			+ " text, "
			+ COLUMN_RESOLUTION
			+ " text, "
			+ COLUMN_COMMENTS
			+ " text, "
			+ COLUMN_REPAIRCOST
			+ " real, "
			+ COLUMN_DOCFILENAME
			+ " text, "
			+ COLUMN_ATTRIBUTE_1
			+ " text, "
			+ COLUMN_ACTIVEFLAG
			+ " text not null, "
			+ COLUMN_CREATEDBY
			+ " text, "
			+ COLUMN_CREATEDDATE
			+ " date, "
			+ COLUMN_GUID
			+ " text, "
			+ COLUMN_SITEID
			+ " integer, "
			+ COLUMN_SYNCHSTATUS
			+ " integer, "
			+ COLUMN_LASTUPDATEDBY
			+ " text, "
			+ " "+COLUMN_LASTUPDATEDDATE+" date,  "
			+ COLUMN_ISSYNCHED
			+ " text, "
			+ NUMBER_OF_TRIES
			+ " integer)";
	
	public MySQLiteHelper(Context context) {
		// The null factory selects the default cursor factory. The file is only opened or created
		// when getWritableDatabase or getReadableDatabase is first called.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// No table references another, so the order of these statements does not matter. Assets
		// inserts must supply AssetId, AssetTypeId, IsActive, CreatedBy, CreationDate, Guid,
		// LastUpdatedBy and LastUpdatedDate, the not-null columns, or the insert fails.
		database.execSQL(DATABASE_ASSETSCREATE);
		// AssetType requires AssetTypeId, Name, IsActive, CreatedBy, CreationDate, Guid,
		// LastUpdatedBy and LastUpdatedDate on every insert.
		database.execSQL(DATABASE_ASSETTYPECREATE);
		// Users rows need only LastUpdatedBy and LastUpdatedDate; every other column may be null.
		database.execSQL(DATABASE_USERSCREATE);
		// LookUps has no not-null or unique constraint beyond "_id", so the table itself does not
		// stop duplicate LookUpValueId rows. LookUpDataSource.createLookUp checks for an existing
		// row before it inserts.
		database.execSQL(DATABASE_LOOKUPSCREATE);
		// CheckListDetail requires MaintJobType, MaintJobName, ChklstScheduleTime, AssignedTo,
		// Status, TaskName, AssetName and ActiveFlag. Unlike Assets, AssetType and Users, its
		// audit columns, including LastUpdatedDate, are nullable.
		database.execSQL(DATABASE_CHECKLISTDETAILCREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion appear only in this log line and no step depends on them, so
		// every upgrade path is the same drop-and-recreate.
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		 // These table names are literals and have to stay equal to the names in the CREATE
		 // statements. Otherwise the old table survives, and IF NOT EXISTS then skips rebuilding
		 // it with the new schema.
		 db.execSQL("DROP TABLE IF EXISTS Assets");
		 db.execSQL("DROP TABLE IF EXISTS AssetType");
		 db.execSQL("DROP TABLE IF EXISTS Users");
		 db.execSQL("DROP TABLE IF EXISTS LookUps");
		 db.execSQL("DROP TABLE IF EXISTS CheckListDetail");
		 // Rebuilds the empty tables on the same connection, inside the transaction
		 // SQLiteOpenHelper holds during an upgrade.
		 onCreate(db);
	}

	/*
	 * Function getData Used to execute the queries custom
	 */
	public ArrayList<Cursor> getData(String Query) {
		// get writable database
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		// Name of the status cursor's only column, spelled "mesage"; readers have to look it up by
		// this exact string.
		String[] columns = new String[] { "mesage" };
		// an array list of cursor to save two cursors one has results from the
		// query
		// other cursor stores error message if any errors are triggered
		ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
		MatrixCursor Cursor2 = new MatrixCursor(columns);
		// Two null placeholders give the list size 2, so set(0, ...) and set(1, ...) work. The
		// constructor's capacity alone leaves the list empty, and set would throw.
		alc.add(null);
		alc.add(null);

		try {
			// execute the query results will be save in Cursor c
			Cursor c = sqlDB.rawQuery(Query, null);

			// add value to cursor2
			Cursor2.addRow(new Object[] { "Success" });

			// Index 1 ends up holding the status cursor on every return path; index 0 stays null
			// unless the query returned rows.
			alc.set(1, Cursor2);
			if (null != c && c.getCount() > 0) {

				alc.set(0, c);
				// The non-empty result is returned open and positioned on its first row, so the
				// caller owns closing it.
				c.moveToFirst();

				return alc;
			}
			// An empty result is not handed back, so its cursor is closed here.
			if (null != c) {
				c.close();
			}
			return alc;
		} catch (SQLException sqlEx) {
			// On a SQL error index 0 stays null, and the status cursor's row carries the error
			// message instead of "Success".
			Log.d("printing exception", sqlEx.getMessage());
			// if any exceptions are triggered save the error message to cursor
			// an return the arraylist
			Cursor2.addRow(new Object[] { "" + sqlEx.getMessage() });
			// If the failure happens after the "Success" row was added, for example in getCount,
			// the status cursor holds both rows, with "Success" first.
			alc.set(1, Cursor2);
			return alc;
		} catch (Exception ex) {
			// Any other exception is reported the same way, so callers tell success from failure
			// only by reading the status cursor's row text.
			Log.d("printing exception", ex.getMessage());

			// if any exceptions are triggered save the error message to cursor
			// an return the arraylist
			Cursor2.addRow(new Object[] { "" + ex.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		}

	}
}
