/*
 * Downloads asset types from the GetAssetType web service page by page into an in-memory list,
 * then writes that list into the local database in one transaction. fetchAssetTypes must run first
 * to fill the list, and insertAssetTypesToDB then passes each entry to the data source's
 * createAssetType. Both methods report progress by sending Message objects to the caller's
 * Handler. Fetch reports failures as a status string, while insert reports them by throwing
 * AssetTypeListException.
 */
package com.talrero.assettype.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talrero.assettype.loadvalue.AssetTypeDataSource;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class AssetTypeList {

	/**
	 * Shared by the fetch and insert steps and never cleared, so a second fetch appends to earlier
	 * results.
	 */
	ArrayList<AssetTypeDTO> assetTypes;

	public AssetTypeList() {
		assetTypes = new ArrayList<AssetTypeDTO>();
	}

	/**
	 * Returns "OK" when paging ends normally, otherwise a text for the first failure, or
	 * "Cancelled". The flag assetTypeFetchFailure also marks normal completion. Example: with
	 * MAX_ITEMS_IN_SINGLE_CALL 100 and 237 rows on the server, the calls pass lastAssetTypeId -1,
	 * then the last id of page one, then of page two. They return 100, 100 and 37 rows, and the
	 * short page of 37 ends the loop.
	 */
	public String fetchAssetTypes(AsyncTask asyncTaskReference,
			Activity currentActivity, Handler progressUpdater, String lastSyncTimeParam,
			int MAX_ITEMS_IN_SINGLE_CALL) {
		String status = "OK";
		// -1 requests the first page; afterwards it holds the id of the last element read, so each
		// call continues after the previous page.
		int lastIdOfAssetType = -1;
		boolean assetTypeFetchFailure = false;
		SoapObject responseFromWS = null;
		ArrayList<NameValuePair> getAssetTypesParams = new ArrayList<NameValuePair>();
		while (!assetTypeFetchFailure) {
			// Checked once per page, so a cancellation takes effect before the next server call
			// but not while a page is being parsed.
			if (!asyncTaskReference.isCancelled()) {
				try {
					// The parameter list is reused across pages, so it is rebuilt each time with
					// the updated last id.
					getAssetTypesParams.clear();
					getAssetTypesParams.add(new BasicNameValuePair(
							"lastSyncTime", lastSyncTimeParam));
					getAssetTypesParams.add(new BasicNameValuePair(
							"lastAssetTypeId", String.valueOf(lastIdOfAssetType)));
					getAssetTypesParams.add(new BasicNameValuePair(
							"maxRowsToFetch", String
									.valueOf(MAX_ITEMS_IN_SINGLE_CALL)));
					if (Utilities.isNetworkAvailable(currentActivity)) {
						responseFromWS = ServerCallHandler
								.performServerWSCall(
										new Server(currentActivity),
										"GetAssetType",
										"http://semnox.com/GetAssetType",
										getAssetTypesParams);
					} else {
						status = "Offline - No network";
						assetTypeFetchFailure = true;
					}
					if (assetTypeFetchFailure == false) {
						int numberOfProp = 0;
						if (responseFromWS != null) {
							numberOfProp = responseFromWS
									.getPropertyCount();
							assetTypeFetchFailure = false;
						} else {
							numberOfProp = 0;
							status = "No response from server";
							assetTypeFetchFailure = true;
						}
						for (int i = 0; i < numberOfProp && !assetTypeFetchFailure; i++) {
							SoapObject responseElement = (SoapObject) responseFromWS
									.getProperty(i);
							try {
								// Set from each element in turn, so after the loop it holds the id
								// of the page's last element.
								lastIdOfAssetType = Integer
										.parseInt(responseElement
												.getPropertyAsString("AssetTypeId"));
								assetTypes
										.add(new AssetTypeDTO(
												Integer.parseInt(responseElement
														.getPropertyAsString("AssetTypeId")),
												responseElement
														.getPropertyAsString("Name"),
												responseElement
														.getPropertyAsString("IsActive"),
												responseElement
														.getPropertyAsString("CreatedBy"),
												responseElement
														.getPropertyAsString("CreationDate"),
												responseElement
														.getPropertyAsString("Guid"),
												Integer.parseInt(responseElement
														.getPropertyAsString("SiteId")),
												Boolean.parseBoolean(responseElement
														.getPropertyAsString("SynchStatus")),
												responseElement
														.getPropertyAsString("LastUpdatedBy"),
												responseElement
														.getPropertyAsString("LastUpdatedDate")));
							} catch (Exception e) { 
								status = "Exception: "
										+ e.getLocalizedMessage();
								assetTypeFetchFailure = true;
							}
						} 
						if (!assetTypeFetchFailure) {
							Message message = new Message();
							// Sends the running total fetched so far as an Integer, whereas the
							// insert step sends strings.
							message.obj = assetTypes.size();
							progressUpdater.sendMessage(message);

							// A short page means the server has no more rows; when the total is an
							// exact multiple of the page size, one extra call returns zero
							// elements and ends the loop here.
							if (numberOfProp < MAX_ITEMS_IN_SINGLE_CALL) {
								//no more data on server
								assetTypeFetchFailure = true;
							}
						}
					}
				} catch (ServerCallHandler.InvalidWebServiceCallException ex) { 
					status = "Exception: " + ex.getLocalizedMessage();
					assetTypeFetchFailure = true;
				} catch (Throwable e) { 
					status = "OutOfMemoryError: " + e.getLocalizedMessage();
					assetTypeFetchFailure = true;
				}
			} else {
				status = "Cancelled";
				break;
			}
		} 
		return status;
	}

	public int size() {
		return assetTypes.size();
	}

	/**
	 * Opens the database if needed, then inserts or updates every fetched entry inside one
	 * transaction, stopping at the first entry the data source rejects. The finally block closes
	 * the database on every path.
	 */
	public void insertAssetTypesToDB(AssetTypeDataSource assetTypeDataSource,
			Handler progressUpdater) throws AssetTypeListException {

		int rowUpdatedCnt = 0;
		boolean assetTypeUpdateFailure = false;
		String failedAssetType = "";

		try { 
			if (!assetTypeDataSource.isDatabaseOpen()) {
				assetTypeDataSource.open();
			}

			if (assetTypes.size() > 0) {
				assetTypeDataSource.openTransaction();
				for (int i = 0; i < assetTypes.size() && !assetTypeUpdateFailure; i++) {
					AssetTypeDTO assetType = assetTypes.get(i);
					try {
						boolean isUpdated = assetTypeDataSource.createAssetType(assetType);
						if (!isUpdated) {
							throw new Exception(
									"Insert Asset Type failed. Contact Administrator");
						}
						rowUpdatedCnt++;
						Message message = new Message();
						message.obj = String.valueOf(rowUpdatedCnt);
						progressUpdater.sendMessage(message);
					} catch (Exception e) { 
						assetTypeUpdateFailure = true;
						failedAssetType = assetType.getAssetTypeName() + "\nException: " + e.getMessage(); 
					}
				} 
				// Ending the transaction without marking it successful rolls back every row
				// written in this call.
				if (assetTypeUpdateFailure) {
					assetTypeDataSource.closeTransaction();
					Message message = new Message();
					message.obj = String.valueOf(rowUpdatedCnt);
					progressUpdater.sendMessage(message);
					throw new AssetTypeListException(
							"Insert failed for Asset Type: "
									+ failedAssetType);
				} else {
					Message message = new Message();
					message.obj = String.valueOf(rowUpdatedCnt);
					progressUpdater.sendMessage(message);
					assetTypeDataSource.saveTransaction();
					assetTypeDataSource.closeTransaction();
				}
			}
		} 
		catch (Exception e) { 
			throw new AssetTypeListException(
					"Insert failed for Asset Type. \nException: " + e.getMessage());
		} finally {
			assetTypeDataSource.close();
		}
	}

	class AssetTypeListException extends Exception {
		private static final long serialVersionUID = 1L;

		public AssetTypeListException() {

		}

		public AssetTypeListException(String exception) {
			super(exception);
		}
	}

}
