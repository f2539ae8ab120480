/*
 * Holds a list of maintenance job records and moves them between a SOAP web service, the local
 * database and the server. fetchJobs pulls jobs page by page and appends them to the shared list,
 * using the last received id as the cursor for the next page. It also downloads any image or
 * document file each job names. insertJobsToDB writes that list to the database in one
 * transaction. transmitAllJobs sends each job back, updates its local row and uploads its files,
 * reporting progress through Handler messages and returning a status string instead of throwing.
 */
package com.talrero.checklistdetail.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talrero.checklistdetail.loadvalue.CheckListDetailDataSource;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * Wraps an ArrayList of MaintenanceJobDTO; the fetch, insert and transmit methods all read or
 * append to that same list.
 */
public class JobsList {
	/**
	 * Set by each constructor: the no-argument one gives an empty list, the other keeps the
	 * caller's list as given.
	 */
	ArrayList<MaintenanceJobDTO> jobs = null;
	public JobsList() {
		this.jobs = new ArrayList<MaintenanceJobDTO>();
	}
	
	/**
	 * Keeps a reference to the given list, so the caller and this object see each other's
	 * additions and removals.
	 */
	public JobsList(ArrayList<MaintenanceJobDTO> jobs) {
		this.jobs = jobs;
	}
	
	/**
	 * Copies the range into a fresh ArrayList, so adding to the result leaves this list unchanged,
	 * though the job objects are shared. End is exclusive: on 120 jobs, subSet(0, 50) holds jobs 0
	 * to 49, and an out-of-range index throws.
	 */
	public JobsList subSet(int start, int end) {
		return new JobsList(new ArrayList<MaintenanceJobDTO>(this.jobs.subList(start, end)));
	}
	
