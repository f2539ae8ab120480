/*
 * Holds one user record as plain fields. The constructor sets eleven of them, and getters read
 * back those same eleven. UsersList builds these objects from web service replies, and
 * UserDataSource writes them to the Users table and reads them back. Both pass the eleven values
 * in the same constructor order.
 */
package com.talrero.users.data;

public class UserDTO {
	private int userId;
	private String userName;
	private String loginId;
	private String userStatus;
	private String guid;
	private int managerId;
	private int departmentId;
	private String departmentName;
	private String email;
	private boolean synchStatus;
	private String lastUpdatedBy;
	private String lastUpdatedDate;

	private int invalidAccessAttempts;
	private int fingerNumber;
	private String isActive;

	private String logoutTime;
	private String overrideFingerPrint;
	private String passwordChangeDate;

	private boolean passwordChangeOnNextLogin;

	private int roleId;

	private String lastLoginTime, lockedOutTime;
	private int siteId;
	private String creationDate;
	private String createdBy;
	private String empStartDate;
	private String empEndDate;
	private String empLastName;
	private String empEndReason;
	private String empNumber;
	private String cardNumber;
	private String companyAdministrator;

	private int posTypeId;
	
	/**
	 * Returns only userName, so anything that prints a UserDTO shows the name, or "null" when the
	 * server or the table row gave none.
	 */
	@Override
	public String toString() {
		return userName;
	}
	/**
	 * Takes its values in the same order as the columns in UserDataSource.allColumns. Callers must
	 * keep that positional order because neighbouring parameters share types. For example,
	 * managerId and departmentId are both int, so swapping them would still compile.
	 */
	public UserDTO(int userId, String userName,String loginId,String userStatus, int managerId, int departmentId, String departmentName, String email, boolean synchStatus, String lastUpdatedBy, String lastUpdatedDate) {
		this.userId = userId;
		this.userName = userName;
		this.loginId = loginId;
		this.userStatus = userStatus;
		this.managerId = managerId;
		this.departmentId = departmentId;
		this.departmentName = departmentName;
		this.email = email;
		this.synchStatus = synchStatus;
		this.lastUpdatedBy = lastUpdatedBy;
		this.lastUpdatedDate = lastUpdatedDate;
	}
	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @return the loginId
	 */
	public String getLoginId() {
		return loginId;
	}
	/**
	 * @return the userStatus
	 */
	public String getUserStatus() {
		return userStatus;
	}
	
	/**
	 * @return the managerId
	 */
	public int getManagerId() {
		return managerId;
	}
	/**
	 * @return the departmentId
	 */
	public int getDepartmentId() {
		return departmentId;
	}
	/**
	 * @return the departmentName
	 */
	public String getDepartmentName() {
		return departmentName;
	}
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @return the synchStatus
	 */
	public boolean getSynchStatus() {
		// createUser stores this flag in the SynchStatus column. parseUsersToList turns it back
		// into true only when the stored integer is 1.
		return synchStatus;
	}
	/**
	 * @return the lastUpdatedBy
	 */
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	/**
	 * @return the lastUpdatedDate
	 */
	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	
}
