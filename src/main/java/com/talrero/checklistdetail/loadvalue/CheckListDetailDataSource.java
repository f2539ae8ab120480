/*
 * Stores maintenance checklist jobs in the SQLite table CheckListDetail and tracks whether each
 * job has been uploaded. Reads turn rows into MaintenanceJobDTO objects collected in a JobsList.
 * Writes copy a DTO into a row, updating the matching row or inserting a new one. Sync state lives
 * in IsSynched: "N" marks rows waiting to upload, "Y" marks uploaded rows and "E" marks rows that
 * failed too often, while NumberOfRetries counts failed attempts. open() must run before any other
 * database call, because every query uses the connection it stores.
 */
package com.talrero.checklistdetail.loadvalue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talrero.checklistdetail.data.JobsList;
import com.talrero.checklistdetail.data.MaintenanceJobDTO;
import com.talrero.maintenanceframework.MySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class CheckListDetailDataSource {

	/**
	 * Stays null until open() runs, so any query before that throws NullPointerException; every
	 * method below shares this one connection.
	 */
	private SQLiteDatabase database;
	/**
	 * Created in the constructor but not opened there; open() and close() both go through it.
	 */
	private MySQLiteHelper dbHelper;

    /**
     * Wraps SQLException for callers: only the message is carried over, not the cause, and a null
     * message becomes the text "null" through string concatenation.
     */
    public static class CheckListDSException extends Exception {

        private static final long serialVersionUID = 1L;

        public CheckListDSException() {
            super();
        }

        public CheckListDSException(String exceptionMessage) {
            super(exceptionMessage);
        }
    }

	// Database fields
	private String[] allColumns = { "_id", 
			"MaintChklstdetId", 
			"MaintScheduleId",
			"MaintTaskId",
			"MaintJobType", 
			"MaintJobName",
			"ChklstScheduleTime",
			"AssignedTo",
			"AssignedUserId",
			"DepartmentId",
			"Status", 
			"ChecklistCloseDate",
			"TaskName",
			"ValidateTag",
			"CardNumber",
			"CardId",
			"TaskCardNumber",
			"RemarksMandatory", 
			"AssetId",
			"AssetName",
			"AssetType",
			"AssetGroupName",
			"ChklistValue",
			"ChklistRemarks",
			"SourceSystemId", 
			"DurationToComplete",
			"RequestType",
			"RequestDate",
			"Priority",
			"RequestDetail",
			"ImageName", 
			"RequestedBy",
			"ContactPhone",
			"ContactEmailId",
			"Resolution",
			"Comments",
			"RepairCost", 
			"DocFileName",
			"Attribute1",
			"ActiveFlag",
			"CreatedBy", 
			"CreationDate",
			"Guid",
			"SiteId",
			"SynchStatus",
			"LastUpdatedBy", 
			"LastUpdatedDate",
			"IsSynched",
			"NumberOfRetries" };

	
	/**
	 * Only builds the helper; no database access happens until open().
	 */
	public CheckListDetailDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * getWritableDatabase opens the database file for reading and writing and throws SQLException
	 * if it cannot.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns false before the first open() because the field is still null.
	 */
	public boolean isDatabaseOpen() {
        return database != null && database.isOpen();
	}

	/**
	 * Use in this order: openTransaction, the writes, saveTransaction, then closeTransaction; the
	 * writes in between are committed or rolled back together.
	 */
	public void openTransaction() {
		database.beginTransaction();		
	}
	
	/**
	 * Only marks the transaction as successful; nothing is committed until closeTransaction.
	 */
	public void saveTransaction() {
		database.setTransactionSuccessful();		
	}
	
	/**
	 * Commits when saveTransaction ran after openTransaction, otherwise rolls back every change
	 * made since openTransaction.
	 */
	public void closeTransaction() {
		database.endTransaction();		
	}

	/**
	 * Returns only rows still waiting to upload (IsSynched "N"), so rows marked "Y" or "E" are
	 * skipped; returns null rather than an empty list when nothing matches, so callers must check
	 * for null.
	 */
	public JobsList getAllJobs() {
		JobsList checkLists = null;
		String selection = "IsSynched"
				+ " = ? ";
		String[] selectionArgs = { "N" };

		// No orderBy is given, so the row order is whatever SQLite returns.
		Cursor cursor = database.query("CheckListDetail",
				allColumns, selection, selectionArgs, null, null, null);

		// Rows are parsed only when at least one exists, which is why the result stays null when
		// no row matches.
		if (cursor.getCount() > 0) {
			checkLists = parseCursorToJobs(cursor);
		}
		cursor.close();
		return checkLists;
	}

	/**
	 * Expects a cursor positioned before its first row; moveToNext walks every row once, and the
	 * caller still owns and closes the cursor. NumberOfRetries is selected but never read into the
	 * DTO.
	 */
	private JobsList parseCursorToJobs(Cursor cursor) {
		JobsList checkLists = new JobsList();
		while (cursor.moveToNext()) {
			// SynchStatus is stored as 1 or 0, and only 1 reads back as true. The last argument is
			// true only when IsSynched is exactly "N". A NULL IsSynched would throw here.
			MaintenanceJobDTO mFCheckListDTO = new MaintenanceJobDTO(
					cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
					cursor.getInt(cursor.getColumnIndexOrThrow("MaintChklstdetId")),
					cursor.getInt(cursor.getColumnIndexOrThrow("MaintScheduleId")),
					cursor.getInt(cursor.getColumnIndexOrThrow("MaintTaskId")),
					cursor.getInt(cursor.getColumnIndexOrThrow("MaintJobType")),
					cursor.getString(cursor.getColumnIndexOrThrow("MaintJobName")),
					cursor.getString(cursor.getColumnIndexOrThrow("ChklstScheduleTime")),
					cursor.getString(cursor.getColumnIndexOrThrow("AssignedTo")),
					cursor.getInt(cursor.getColumnIndexOrThrow("AssignedUserId")),
					cursor.getInt(cursor.getColumnIndexOrThrow("DepartmentId")),
					cursor.getInt(cursor.getColumnIndexOrThrow("Status")),
					cursor.getString(cursor.getColumnIndexOrThrow("ChecklistCloseDate")),
					cursor.getString(cursor.getColumnIndexOrThrow("TaskName")),
					cursor.getString(cursor.getColumnIndexOrThrow("ValidateTag")),
					cursor.getString(cursor.getColumnIndexOrThrow("CardNumber")),
					cursor.getInt(cursor.getColumnIndexOrThrow("CardId")),
					cursor.getString(cursor.getColumnIndexOrThrow("TaskCardNumber")),
					cursor.getString(cursor.getColumnIndexOrThrow("RemarksMandatory")),
					cursor.getInt(cursor.getColumnIndexOrThrow("AssetId")),
					cursor.getString(cursor.getColumnIndexOrThrow("AssetName")),
					cursor.getString(cursor.getColumnIndexOrThrow("AssetType")),
					cursor.getString(cursor.getColumnIndexOrThrow("AssetGroupName")),
					cursor.getString(cursor.getColumnIndexOrThrow("ChklistValue")),
					cursor.getString(cursor.getColumnIndexOrThrow("ChklistRemarks")),
					cursor.getString(cursor.getColumnIndexOrThrow("SourceSystemId")),
					cursor.getInt(cursor.getColumnIndexOrThrow("DurationToComplete")),
					cursor.getInt(cursor.getColumnIndexOrThrow("RequestType")), 
					cursor.getString(cursor.getColumnIndexOrThrow("RequestDate")),
					cursor.getInt(cursor.getColumnIndexOrThrow("Priority")), 
					cursor.getString(cursor.getColumnIndexOrThrow("RequestDetail")),
					cursor.getString(cursor.getColumnIndexOrThrow("ImageName")),
					cursor.getString(cursor.getColumnIndexOrThrow("RequestedBy")),
					cursor.getString(cursor.getColumnIndexOrThrow("ContactPhone")),
					cursor.getString(cursor.getColumnIndexOrThrow("ContactEmailId")),
					cursor.getString(cursor.getColumnIndexOrThrow("Resolution")),
					cursor.getString(cursor.getColumnIndexOrThrow("Comments")),
					cursor.getString(cursor.getColumnIndexOrThrow("RepairCost")),
					cursor.getString(cursor.getColumnIndexOrThrow("DocFileName")),
					cursor.getString(cursor.getColumnIndexOrThrow("Attribute1")),
					cursor.getString(cursor.getColumnIndexOrThrow("ActiveFlag")),
					cursor.getString(cursor.getColumnIndexOrThrow("CreatedBy")),
					cursor.getString(cursor.getColumnIndexOrThrow("CreationDate")),
					cursor.getString(cursor.getColumnIndexOrThrow("LastUpdatedBy")),
					cursor.getString(cursor.getColumnIndexOrThrow("LastUpdatedDate")),
					cursor.getString(cursor.getColumnIndexOrThrow("Guid")),
					cursor.getInt(cursor.getColumnIndexOrThrow("SiteId")),
					cursor.getInt(cursor.getColumnIndexOrThrow("SynchStatus")) == 1,
					(cursor.getString(cursor.getColumnIndexOrThrow("IsSynched"))).compareTo("N") == 0);

			// Each row becomes one DTO, and the list keeps the cursor's row order.
			checkLists.add(mFCheckListDTO);
		}
		return checkLists;
	}

	/**
	 * A -1 int or an empty string turns that filter off, and every active filter must match. The
	 * string arguments must not be null, because compareTo is called on each. Results are sorted
	 * by AssetName, and the method returns null when no row matches.
	 */
	public JobsList fetchUserJobs(int userId, int jobType, int assetId,
			int statusId, int reqTypeId, int priority, String taskName, 
            String scheduledDateFrom, String scheduledDateTo,
            String jobCreatedBy, boolean fetchJobsPassDueDate, String currentSystemDate)
			throws CheckListDSException {
        
        try {
            // Stays null unless the query returns at least one row.
            JobsList checkLists = null;
            // "1" matches every row, so each filter below is joined with AND.
            String queryStatement = "1";
            // Text values are bound as arguments rather than concatenated into the query
            List<String> queryArgs = new ArrayList<>();

            // Ints are appended straight into the SQL, so only digits and a sign can appear. For
            // example, jobType 2 with every other filter off gives the selection "1 AND
            // MaintJobType = 2" and no bound arguments.
            if (jobType != -1)
                queryStatement += " AND " + "MaintJobType"
                        + " = " + jobType;

            // With both a user and a creator, the two are joined by OR, not AND. For example,
            // userId 7 and creator "abc" add " AND (AssignedUserId = 7 OR CreatedBy = ?) " and
            // bind "abc", matching jobs assigned to user 7 or created by "abc".
            if (userId != -1 && jobCreatedBy.compareTo("") != 0) {
                queryStatement += " AND ("+ "AssignedUserId"
                        + " = " + userId + " OR " +
                        "CreatedBy"
                        + " = ?) ";
                queryArgs.add(jobCreatedBy);
            } else {
                // Here at most one of the two is set, so whichever is present becomes a separate
                // AND condition.
                if (userId != -1) {
                    queryStatement += " AND " + "AssignedUserId"
                            + " = " + userId;
                }

                if (jobCreatedBy.compareTo("") != 0) {
                    queryStatement += " AND " +
                            "CreatedBy"
                            + " = ? ";
                    queryArgs.add(jobCreatedBy);
                }
            }

            // The asset, status, request type and priority filters below each add an exact-match
            // condition, and each is skipped when its value is -1.
            if (assetId != -1)
                queryStatement += " AND "
                        + "AssetId"
                        + " = " + assetId + " ";

            if (statusId != -1)
                queryStatement += " AND "
                        + "Status"
                        + " = " + statusId + " ";

            if (reqTypeId != -1)
                queryStatement += " AND "
                        + "RequestType"
                        + " = " + reqTypeId + " ";

            if (priority != -1)
                queryStatement += " AND "
                        + "Priority"
                        + " = " + priority + " ";

            // Matches by prefix: "Pump" is bound as "Pump%" and matches any task name starting
            // with Pump. SQLite LIKE ignores ASCII case by default, and a % or _ typed by the user
            // also acts as a wildcard.
            if (taskName.compareTo("") != 0) {
                queryStatement += " AND "
                        + "TaskName"
                        + " LIKE ? ";
                queryArgs.add(taskName + "%");
            }

            // Overdue mode replaces the date range, so scheduledDateFrom and scheduledDateTo are
            // ignored when this flag is set. Rows with DurationToComplete -1 are excluded. For the
            // rest, datetime(ChklstScheduleTime, '+3 days') gives the due time for a duration of
            // 3, and it is compared as text with currentSystemDate. That date must therefore use
            // datetime()'s 'YYYY-MM-DD HH:MM:SS' layout, or the comparison gives wrong answers.
            if (fetchJobsPassDueDate) {
                queryStatement += " AND " +
                        "DurationToComplete"
                        + " != -1 AND datetime(" +
                        "ChklstScheduleTime"
                        + ",'+'||" +
                        "DurationToComplete"
                        + "||' days') < ? ";
                queryArgs.add(currentSystemDate);
            } else {
                // Both bounds are inclusive and compared as text, so they must use the same layout
                // as ChklstScheduleTime. Either bound may be given without the other.
                if (scheduledDateFrom.compareTo("") != 0) {
                    queryStatement += " AND " +
                            "ChklstScheduleTime"
                            + " >= ? ";
                    queryArgs.add(scheduledDateFrom);
                }

                if (scheduledDateTo.compareTo("") != 0) {
                    queryStatement += " AND " +
                            "ChklstScheduleTime"
                            + " <= ? ";
                    queryArgs.add(scheduledDateTo);
                }
            }

            // Passes null when nothing was bound, because the placeholders added and the arguments
            // added always match in number. The last argument orders the rows by AssetName.
            Cursor cursor = database.query(
                    "CheckListDetail", allColumns,
                    queryStatement,
                    queryArgs.isEmpty() ? null : queryArgs.toArray(new String[0]),
                    null, null,
                    "AssetName");

            if (cursor.getCount() > 0)
                checkLists = parseCursorToJobs(cursor);

            cursor.close();
            return checkLists;
        } catch (SQLException e) {
            // Only SQLException is converted; other runtime exceptions reach the caller unchanged.
            throw new CheckListDSException(""
                    + e.getMessage());
        }
    }

	/**
	 * Deletes only rows that have the given closed status and have already been uploaded
	 * (IsSynched "Y"), so jobs that are pending or in error stay. The status is bound as text, and
	 * the method returns the number of rows deleted.
	 */
	public int purgeJobs(int CheckListCloseStatus)
            throws CheckListDSException {
        try {
            String selection = "Status"
                    + " = ? AND "
                    + "IsSynched"
                    + " = ?";

            String[] selectionArgs = {
                    String.valueOf(CheckListCloseStatus),
                    "Y"
            };

            return database.delete("CheckListDetail",
                    selection, selectionArgs);
        } catch (SQLException e) {
            throw new CheckListDSException(""
                    + e.getMessage());
        }
    }

	/**
	 * The where clause "1" matches every row, and with a non-null where clause delete returns the
	 * number of rows removed.
	 */
	public int purgeAllJobs() throws CheckListDSException {
        try {
            String queryStatement = "1";

            return database.delete("CheckListDetail",
                    queryStatement, null);
        } catch (SQLException e) {
            throw new CheckListDSException(""
                    + e.getMessage());
        }
    }

	/**
	 * Finds an existing row by MaintChklstdetId, while insertOrUpdateJob finds it by the local
	 * _id. Both share insertOrUpdate, so only the lookup key differs.
	 */
	public boolean createJobs(MaintenanceJobDTO mFieldTracker_DTO, String isSynced)
			throws CheckListDSException {
		String selection = "MaintChklstdetId" + " = ?";
		String[] selectionArgs = { String.valueOf(mFieldTracker_DTO.getMaintChklstdetId()) };
		return insertOrUpdate(mFieldTracker_DTO, isSynced, selection, selectionArgs);		
	}
	
	/**
	 * Looks up the row by the DTO's checklist id, which must be the local _id for an update to
	 * happen; if no row has that id, a new row is inserted.
	 */
	public boolean insertOrUpdateJob(MaintenanceJobDTO mFieldTracker_DTO, String isSynced)
			throws CheckListDSException {
		String selection = "_id" + " = ?";
		String[] selectionArgs = { String.valueOf(mFieldTracker_DTO.getCheckListId()) };
        return insertOrUpdate(mFieldTracker_DTO, isSynced, selection, selectionArgs);		
	}
	
	/**
	 * Copies every DTO field into the row except _id, so an insert gets a fresh id and an update
	 * keeps the old one. IsSynched comes from the argument, and NumberOfRetries is set back to 0
	 * on every write. Returns true when a row was updated or inserted.
	 */
	private boolean insertOrUpdate(MaintenanceJobDTO mFieldTracker_DTO, String isSynced, String selection, String[] selectionArgs)
			throws CheckListDSException {

        try {
            boolean rowInserted = false;

            ContentValues values = new ContentValues();

            values.put(
                    "MaintChklstdetId",
                    mFieldTracker_DTO.getMaintChklstdetId());
            values.put(
                    "MaintScheduleId",
                    mFieldTracker_DTO.getMaintScheduleId());
            values.put(
                    "MaintTaskId",
                    mFieldTracker_DTO.getMaintTaskId());
            values.put(
                    "MaintJobType",
                    mFieldTracker_DTO.getMaintJobType());
            values.put(
                    "MaintJobName",
                    mFieldTracker_DTO.getMaintJobName());
            values.put(
                    "ChklstScheduleTime",
                    mFieldTracker_DTO.getChklstScheduleTime());
            values.put(
                    "AssignedTo",
                    mFieldTracker_DTO.getAssignedTo());
            values.put(
                    "AssignedUserId",
                    mFieldTracker_DTO.getAssignedUserId());
            values.put(
                    "DepartmentId",
                    mFieldTracker_DTO.getDepartmentId());
            values.put(
                    "Status",
                    mFieldTracker_DTO.getStatus());
            values.put(
                    "ChecklistCloseDate",
                    mFieldTracker_DTO.getChecklistCloseDate());
            values.put(
                    "TaskName",
                    mFieldTracker_DTO.getTaskName());
            values.put(
                    "ValidateTag",
                    mFieldTracker_DTO.getValidateTag());
            values.put(
                    "CardNumber",
                    mFieldTracker_DTO.getCardNumber());
            values.put(
                    "CardId",
                    mFieldTracker_DTO.getCardId());
            values.put(
                    "TaskCardNumber",
                    mFieldTracker_DTO.getTaskCardNumber());
            values.put(
                    "RemarksMandatory",
                    mFieldTracker_DTO.getRemarksMandatory());
            values.put(
                    "AssetId",
                    mFieldTracker_DTO.getAssetId());
            values.put(
                    "AssetName",
                    mFieldTracker_DTO.getAssetName());
            values.put(
                    "AssetType",
                    mFieldTracker_DTO.getAssetType());
            values.put(
                    "AssetGroupName",
                    mFieldTracker_DTO.getAssetGroupName());
            values.put(
                    "ChklistValue",
                    mFieldTracker_DTO.getChklistValue());
            values.put(
                    "ChklistRemarks",
                    mFieldTracker_DTO.getChklistRemarks());
            values.put(
                    "SourceSystemId",
                    mFieldTracker_DTO.getSourceSystemId());
            values.put(
                    "DurationToComplete",
                    mFieldTracker_DTO.getDurationToComplete());
            values.put(
                    "RequestType",
                    mFieldTracker_DTO.getRequestType());
            values.put(
                    "RequestDate",
                    mFieldTracker_DTO.getRequestDate());
            values.put(
                    "Priority",
                    mFieldTracker_DTO.getPriority());
            values.put(
                    "RequestDetail",
                    mFieldTracker_DTO.getRequestDetail());
            values.put(
                    "ImageName",
                    mFieldTracker_DTO.getImageName());
            values.put(
                    "RequestedBy",
                    mFieldTracker_DTO.getRequestedBy());
            values.put(
                    "ContactPhone",
                    mFieldTracker_DTO.getContactPhone());
            values.put(
                    "ContactEmailId",
                    mFieldTracker_DTO.getContactEmailId());
            values.put(
                    "Resolution",
                    mFieldTracker_DTO.getResolution());
            values.put(
                    "Comments",
                    mFieldTracker_DTO.getComments());
            values.put(
                    "RepairCost",
                    mFieldTracker_DTO.getRepairCost());
            values.put(
                    "DocFileName",
                    mFieldTracker_DTO.getDocFileName());
            values.put(
                    "Attribute1",
                    mFieldTracker_DTO.getAttribute1());
            values.put(
                    "ActiveFlag",
                    mFieldTracker_DTO.getIsActive());
            values.put(
                    "CreatedBy",
                    mFieldTracker_DTO.getCreatedBy());
            values.put(
                    "CreationDate",
                    mFieldTracker_DTO.getCreationDate());
            values.put(
                    "Guid",
                    mFieldTracker_DTO.getGuid());
            values.put(
                    "SiteId",
                    mFieldTracker_DTO.getSiteId());
            values.put(
                    "SynchStatus",
                    mFieldTracker_DTO.getSynchStatus());
            values.put(
                    "LastUpdatedBy",
                    mFieldTracker_DTO.getLastUpdatedBy());
            values.put(
                    "LastUpdatedDate",
                    mFieldTracker_DTO.getLastUpdatedDate());
            values.put(
                    "IsSynched",
                    isSynced);
            values.put(
                    "NumberOfRetries", "0");
			
			// This lookup only decides between update and insert; its selection and arguments come
			// from the public caller.
			Cursor rowCheckCursor = database.query("CheckListDetail",
					allColumns, selection, selectionArgs, null, null, null);

			// If several rows match, only the first one returned is updated, and the update
			// targets it by _id.
			if (rowCheckCursor.getCount() > 0) {
				rowCheckCursor.moveToFirst();
				int rowIdToUpdate = rowCheckCursor.getInt(rowCheckCursor
						.getColumnIndexOrThrow("_id"));

				int affectedRowCount = database
						.update("CheckListDetail", values,
								"_id"
										+ " = ?",
								new String[] { String.valueOf(rowIdToUpdate) });

				if (affectedRowCount > 0)
					rowInserted = true;
			} else {
				// insert returns the new row id, or -1 on failure; row ids start at 1, so "> 0"
				// means success.
				if (database.insert("CheckListDetail", null,
						values) > 0) {
					rowInserted = true;
				}
			}

			rowCheckCursor.close();

            return rowInserted;
        } catch (SQLException e) {
            throw new CheckListDSException(""
                    + e.getMessage());
        }
    }

	/**
	 * Returns 0 both when no row has this id and when the query throws SQLException, so a caller
	 * cannot tell those cases apart from a row with no retries.
	 */
	public int getRetryAttempts(int checkListId) {

		int retries = 0;

		try {
			String selection = "_id"
					+ " = ?";
			String[] selectionArgs = { String.valueOf(checkListId) };

			Cursor retryCheckCursor = database.query(
					"CheckListDetail", allColumns,
					selection, selectionArgs, null, null, null);

			if (retryCheckCursor.getCount() > 0) {
				retryCheckCursor.moveToFirst();
				retries = retryCheckCursor
						.getInt(retryCheckCursor
								.getColumnIndexOrThrow("NumberOfRetries"));
			}
			retryCheckCursor.close();
		} catch (SQLException e) {
			retries = 0;
		}
		return retries;
	}

	/**
	 * Sets MaintChklstdetId on the row with local _id checkListId and returns the number of rows
	 * changed, which is 0 when no row has that _id.
	 */
	public int updateMCheckListId(int checkListId, int mChecklistDetId)
            throws CheckListDSException {
		ContentValues values = new ContentValues();
		values.put(
				"MaintChklstdetId",
				mChecklistDetId);

        try {
            return database.update(
                    "CheckListDetail",
                    values,
                    "_id" + " = ?",
                    new String[] { String.valueOf(checkListId) });
        } catch (SQLException e) {
            throw new CheckListDSException(""
                    + e.getMessage());
        }
    }

	/**
	 * Sets IsSynched to "Y", which drops the row from getAllJobs and makes it eligible for
	 * purgeJobs once its status matches. SQLException is not caught here.
	 */
	public int setJobTransmitted(int checkListId) throws CheckListDSException {
		ContentValues updateValues = new ContentValues();
		updateValues.put("IsSynched",
				"Y");

		return database.update(
				"CheckListDetail",
				updateValues,
				"_id" + " = ?",
				new String[] { String.valueOf(checkListId) });
	}

	/**
	 * Counts 0, 1 and 2 are raised to 1, 2 and 3. A call that finds 3 or more marks the row as an
	 * error instead, so the fourth failed attempt on a row sets "E". The read and the write are
	 * two separate calls.
	 */
	public int setRetryAttempts(int checkListId) {

		int currentRetryAttempts = getRetryAttempts(checkListId);
		int affectedRows = 0;

		if (currentRetryAttempts < 3) {

			ContentValues values = new ContentValues();
			values.put(
					"NumberOfRetries",
					(currentRetryAttempts + 1));

			affectedRows = database
					.update("CheckListDetail",
							values,
							"_id"
									+ " = ?",
							new String[] { String.valueOf(checkListId) });
		} else {
			// The retry count is left unchanged here; only IsSynched changes.
			affectedRows = setTransmissionError(checkListId);
		}
		return affectedRows;
	}

	/**
	 * Sets IsSynched to "E", so getAllJobs, which selects only "N", stops returning the row, and
	 * purgeJobs, which needs "Y", never deletes it.
	 */
	public int setTransmissionError(int cListId) {
		ContentValues args = new ContentValues();
		args.put("IsSynched",
				"E");
		return database.update(
				"CheckListDetail",
				args,
				"_id" + " = ?",
				new String[] { String.valueOf(cListId) });
	}
}
