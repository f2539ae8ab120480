/*
 * Builds a list of lookup values by paging through the GetLookUpValues web call and turning each
 * returned row into a LookupValuesDTO. fetchLookUps loops one page at a time: it checks for
 * cancellation and network, calls ServerCallHandler.performServerWSCall with the last id received,
 * appends each child of the result, posts the running count to the handler, and stops on a short
 * page or on any failure. The list is shared state: fetchLookUps appends to it without clearing,
 * and add and getList work on that same list.
 */
package com.talrero.parafaithhlibrary.lookups;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * Lookup values fetched by the GetLookUpValues web call.
 */
public class LookUpValuesList {

	/**
	 * getList returns this list itself, so callers see later fetches and can change it; a second
	 * fetchLookUps call adds to the rows already held.
	 */
	protected ArrayList<LookupValuesDTO> lookUps;

	public LookUpValuesList() {
		lookUps = new ArrayList<LookupValuesDTO>();
	}

	/**
	 * Pages through GetLookUpValues: each call asks for up to maxItemsInSingleCall rows after the
	 * last LookupValueId received. Returns "OK" or the failure / cancel status; rows fetched before
	 * a failure stay in the list. Progress messages carry the running total as an Integer.
	 */
	public String fetchLookUps(AsyncTask asyncTaskReference, Activity currentActivity,
			Handler progressUpdater, String lastSyncTimeParam, int maxItemsInSingleCall) {
		String status = "OK";
		// Holds the id of the last row parsed, so each page asks for rows after the previous page;
		// -1 is what the first call sends.
		int lastIdOfLookUpValue = -1;
		// This flag is the loop's only exit and is also set on a normal finish (a short page);
		// status tells success from failure.
		boolean lookUpsFetchFailure = false;
		SoapObject responseFromWS = null;
		// Reused for every page and cleared first, so parameters from the previous page don't pile
		// up.
		ArrayList<NameValuePair> getLookUpsParams = new ArrayList<NameValuePair>();
		while (!lookUpsFetchFailure) {
			if (!asyncTaskReference.isCancelled()) {
				try {
					getLookUpsParams.clear();
					getLookUpsParams.add(new BasicNameValuePair("lastSyncTime", lastSyncTimeParam));
					getLookUpsParams.add(new BasicNameValuePair("lastLookupValueId",
							String.valueOf(lastIdOfLookUpValue)));
					getLookUpsParams.add(new BasicNameValuePair("maxRowsToFetch",
							String.valueOf(maxItemsInSingleCall)));
					if (Utilities.isNetworkAvailable(currentActivity)) {
						// A new Server is built from the activity on each page.
						responseFromWS = ServerCallHandler.performServerWSCall(
								new Server(currentActivity),
								"GetLookUpValues",
								"http://vendor.example/GetLookUpValues",
								getLookUpsParams);
						int numberOfProp = 0;
						if (responseFromWS != null) {
							numberOfProp = responseFromWS.getPropertyCount();
						} else {
							status = "No response from server";
							lookUpsFetchFailure = true;
						}
						// Parsing stops at the first bad row; rows before it are already in the
						// list and lastIdOfLookUpValue keeps the last good id.
						for (int i = 0; i < numberOfProp && !lookUpsFetchFailure; i++) {
							try {
								LookupValuesDTO lookUp = new LookupValuesDTO(
										(SoapObject) responseFromWS.getProperty(i));
								lastIdOfLookUpValue = lookUp.getLookupValueId();
								lookUps.add(lookUp);
							} catch (Exception e) {
								status = "Exception: " + e.getLocalizedMessage();
								lookUpsFetchFailure = true;
							}
						}
						if (!lookUpsFetchFailure) {
							Message message = new Message();
							// The running total across all pages, autoboxed to Integer, not the
							// page size: pages of 100 and 40 rows send 100, then 140.
							message.obj = lookUps.size();
							// progressUpdater is used without a null check, so callers must pass a
							// handler.
							progressUpdater.sendMessage(message);
							// A short page means the server has no more rows.
							if (numberOfProp < maxItemsInSingleCall) {
								// With maxItemsInSingleCall 100, a page of 40 ends the loop with
								// status "OK"; a full page of 100 triggers another call, and an
								// empty next page (0 < 100) ends it.
								lookUpsFetchFailure = true;
							}
						}
					} else {
						status = "Offline - No network";
						lookUpsFetchFailure = true;
					}
				} catch (ServerCallHandler.InvalidWebServiceCallException e) {
					status = "Exception: " + e.getLocalizedMessage();
					lookUpsFetchFailure = true;
				} catch (Throwable e) {
					status = "OutOfMemoryError: " + e.getLocalizedMessage();
					lookUpsFetchFailure = true;
				}
			} else {
				// Cancellation is checked only before each page, so a call already under way
				// finishes and its rows are added first.
				status = "Cancelled";
				lookUpsFetchFailure = true;
			}
		}
		return status;
	}

	public void add(LookupValuesDTO lookUp) {
		lookUps.add(lookUp);
	}

	/**
	 * Follows ArrayList.add(int, E): index must be 0 to size, otherwise IndexOutOfBoundsException.
	 */
	public void add(int index, LookupValuesDTO lookUp) {
		lookUps.add(index, lookUp);
	}

	public ArrayList<LookupValuesDTO> getList() {
		return lookUps;
	}

	public static class LookUpValuesListException extends Exception {
		private static final long serialVersionUID = 1L;

		public LookUpValuesListException(String exception) {
			super(exception);
		}
	}
}
