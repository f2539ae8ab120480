/*
 * Collects user records in an in-memory list, fills it from one GetUsers SOAP call, and writes the
 * list to the local database in one transaction. fetchUsers runs first and reports how many users
 * it holds through a Handler. insertUsersToDB then inserts or updates each collected UserDTO
 * through UserDataSource, reporting each saved count and rolling back on the first failure. Both
 * methods and the add methods share the same ArrayList, and nothing here clears it, so repeated
 * fetches append to it.
 */
package com.talrero.users.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.users.loadvalue.UserDataSource;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class UsersList {
	/**
	 * getList hands out this same list, so changes made through the returned reference show up
	 * here.
	 */
	ArrayList<UserDTO> usersList;
	public UsersList(){
		usersList = new ArrayList<UserDTO>();
	}
	/**
	 * Reports every outcome as a status string instead of throwing. It returns "OK" only when a
	 * reply arrived and every element in it parsed. lastSyncTimeParam is sent to the server as the
	 * lastSyncTime parameter.
	 */
	public String fetchUsers(AsyncTask asyncTaskReference, Activity currentActivity, Handler progressUpdater, String lastSyncTimeParam, int maxItemsInSingleCall) {
		String status = "OK";
		boolean usersFetchFailure = false;
		SoapObject responseFromWS = null;
		ArrayList<NameValuePair> getUsersParams = new ArrayList<NameValuePair>();
		// Every branch of a pass sets usersFetchFailure to true, including success, so the body
		// runs once. The flag means "stop" rather than only "failed".
		while(!usersFetchFailure) {				
			if (!asyncTaskReference.isCancelled()) {
				try {
					getUsersParams.clear();
                    getUsersParams.add(new BasicNameValuePair("lastSyncTime", lastSyncTimeParam));						
					if (Utilities.isNetworkAvailable(currentActivity)) {
						responseFromWS = ServerCallHandler.performServerWSCall(
												new Server(currentActivity),
												"GetUsers",
												"http://softwarevendor.example/GetUsers",
												getUsersParams);
						int numberOfProp;
						// A null response ends the loop as a failure, with no progress message
						// sent.
						if (responseFromWS == null) {
							numberOfProp = 0;
							status = "No response from server";
							usersFetchFailure = true;
						} else {
							numberOfProp = responseFromWS.getPropertyCount();
						}
						// The flag in the condition stops reading at the first element that fails
						// to parse. Users parsed before it stay in usersList: if the third element
						// fails, the list keeps two new entries while the status reports the
						// exception.
						for (int i = 0; i < numberOfProp && usersFetchFailure == false; i ++) 
	                    {
	                        SoapObject responseElement = (SoapObject) responseFromWS.getProperty(i);
	                        try {
	                            // UserId, ManagerId and DepartmentId must be integer text. A value
	                            // such as "12a" throws NumberFormatException, which the catch
	                            // below turns into the status.
	                            int lastIdOfUser = Integer.parseInt(responseElement.getProperty("UserId").toString());
	                            // ksoap2 renders an empty element as the text anyType{}. Only
	                            // DepartmentName and Email map it to an empty string; the other
	                            // string fields keep it as is. SynchStatus becomes true only for
	                            // the text "true" in any letter case.
	                            usersList.add(new UserDTO(						                            		
	                                    lastIdOfUser,
	                                    responseElement.getPropertyAsString("UserName"),
	                                    responseElement.getPropertyAsString("LoginId"),
                                        responseElement.getPropertyAsString("UserStatus"),
	                                    Integer.parseInt(responseElement.getPropertyAsString("ManagerId")),
	                                    Integer.parseInt(responseElement.getPropertyAsString("DepartmentId")),
	                                    (responseElement.getPropertyAsString("DepartmentName").compareTo("anyType{}")==0 ? "" : responseElement.getPropertyAsString("DepartmentName")),
	                                    (responseElement.getPropertyAsString("Email").compareTo("anyType{}")==0 ? "" : responseElement.getPropertyAsString("Email")),
	                                    Boolean.parseBoolean(responseElement.getPropertyAsString("SynchStatus")),
	                                    responseElement.getPropertyAsString("LastUpdatedBy"),
	                                    responseElement.getPropertyAsString("LastUpdatedDate")));
	                         } catch (Exception e) {
	                            status = "Exception: " + e.getLocalizedMessage();
	                            usersFetchFailure = true;
	                        }		                            
	                    }
						if(responseFromWS != null) {
							if(!usersFetchFailure) {
		                   		// The Handler receives an Integer holding the total size of
		                   		// usersList, which includes entries left from earlier calls.
		                   		// insertUsersToDB, by contrast, sends its counts as Strings.
		                   		Message message = new Message();
		                        message.obj = usersList.size();
		                        progressUpdater.sendMessage(message);
		                        // All users come in a single call, so stop the loop
	                            usersFetchFailure = true;									
							}
						}
					} else {
						status = "Offline - No network";
						usersFetchFailure = true;
					}				
				} catch (ServerCallHandler.InvalidWebServiceCallException e) {
					status = "Exception: "
							+ e.getLocalizedMessage();
					usersFetchFailure = true;
				}catch (Throwable e) {
					status = "OutOfMemoryError: "
							+ e.getLocalizedMessage();
					usersFetchFailure = true;
				}
			} else {
				status = "Cancelled";
				usersFetchFailure = true;
			} 
		} 
		return status;
	}
	
	/**
	 * Opens the data source only if it is not already open, yet closes it in finally either way. A
	 * false result from createUser counts as a failure. Every failure, including the
	 * UserListException thrown inside the try, reaches the outer catch and is wrapped again before
	 * leaving.
	 */
	public void insertUsersToDB(UserDataSource userDataSource, Handler progressUpdater) throws UserListException {
		int rowUpdatedCnt = 0;
		boolean userUpdateFailed = false;
		String failedUserInfo = "";
		try {
			if(!userDataSource.isDatabaseOpen())
					userDataSource.open();
				// With an empty list, no transaction starts and no progress message is sent; the
				// method only opens and closes the source.
				if(usersList.size()>0){
					boolean isUpdated = false;
					userDataSource.openTransaction();
					for(int i =0; i<usersList.size() && !userUpdateFailed;i++) {
						UserDTO user = usersList.get(i);
						try {
								isUpdated = userDataSource.createUser(user);
								// Each successful write sends the running count as a String, for
								// example "1", then "2".
								if(isUpdated) {
									rowUpdatedCnt++;
									Message message = new Message();
							        message.obj = String.valueOf(rowUpdatedCnt);
							        progressUpdater.sendMessage(message);
								} else
									throw new Exception("Contact Administrator");
						} catch (Exception e) {
		                	// Rollback transaction
		                	userUpdateFailed = true;
		                    failedUserInfo = user.getLoginId() + "\nException: " +  e.getMessage();
						}
					}
					// Ending the transaction without saveTransaction discards every row of this
					// batch. The message still reports the rows written before the failure, for
					// example "2" when the third user failed.
					if(userUpdateFailed) {
		                   	// Rollback Transaction
		                   	userDataSource.closeTransaction();
		            		Message message = new Message();
					        message.obj = String.valueOf(rowUpdatedCnt);
					        progressUpdater.sendMessage(message);
							throw new UserListException("Insert failed for User: " + failedUserInfo);
					} else {
		                   Message message = new Message();
					        message.obj = String.valueOf(rowUpdatedCnt);
					        progressUpdater.sendMessage(message);
					        
	                       // Commit Transaction
	                       userDataSource.saveTransaction();
	                       // saveTransaction only marks the batch as successful, and the commit
	                       // happens here, so the two calls must stay in this order.
	                       userDataSource.closeTransaction();
					}
				}
		} catch (Exception e) {
			// Also catches the UserListException thrown above. Its message then reads "Insert
			// failed for User. \nException: Insert failed for User: " followed by the login id and
			// the cause.
			throw new UserListException("Insert failed for User. \nException: " + e.getMessage()); 
		} finally {
			userDataSource.close();
		}
	}
	
	public ArrayList<UserDTO> getList() {
		return usersList;
	}
	public void add(UserDTO usersDTO) {
		usersList.add(usersDTO);
	}
	
	/**
	 * Index must be between 0 and the current size, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void add(int index, UserDTO usersDTO) {
		usersList.add(index, usersDTO);
	}
	/**
	 * As an inner, non-static class, each instance holds a reference to the UsersList that created
	 * it.
	 */
	class UserListException extends Exception {   
		private static final long serialVersionUID = 1L;
		// Parameterless Constructor  
		 public UserListException() {}  
		 // Constructor that accepts a message  
		 public UserListException(String exception)  
		 {   
		  super(exception);  
		 }  
		 }
}
