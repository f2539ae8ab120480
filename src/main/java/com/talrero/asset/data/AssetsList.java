/*
 * Downloads assets from the GetAssets SOAP call in pages and then writes them to the local Assets
 * table. fetchAssets loops: it sends the last asset id it has seen, parses each returned element
 * into a GenericAssetDTO and appends it to the shared list. It stops on a short page,
 * cancellation, no network, a null response or any parse error. insertAssetsToDB then upserts that
 * same list in a single AssetDataSource transaction, which is committed only if every row
 * succeeds. Both methods report progress counts through a Handler.
 */
package com.talrero.asset.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talrero.asset.loadvalue.AssetDataSource;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class AssetsList {

	/**
	 * Shared by fetchAssets, which appends, and insertAssetsToDB, which reads. It is never
	 * cleared, so repeated fetches accumulate.
	 */
	ArrayList<GenericAssetDTO> assetsList = new ArrayList<GenericAssetDTO>();

	/**
	 * This method will fetch the assets from the Web service in chunks and
	 * store them to a list
	 * 
	 * @return status of the fetch
	 */
	public String fetchAssets(AsyncTask asyncTaskReference,
			Activity currentActivity, Handler progressUpdater,
			String lastSyncTimeParam, int maxItemsInSingleCall) {
		// Stays "OK" on a normal finish, because assetsFetchFailure also serves as the plain
		// loop-exit flag.
		String status = "OK";
		// -1 is sent on the first request. After that it holds the AssetId of the last parsed
		// element, which acts as the paging cursor.
		int lastIdOfAsset = -1;
		SoapObject responseForAssets = null;
		boolean assetsFetchFailure = false;
		ArrayList<NameValuePair> getAssetsParams = new ArrayList<NameValuePair>();

		// Fetching assets in chunks of maxItemsInSingleCall
		while (!assetsFetchFailure) {
			if (!asyncTaskReference.isCancelled()) {
				try {
					// Rebuilt on every pass so that lastAssetId carries the cursor from the
					// previous page.
					getAssetsParams.clear();
					getAssetsParams.add(new BasicNameValuePair("lastSyncTime",
							lastSyncTimeParam));
					getAssetsParams.add(new BasicNameValuePair("lastAssetId",
							String.valueOf(lastIdOfAsset)));
					getAssetsParams.add(new BasicNameValuePair(
							"maxRowsToFetch", String
									.valueOf(maxItemsInSingleCall)));

					// Parse response only if network available
					if (Utilities.isNetworkAvailable(currentActivity)) {
						responseForAssets = ServerCallHandler.performServerWSCall(
								new Server(currentActivity), "GetAssets",
								"http://semnox.com/GetAssets",
								getAssetsParams);

						// Get the assets info from response
						int numberOfProp;
						// A null response ends the loop as a failure.
						if (responseForAssets == null) {
							// Zero makes the parse loop below do nothing.
							numberOfProp = 0;
							status = "No response from server";
							assetsFetchFailure = true;
						} else {
							numberOfProp = responseForAssets.getPropertyCount();
							// Clear the failure flag
							assetsFetchFailure = false;
						}
						// For each SoapObject, create the GenericAssetDTO and
						// populate the ArrayList (till failure occurs)
						for (int i = 0; i < numberOfProp && !assetsFetchFailure; i++) {
							SoapObject assetElement = (SoapObject) responseForAssets
									.getProperty(i);
							try {
								// The cursor advances before the DTO is built. If construction
								// then throws, the loop ends anyway, so the advanced id is never
								// sent.
								lastIdOfAsset = Integer.parseInt(assetElement.getProperty(
										"AssetId").toString());
								// For text fields, "anyType{}" (ksoap's rendering of an empty
								// element) becomes "". Numeric fields are parsed directly, so an
								// empty or non-numeric value throws and is caught below.
								assetsList
										.add(new GenericAssetDTO(
												lastIdOfAsset,
												assetElement.getPropertyAsString("Name"),
												(assetElement.getPropertyAsString("Description")
														.compareTo("anyType{}") == 0) ? ""
														: assetElement
																.getPropertyAsString("Description"),
												Integer.parseInt(assetElement
														.getPropertyAsString("Machineid")),
												Integer.parseInt(assetElement
														.getPropertyAsString("AssetTypeId")),
												(assetElement.getPropertyAsString(
														"Location").compareTo(
														"anyType{}") == 0) ? ""
														: assetElement.getPropertyAsString("Location"),
												(assetElement.getPropertyAsString(
														"AssetStatus")
														.compareTo("anyType{}") == 0) ? ""
														: assetElement.getPropertyAsString("AssetStatus"),
												(assetElement.getPropertyAsString("URN")
														.compareTo("anyType{}") == 0) ? ""
														: assetElement.getPropertyAsString("URN"),
												(assetElement.getPropertyAsString(
														"PurchaseDate")
														.compareTo("anyType{}") == 0) ? ""
														: assetElement.getPropertyAsString("PurchaseDate"),
												(assetElement.getPropertyAsString(
														"SaleDate").compareTo(
														"anyType{}") == 0) ? ""
														: assetElement.getPropertyAsString("SaleDate"),
												(assetElement.getPropertyAsString(
														"ScrapDate").compareTo(
														"anyType{}") == 0) ? ""
														: assetElement.getPropertyAsString("ScrapDate"),
												Integer.parseInt(assetElement
														.getPropertyAsString("AssetTaxTypeId")),
												Double.parseDouble(assetElement
														.getPropertyAsString("PurchaseValue")),
												Double.parseDouble(assetElement
														.getPropertyAsString("SaleValue")),
												Double.parseDouble(assetElement
														.getPropertyAsString("ScrapValue")),
												assetElement.getPropertyAsString("IsActive"),
												assetElement.getPropertyAsString("CreatedBy"),
												assetElement.getPropertyAsString("CreationDate"),
												assetElement.getPropertyAsString("Guid"),
												Integer.parseInt(assetElement
														.getPropertyAsString("Siteid")),
												Boolean.parseBoolean(assetElement
														.getPropertyAsString("SynchStatus")),
												assetElement.getPropertyAsString("LastUpdatedBy"),
												assetElement.getPropertyAsString("LastUpdatedDate")));
							} catch (Exception e) {
								// Assets parsed earlier, including earlier ones in this same page,
								// stay in assetsList.
								status = "Exception: " + e.getLocalizedMessage();
								assetsFetchFailure = true;
							}
						}
						if (!assetsFetchFailure) {
							// Message the count of assets parsed to UI
							Message message = new Message();
							// This is the running total across all pages, sent as a boxed Integer.
							// The insert progress messages send a String instead.
							message.obj = assetsList.size();
							progressUpdater.sendMessage(message);

							// Finite fetch loop (As we are fetching in chunks)
							// IF number of rows fetched < maxItemsInSingleCall
							// done
							// Else
							// continue

							if (numberOfProp < maxItemsInSingleCall) {
								// A page shorter than the limit is treated as the last one. For
								// example, with a limit of 50 and 120 assets, pages of 50, 50 and
								// 20 are fetched. With exactly 100 assets, a third call returns 0
								// and ends the loop.
								assetsFetchFailure = true;
								break;
							}
							continue;
						}
					} else {
						// Disconnected: exit the fetch loop
						status = "Offline - No network";
						assetsFetchFailure = true;
					}
				} catch (ServerCallHandler.InvalidWebServiceCallException iwsce) {
					status = "Exception: " + iwsce.getLocalizedMessage();
					assetsFetchFailure = true;
				} catch (Throwable oome) {
					// Any other Throwable, not only OutOfMemoryError, ends the loop with this
					// prefix.
					status = "OutOfMemoryError: "
							+ oome.getLocalizedMessage();
					assetsFetchFailure = true;
				}
			} else {
				// Cancelled: exit the fetch loop
				status = "Cancelled";
				assetsFetchFailure = true;
			}
		} // ...end of fetch loop

		// Returns "OK", "Cancelled", "Offline - No network", "No response from server", or a
		// message prefixed with "Exception: " or "OutOfMemoryError: ".
		return status;
	}

	/**
	 * This method will insert the assets to table
	 * 
	 * @param assetDataSource
	 * @throws AssetsListException
	 */
	public void insertAssetsToDB(AssetDataSource assetDataSource,
			Handler countUpdater) throws AssetsListException {
		int rowUpdatedCnt = 0;
		boolean assetsUpdateFailed = false;
		String failedAssetInfo = "";

		try {
			// Opens the database only if needed. The finally block closes the helper in every
			// case, including when the database was already open on entry.
			if (!assetDataSource.isDatabaseOpen()) {
				assetDataSource.open();
			}
			// An empty list opens and closes the database without starting a transaction.
			if (assetsList.size() > 0) {
				assetDataSource.openTransaction();
				// Insert assets to database: continue till no failures
				for (int i = 0; i < assetsList.size() && !assetsUpdateFailed; i++) {
					GenericAssetDTO asset = assetsList.get(i);
					try {
						// Insert/Update
						boolean isUpdated = assetDataSource
								.createAsset(asset);
						if (isUpdated) {
							rowUpdatedCnt++;
						} else {
							// A false result from createAsset means neither the insert nor the
							// update touched a row. It is converted into the same failure path as
							// a thrown exception.
							throw new Exception("Contact Administrator");
						}
						// Report the count inserted till now
						Message message = new Message();
						message.obj = String.valueOf(rowUpdatedCnt);
						countUpdater.sendMessage(message);

					} catch (Exception e) {
						assetsUpdateFailed = true;
						failedAssetInfo = asset.getAssetName()
								+ "\nException: " + e.getMessage();
					}
				}
				if (assetsUpdateFailed) {
					// The transaction ends without saveTransaction, so every insert made in it
					// rolls back. The count sent next still reports the rows processed before the
					// failure.
					assetDataSource.closeTransaction();
					// Report the count inserted till now
					Message message = new Message();
					message.obj = String.valueOf(rowUpdatedCnt);
					countUpdater.sendMessage(message);
					throw new AssetsListException(
							"Insert failed for Asset: " + failedAssetInfo);
				} else {
					// Report the count inserted till now
					Message message = new Message();
					message.obj = String.valueOf(rowUpdatedCnt);
					countUpdater.sendMessage(message);
					assetDataSource.saveTransaction();
					assetDataSource.closeTransaction();
				}
			}
		} catch (Exception e) {
			// This also catches the AssetsListException thrown above, so the caller receives that
			// message wrapped again after this prefix.
			throw new AssetsListException(
					"Insert failed for Asset.\nException: " + e.getMessage());
		} finally {
			assetDataSource.close();
		}
	}

	public void add(GenericAssetDTO genericAssetDTO) {
		assetsList.add(genericAssetDTO);
	}

	public void add(int position, GenericAssetDTO genericAssetDTO) {
		assetsList.add(position, genericAssetDTO);
	}

	public ArrayList<GenericAssetDTO> getList() {
		// Returns the live backing list, not a copy. Changes made by callers affect this instance.
		return assetsList;
	}

	public int size() {
		return assetsList.size();
	}

	/**
	 * A custom Exception for AssetsList
	 */
	class AssetsListException extends Exception {

		private static final long serialVersionUID = 1L;

		public AssetsListException() {
		}

		public AssetsListException(String exception) {
			super(exception);
		}
	}
}
