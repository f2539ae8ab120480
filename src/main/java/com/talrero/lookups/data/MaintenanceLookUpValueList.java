/*
 * Writes the inherited lookUps entries into the local LookUps table inside one transaction and
 * posts progress to a Handler. Each entry goes through LookUpDataSource.createLookUp in list
 * order. The first false result or exception stops the loop, rolls the transaction back and raises
 * LookUpValuesListException. The data source is opened if needed and always closed on exit; an
 * empty list sends no message.
 */
package com.talrero.lookups.data;

import android.os.Handler;
import android.os.Message;

import com.talrero.lookups.loadvalue.LookUpDataSource;
import com.talrero.parafaithhlibrary.lookups.LookUpValuesList;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;

public class MaintenanceLookUpValueList extends LookUpValuesList {
	public void insertLookUpsToDB(LookUpDataSource lookUpDS, Handler progressUpdater) throws LookUpValuesList.LookUpValuesListException  {
		int rowUpdatedCnt = 0;
		boolean lookUpUpdateFailed = false;
		String failedLookUpInfo = "";
		
		try{
			if (!lookUpDS.isDatabaseOpen()) {
				lookUpDS.open();
			}
			if(this.lookUps.size()>0){
				lookUpDS.openTransaction();
				// The failure flag ends the loop after the first bad entry; rows written before it
				// stay pending in the open transaction.
				for(int i=0;i<lookUps.size() && !lookUpUpdateFailed ; i++)
				{
					LookupValuesDTO lookUp  = this.lookUps.get(i);
						try{
							boolean isUpdated = lookUpDS.createLookUp(lookUp);
							if(!isUpdated){
								throw new Exception("Contact Administrator");
							} else {
								rowUpdatedCnt++;
								Message message = new Message();
				                // Each message carries the running success count as a string, e.g.
				                // "3" after the third row is written.
				                message.obj = String.valueOf(rowUpdatedCnt);
				                progressUpdater.sendMessage(message);
							}
						} catch (Exception ex){
							lookUpUpdateFailed = true;
							failedLookUpInfo = "LookUp Name: " + lookUp.getLookupName() + "\n Value: " +lookUp.getLookupValue() + "\nException: " + ex.getMessage();
						}
				}
				
				// Ending the transaction without saveTransaction rolls back every row written so
				// far; the exception thrown here is then caught by the outer handler and
				// rewrapped.
				if (lookUpUpdateFailed){
					lookUpDS.closeTransaction();
					Message message = new Message();
	                message.obj = String.valueOf(rowUpdatedCnt);
	                progressUpdater.sendMessage(message);
					throw new LookUpValuesListException ("Insert failed for LookUp: " + failedLookUpInfo);
				}
				Message message = new Message();
                message.obj = String.valueOf(rowUpdatedCnt);
                progressUpdater.sendMessage(message);
				lookUpDS.saveTransaction();
				lookUpDS.closeTransaction();
				
			}
		} catch (Exception ex) {
			throw new LookUpValuesListException ("Insert failed for LookUp. \nException: " + ex.getMessage());
		} finally {
			lookUpDS.close();
		}
	}
}