	/**
	 * Returns "OK" when paging finished normally, otherwise the first problem met: cancellation,
	 * no network, no response, a parse error or another throwable. Jobs fetched before the failure
	 * stay in the list.
	 */
	public String fetchJobs(AsyncTask asyncTaskReference, Activity currentActivity, Handler progressUpdater, String lastSyncTimeParam, int maxItemsInSingleCall) {
		String status = "OK";
		String endPointName = "GetJobDetails";
		String soapAction = "http://soap.example/"+endPointName;
		SoapObject responseFromWS;	        	
		int numberOfProp = 0;
		boolean jobFetchFailure = false;
        ArrayList<NameValuePair> getJobsParams = new ArrayList<NameValuePair>();
        Server server;
        
        // Sent as lastMaintChklstdetId on the first call; after each page it holds the id of the
        // last parsed row, so the next request continues after it.
        int lastJobId = -1;
        // The flag ends the loop on success as well as on failure, since a short last page also
        // sets it.
        while(!jobFetchFailure) {
        	if(!asyncTaskReference.isCancelled()) {
				try {
					// The same parameter list is reused for each page, so it is cleared before the
					// three values are added again.
					getJobsParams.clear();
					getJobsParams.add(new BasicNameValuePair("lastSyncTime", lastSyncTimeParam));
					getJobsParams.add(new BasicNameValuePair("lastMaintChklstdetId", String.valueOf(lastJobId)));
					getJobsParams.add(new BasicNameValuePair("maxRowsToFetch", String.valueOf(maxItemsInSingleCall)));
					
					// Network availability is checked again before every page, not just once.
					if(Utilities.isNetworkAvailable(currentActivity)) {
						server = new Server(currentActivity);
				    	responseFromWS = ServerCallHandler.performServerWSCall(server, endPointName, soapAction, getJobsParams);
				        if(responseFromWS == null) {
				        	numberOfProp = 0;
				        	status = "No response from server";
				        	jobFetchFailure = true;
				        } else {
				        	numberOfProp = responseFromWS.getPropertyCount();
				        }
				        
				        // Parsing stops at the first row that fails, because the failure flag is
				        // part of the loop condition.
				        for (int i = 0; i < numberOfProp && !jobFetchFailure; i++) {
				            SoapObject obj = (SoapObject) responseFromWS.getProperty(i);
				            String imgName;
				            String docFileName;
				            try {
				            	// The cursor is taken from the row before its other fields are
				            	// parsed, so a row that fails later still moves lastJobId.
				            	lastJobId = Integer.parseInt(obj.getProperty("MaintChklstdetId").toString());
				            	Log.i("","lastJobId" + lastJobId);
				            	imgName = "";
				            	docFileName = "";
				            	// The literal text anyType{} is treated as an absent value and
				            	// replaced by an empty string; the same test recurs for most text
				            	// fields below.
				            	if(obj.getPropertyAsString("ImageName").compareTo("anyType{}") != 0) {
					            	imgName = obj.getPropertyAsString("ImageName");
								}
				            	if(obj.getPropertyAsString("DocFileName").compareTo("anyType{}") != 0) {
				            		docFileName = obj.getPropertyAsString("DocFileName");
				            	}
				            	// Integer fields go through Integer.parseInt, so a missing or
				            	// non-numeric value throws and ends the fetch with an exception
				            	// status. ChecklistCloseDate is also emptied when it equals
				            	// 0001-01-01T00:00:00.
				            	jobs.add(new MaintenanceJobDTO(-1,
				            			lastJobId, 
				            			Integer.parseInt(obj.getPropertyAsString("JobScheduleId")),
				            			Integer.parseInt(obj.getPropertyAsString("JobTaskId")),
				            			Integer.parseInt(obj.getPropertyAsString("MaintJobType")),
				            			obj.getPropertyAsString("MaintJobName"),
				            			obj.getPropertyAsString("ChklstScheduleTime"),				            			
				            			obj.getPropertyAsString("AssignedTo"),
				            			Integer.parseInt(obj.getPropertyAsString("AssignedUserId")),
				            			Integer.parseInt(obj.getPropertyAsString("DepartmentId")),
				            			Integer.parseInt(obj.getPropertyAsString("Status")),
				            			(obj.getPropertyAsString("ChecklistCloseDate").compareTo("anyType{}") != 0 && obj.getPropertyAsString("ChecklistCloseDate").compareTo("0001-01-01T00:00:00") != 0) ? obj.getPropertyAsString("ChecklistCloseDate") : "",
				            			obj.getPropertyAsString("TaskName"),
				            			(obj.getPropertyAsString("ValidateTag").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("ValidateTag"),
				            			(obj.getPropertyAsString("CardNumber").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("CardNumber"),
				            			Integer.parseInt(obj.getPropertyAsString("CardId")),
				            			(obj.getPropertyAsString("TaskCardNumber").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("TaskCardNumber"),
				            			(obj.getPropertyAsString("RemarksMandatory").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("RemarksMandatory"),				            			
				            			Integer.parseInt(obj.getPropertyAsString("AssetId")),
				            			obj.getPropertyAsString("AssetName"),				            			
				            			(obj.getPropertyAsString("AssetType").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("AssetType"),
				            			(obj.getPropertyAsString("AssetGroupName").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("AssetGroupName"),				            			
				            			(obj.getPropertyAsString("ChklistValue").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("ChklistValue"),				            			
				            			(obj.getPropertyAsString("ChklistRemarks").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("ChklistRemarks"),
				            			(obj.getPropertyAsString("SourceSystemId").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("SourceSystemId"),				            			
				            			Integer.parseInt(obj.getPropertyAsString("DurationToComplete")),
				            			Integer.parseInt(obj.getPropertyAsString("RequestType")),
				            			(obj.getPropertyAsString("RequestDate").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("RequestDate"),
				            			Integer.parseInt(obj.getPropertyAsString("Priority")),
				            			(obj.getPropertyAsString("RequestDetail").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("RequestDetail"),
				            			imgName,
				            			(obj.getPropertyAsString("RequestedBy").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("RequestedBy"),			            			
				            			(obj.getPropertyAsString("ContactPhone").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("ContactPhone"),
				            			(obj.getPropertyAsString("ContactEmailId").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("ContactEmailId"),
				            			(obj.getPropertyAsString("Resolution").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("Resolution"),
				            			(obj.getPropertyAsString("Comments").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("Comments"),
				            			(obj.getPropertyAsString("RepairCost").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("RepairCost"),
				            			docFileName,			             
				            			(obj.getPropertyAsString("Attribute1").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("Attribute1"),				            			
				            			obj.getPropertyAsString("IsActive"),
				            			(obj.getPropertyAsString("CreatedBy").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("CreatedBy"),
				            			(obj.getPropertyAsString("CreationDate").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("CreationDate"),
				            			(obj.getPropertyAsString("LastUpdatedBy").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("LastUpdatedBy"),
				            			(obj.getPropertyAsString("LastUpdatedDate").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("LastUpdatedDate"),
				    	                (obj.getPropertyAsString("Guid").compareTo("anyType{}") == 0) ? "" : obj.getPropertyAsString("Guid"),
				            			Integer.parseInt(obj.getPropertyAsString("Siteid")),				            			
				            			Boolean.parseBoolean(obj.getPropertyAsString("SynchStatus")),
				            			Boolean.parseBoolean(obj.getPropertyAsString("IsChanged"))     				            			
				            			));
				            } catch (Exception e) {
				            	// Setting the flag and continuing ends the row loop and the page
				            	// loop. The job is not added, and the file download for this row
				            	// is skipped.
				            	status = "Exception: " + e.getLocalizedMessage();
				            	jobFetchFailure = true;
				            	continue;
				            }
				            
				            // Download errors are swallowed, so a missing file never fails the
				            // fetch.
				            try {
				            	PreferencesHandler preferencesHandler = new PreferencesHandler(currentActivity);
								// The base path for file downloads comes from a stored preference;
								// when it is empty, or the job names no files, nothing is
								// downloaded.
								String imageDirPath = preferencesHandler.getSharedPreferenceValue(84);								
								if(imageDirPath.compareTo("") != 0 && (imgName.compareTo("") != 0 || docFileName.compareTo("") != 0)) {
				            		// Keeps only the part before the first slash, so
				            		// "host:8080/files" becomes "host:8080".
				            		int slashIndex = imageDirPath.indexOf("/");
									if(slashIndex != -1)
										imageDirPath = imageDirPath.substring(0, slashIndex);
									String picturesDir = currentActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
									// Only names that resolve inside the pictures directory are
									// downloaded, so a name such as "../x.jpg" is skipped.
									if(imgName.compareTo("") != 0 && isInsideDirectory(picturesDir, imgName)) {
										server = new Server(imageDirPath, false);
						            	ServerCallHandler.downloadFile(server, imgName, picturesDir,imgName, asyncTaskReference, null);				            		
				            		} 
					            	if(docFileName.compareTo("") != 0 && isInsideDirectory(picturesDir, docFileName)) {
					            		server = new Server(imageDirPath, false);
					            		ServerCallHandler.downloadFile(server, docFileName, picturesDir, docFileName, asyncTaskReference, null);				            		
				            		}
								}
							} catch (Exception e) {
								// download failures are ignored
							}
				        }
				        
				        // The progress message carries the running total of jobs held, not the
				        // size of this page.
				        if(!jobFetchFailure) {
							Message message = new Message();
							message.obj = jobs.size();
							progressUpdater.sendMessage(message);
					        
							// A page shorter than the limit is the last one: with a limit of 100,
							// a page of 37 rows stops the loop. A full page of 100 triggers
							// another call, and an empty reply then ends it.
							if(numberOfProp < maxItemsInSingleCall) { //fetch is complete
								jobFetchFailure = true;
							} 
				        }
					} else {
						status = "Offline - No network";
			        	jobFetchFailure = true;
					}
				}
				catch (ServerCallHandler.InvalidWebServiceCallException e) {
					status = "Exception: " + e.getLocalizedMessage();
	            	jobFetchFailure = true;
				}
				catch(Throwable tw)
				{
					status = "OutOfMemoryError: " + tw.getLocalizedMessage();
	            	jobFetchFailure = true;
				}
        	} else {
        		// Cancellation is only seen at the top of a page, so a page already in progress is
        		// finished first.
        		status = "Cancelled";
        		jobFetchFailure = true;
        	}
        }
        return status;
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. With base /a/Pictures, "../x"
	 * becomes /a/x and is rejected. The appended separator stops /a/Pictures2/x from matching, and
	 * it also rejects a name that resolves to the base itself.
	 */
	private static boolean isInsideDirectory(String baseDir, String fileName) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}
	
	public void add(MaintenanceJobDTO job) {
		jobs.add(job);
	}
	
	public int size() {
		return jobs.size();
	}
	
	
	public MaintenanceJobDTO get(int i) {
		return jobs.get(i);
	}
	
	/**
	 * Opens the database if it is closed and writes every job inside one transaction, stopping at
	 * the first failure. The database is closed in finally on every path. An empty list does
	 * nothing between the open and the close.
	 */
	public void insertJobsToDB(CheckListDetailDataSource checkListDetailDataSource, Handler jobsCountUpdater) throws JobsListException {
		MaintenanceJobDTO job;
		int rowUpdatedCnt = 0;
		boolean jobsUpdateFailed = false;
		boolean isUpdated = false;
		String failedJobInfo = "";
		try {
		if(!checkListDetailDataSource.isDatabaseOpen())
			checkListDetailDataSource.open();
		if(jobs.size() > 0) {
			checkListDetailDataSource.openTransaction();
			for(int i = 0; i < jobs.size() && !jobsUpdateFailed; i++){
					job = jobs.get(i);
					try{								
						// A false result from createJobs is turned into an exception, so it is
						// handled like any other insert error.
						isUpdated = checkListDetailDataSource.createJobs(job, "Y");
						if(isUpdated) {
							++rowUpdatedCnt;
							Message message = new Message();
							message.obj = String.valueOf(rowUpdatedCnt);
							jobsCountUpdater.sendMessage(message);
						}
						else
							throw new Exception("Contact Administrator");
					} catch (Exception e) {
						// Only the first failing job is recorded, because the flag ends the loop.
						jobsUpdateFailed = true;
						failedJobInfo ="Id:" + job.getMaintChklstdetId() + " Job Name:" + job.getMaintJobName() + "\nException: " + e.getMessage();
					}
				}
				
				// On failure the count of rows already written is still sent, and the transaction
				// is closed without saveTransaction. The exception thrown here is caught by the
				// outer catch and wrapped again, so its text ends up inside the outer message.
				if(jobsUpdateFailed) {
					checkListDetailDataSource.closeTransaction();
					Message message = new Message();
					message.obj = String.valueOf(rowUpdatedCnt);
					jobsCountUpdater.sendMessage(message);
					throw new JobsListException("Insert failed for Job: " + failedJobInfo);
				}
				// The final count is reported before the transaction is saved and closed.
				Message message = new Message();
				message.obj = String.valueOf(rowUpdatedCnt);
				jobsCountUpdater.sendMessage(message);
				
				checkListDetailDataSource.saveTransaction();
				checkListDetailDataSource.closeTransaction();
			}
		}catch(Exception e){
			throw new JobsListException("Insert failed for Job. \nException: " + e.getMessage());
		} finally {
			checkListDetailDataSource.close();
		}
	}
	
	/**
	 * Network and cancellation are checked once before the loop, not per job. Each job is sent and
	 * then marked transmitted locally, and its files are uploaded. The first job that throws stops
	 * the loop and the rest are not sent. The returned status has the ids whose file transfer
	 * failed appended, separated by commas, for example "OK 12,15".
	 */
	public String transmitAllJobs(AsyncTask processJobsTask, Activity context, Handler progressUpdater, CheckListDetailDataSource checkListDetailDataSource, String imageDirPath, String loginId) {
		String statusMessage = "OK";
		MaintenanceJobDTO jobToSync;
		boolean failedToTransmit = false;		
		int checkListDetId = -1;
		if(Utilities.isNetworkAvailable(context)) {
			if(!processJobsTask.isCancelled()) {
				int failedId = -1;				
				ArrayList<String> imgTransferFailed = new ArrayList<String>();
				for(int i = 0; !failedToTransmit && i < jobs.size(); ++i) {
					jobToSync = jobs.get(i);
					try {												
						// The database is closed in finally after every job, so it is reopened
						// here on each pass.
						if(!checkListDetailDataSource.isDatabaseOpen()) {
							checkListDetailDataSource.open();
						}
						
						// transmitJob returns the server-side id; that id is what is reported when
						// a file transfer fails.
						checkListDetId = jobToSync.transmitJob(context, loginId);
						
						// A job created on the device has no server id yet (-1), so its local row
						// is linked to the id the server returned.
						if(jobToSync.getMaintChklstdetId() == -1)
							checkListDetailDataSource.updateMCheckListId(jobToSync.getCheckListId(), checkListDetId);							
						
						checkListDetailDataSource.setJobTransmitted(jobToSync.getCheckListId());						
						
						// Progress is the number of jobs sent so far, counting from 1.
						Message message = new Message();
						message.obj = i+1;
						progressUpdater.sendMessage(message);
						//image upload
						if(imageDirPath.compareTo("") != 0) {																		
							// Reset for each job so a failure from an earlier job is not reported
							// again.
							failedId = -1;
							Server  ftpClient;
							int slashIndex = imageDirPath.indexOf("/");
							if(slashIndex != -1)
								imageDirPath = imageDirPath.substring(0, slashIndex);
							
							ftpClient = new Server(imageDirPath, false);
		                    		                    
							if(jobToSync.getImageName().compareTo("") != 0) {
								try {
									// Each upload reads the file from the app's pictures directory
									// under the job's file name. A non-SUCCESS reply or an
									// exception only records the id and does not stop the loop.
									String status = ServerCallHandler.uploadFile(ftpClient.getTransactionSEUrl(ftpClient.getSoapAddress("imageUpload")), jobToSync.getImageName(), context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + jobToSync.getImageName());
									if(status.compareTo("SUCCESS") != 0) {
										failedId = checkListDetId;										
									}
								} catch (Exception e1) {
									failedId = checkListDetId;
								}
									
							} 						
							if(jobToSync.getDocFileName().compareTo("") != 0) {							
								try {
									String status = ServerCallHandler.uploadFile(ftpClient.getTransactionSEUrl(ftpClient.getSoapAddress("imageUpload")), jobToSync.getDocFileName(), context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + jobToSync.getDocFileName());
									if(status.compareTo("SUCCESS") != 0) {
										failedId = checkListDetId;
									}
								} catch (Exception e1) {
									failedId = checkListDetId;								
								}
							}												
							
							// One entry per job, even when both the image and the document fail,
							// because both failures set the same single value.
							if(failedId != -1) {
								imgTransferFailed.add(String.valueOf(failedId));
							}								
						} else {
							// When no upload path was given, every job sent is listed as a failed
							// transfer.
							imgTransferFailed.add(String.valueOf(checkListDetId));
						}
					} catch (Exception e) {
						// The retry count is updated for the job that failed, and the loop ends.
						// The message of the exception becomes the returned status.
						checkListDetailDataSource.setRetryAttempts(jobToSync.getCheckListId());
						failedToTransmit = true;
						statusMessage = "Exception : " + e.getMessage();					
					} finally {
						checkListDetailDataSource.close();
					}											
				}								
				if(imgTransferFailed.size() > 0) {
					statusMessage += " " + TextUtils.join(",", imgTransferFailed);
				}
			} else {
				statusMessage = "Cancelled";	
			}
		} else {
			statusMessage = "Offline - No network";	
		}
		return statusMessage;
	}
	
	/**
	 * An inner, non-static class, so creating one from outside needs a JobsList instance.
	 * insertJobsToDB uses it to report insert failures.
	 */
	class JobsListException extends Exception {
		private static final long serialVersionUID = 1L;

		public JobsListException(){}

		public JobsListException(String exception){
		   super(exception);
		}
	}
}
