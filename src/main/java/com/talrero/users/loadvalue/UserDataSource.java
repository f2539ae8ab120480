/*
 * Wraps the local SQLite Users table. open must come before any query, write or transaction,
 * because database stays null until then, and close releases it through the helper. createUser
 * inserts or updates one row by UserId. UsersList.insertUsersToDB brackets those calls with
 * openTransaction, saveTransaction and closeTransaction. The read methods return single values, or
 * a UsersList of active users built from the same eleven columns.
 */
package com.talrero.users.loadvalue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talrero.maintenanceframework.MySQLiteHelper;
import com.talrero.users.data.UserDTO;
import com.talrero.users.data.UsersList;

public class UserDataSource {
	public static final String USER_STATUS_ACTIVE = "ACTIVE";
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The order matches the UserDTO constructor. The table spells the email column "eMail", unlike
	 * the DTO field and the SOAP property Email.
	 */
	private String[] allColumns = { 
			"UserId",
			"UserName",
			"LoginId",
			"UserStatus",
			"ManagerId",
			"DepartmentId",
			"DepartmentName",
			"eMail",
			"SynchStatus",
			"LastUpdatedBy",
			"LastUpdatedDate"
		};
	public UserDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	public void close() {
		dbHelper.close();
	}
	/**
	 * After close, database still points at a closed instance, so this returns false and
	 * insertUsersToDB reopens it.
	 */
	public boolean isDatabaseOpen(){
		return (database != null && database.isOpen());
		
	}
	public void openTransaction() {
        database.beginTransaction();
    }
    
    public void saveTransaction() {    	
        database.setTransactionSuccessful();
    }
    
    /**
     * Commits only if saveTransaction ran since openTransaction; otherwise every change made since
     * openTransaction is rolled back.
     */
    public void closeTransaction() {    	  
        database.endTransaction();
    }

	/**
	 * Looks up the UserId first, then inserts when no row exists or updates the existing row.
	 * insert returns the new row id, or -1 on error, so an id above zero counts as success. update
	 * returns how many rows changed. The method returns false when neither call wrote a row.
	 */
	public boolean createUser(UserDTO user) {
		boolean rowUpdated = false;
		ContentValues values = new ContentValues();
		values.put("UserId", user.getUserId());
		values.put("UserName", user.getUserName());
		values.put("LoginId", user.getLoginId());
		values.put("UserStatus", user.getUserStatus());
		values.put("ManagerId", user.getManagerId());
		values.put("DepartmentId", user.getDepartmentId());
		values.put("DepartmentName", user.getDepartmentName());
		values.put("eMail", user.getEmail());
		values.put("SynchStatus", user.getSynchStatus());
		values.put("LastUpdatedBy", user.getLastUpdatedBy());
		values.put("LastUpdatedDate", user.getLastUpdatedDate());
		int rowCount;
		Cursor checkCursor = database.query("Users", allColumns, "UserId = " + user.getUserId(), null, null, null, null);
		if(checkCursor.getCount() == 0){
			long insertId = database.insert("Users", null, values);
			if (insertId > 0) {
				rowUpdated = true;
			} else {
				rowUpdated = false;
			}
		} else {
			rowCount = database.update("Users", values, "UserId = " + user.getUserId(), null);
			if(rowCount > 0){
				rowUpdated = true;
			}  else {
				rowUpdated = false;
			}
		}
		checkCursor.close();
		return rowUpdated;
	}	
	/**
	 * Compares loginId without regard to case, so "ADMIN" finds a row stored as "admin". Returns
	 * the first match's UserId, or -1 when no row matches.
	 */
	public int getUserId(String loginId) {
		int userId = -1;
		Cursor cursor = database.query("Users",new String[]{"UserId"}, "LoginId = ? COLLATE NOCASE", new String[]{loginId}, null, null, null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			userId = cursor.getInt(cursor.getColumnIndexOrThrow("UserId"));
		}
		cursor.close();
		return userId;
	}
	/**
	 * Returns null, not an empty list, when no row has UserStatus equal to "ACTIVE". SQLite's
	 * default comparison is case-sensitive, so rows with "Active" are left out.
	 */
	public UsersList getAllUsers() throws UserDSException {
		UsersList usersList = null;
		try {
			Cursor cursor = database.query("Users", allColumns, "UserStatus = ?", new String[]{USER_STATUS_ACTIVE}, null, null, null);
			if(cursor.getCount() > 0){
				usersList = parseUsersToList(cursor);
			}
			cursor.close();
		} catch (SQLException e) {
			throw new UserDSException("" + e.getMessage());
		}
		return usersList;
	}
	private UsersList parseUsersToList(Cursor cursor) {
		UsersList uList = new UsersList();
		// getCount does not move the cursor, which still sits before the first row, so moveToNext
		// visits every row starting from the first.
		while (cursor.moveToNext()) {
			uList.add(new UserDTO(cursor.getInt(cursor.getColumnIndexOrThrow("UserId")),
					cursor.getString(cursor.getColumnIndexOrThrow("UserName")),	
					cursor.getString(cursor.getColumnIndexOrThrow("LoginId")),	
					cursor.getString(cursor.getColumnIndexOrThrow("UserStatus")),
					cursor.getInt(cursor.getColumnIndexOrThrow("ManagerId")),	
					cursor.getInt(cursor.getColumnIndexOrThrow("DepartmentId")),	
					cursor.getString(cursor.getColumnIndexOrThrow("DepartmentName")),	
					cursor.getString(cursor.getColumnIndexOrThrow("eMail")),	
					cursor.getInt(cursor.getColumnIndexOrThrow("SynchStatus")) == 1,
					cursor.getString(cursor.getColumnIndexOrThrow("LastUpdatedBy")),
					cursor.getString(cursor.getColumnIndexOrThrow("LastUpdatedDate"))								
							));
		}		
		return uList;
	}	
	/**
	 * Returns null when no row has this UserId. When several rows match, it uses the first.
	 */
	public String getUserName(int userId) throws UserDSException {
		String userName = null;
		try
		{
			Cursor cursor = database.query("Users", allColumns, "UserId = ?", new String[]{String.valueOf(userId)}, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				userName = cursor.getString(cursor.getColumnIndexOrThrow("UserName"));
			}
			cursor.close();		
		} catch (SQLException e) {
			throw new UserDSException("" + e.getMessage());
		}
		return userName;
	}
	public int purgeAllUsers() throws UserDSException {
        try {
            // The where clause "1" matches every row, so all users are deleted and the call
            // returns how many rows it removed.
            return database.delete("Users", "1", null);            
        } catch (SQLException e) {
            throw new UserDSException("" + e.getMessage());
        }
    }	
	  /**
	   * Static, unlike UserListException, so it can be created without a UserDataSource instance.
	   */
	  public static class UserDSException extends Exception {  
	private static final long serialVersionUID = 1L;

		// Parameterless Constructor  
		 public UserDSException() {}  

		 // Constructor that accepts a message  
		 public UserDSException(String exceptionMessage) {    
			 super(exceptionMessage);  
		 }     
	}
}
