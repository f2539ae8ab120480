/*
 * Sends text or a bitmap to a Zebra printer over an insecure Bluetooth link, checking the
 * printer's status first. Each print call clears a retry counter kept in preference 62 and builds
 * a fresh connection to the stored MAC address. It then calls isPrinterReady, which opens the
 * link, reads the status and either returns true or throws a PrintException carrying a localized
 * reason. On a connection failure isPrinterReady raises the counter and calls itself until the
 * counter reaches 4. The print call then writes its payload on the still-open link and closes it
 * in a finally block.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talrero.parafaithhlibrary.R;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.internal.ZebraPrinterCpcl;

public class PrintHandler {
	
	private String bluetoothPrinterMacAddress;
	private PreferencesHandler prefHandler;
	/**
	 * Used only to look up the localized failure messages.
	 */
	private Context context;
	
	public static final String PRINT_STATUS_AUTO_PRINT = "Y";
	public static final String PRINT_STATUS_ASK = "A";
	public static final String PRINT_STATUS_DISABLED = "N";

	
	/**
	 * Only stores the address; no connection is made until a print call.
	 */
	public PrintHandler(Context context, String bluetoothPrinterMacAddress)
	{
		this.context = context;
		this.bluetoothPrinterMacAddress = bluetoothPrinterMacAddress;		
		this.prefHandler = new PreferencesHandler(context);
	}
	
	public void connectAndPrint(String stringToPrint) throws ConnectionException, PreferencesHandler.SavePreferencesException, InterruptedException, PrintException
	{
		// Preference 62 holds the print retry counter; clear it before printing.
		try
		{
			// A save failure is swallowed here, so printing goes on with whatever counter value is
			// already stored.
			prefHandler.saveSharedPrefProperty(62, "");
		}
		catch(PreferencesHandler.SavePreferencesException exc){}	        
		
		Connection printerConnection ;
		printerConnection = new BluetoothConnectionInsecure(bluetoothPrinterMacAddress);
		try
		{
			// isPrinterReady returns true or throws, so the write runs only for a printer
			// reporting ready; any exception skips straight to the finally block.
			if(isPrinterReady(printerConnection))
			{
				//	Open the connection - physical connection is established here.
				printerConnection.open();	  
				printerConnection.write(stringToPrint.getBytes());		
				// Holds the link open for one second after the write, before the finally block
				// closes it.
				Thread.sleep(1000);	        
			}
		}
		finally
		{
			// Also closes the connection that isPrinterReady opened before it threw.
			printerConnection.close();
		}
		
		try
		{
			// Clears the counter again after the print; this is not reached when an exception
			// leaves the try block.
			prefHandler.saveSharedPrefProperty(62, "");
		}
		catch(PreferencesHandler.SavePreferencesException exc){}   
	}
	
	
	public void connectAndPrint(Bitmap bitmapToPrint) throws ConnectionException, PreferencesHandler.SavePreferencesException, InterruptedException, PrintException
	{
		try
		{
			prefHandler.saveSharedPrefProperty(62, "");
		}
		catch(PreferencesHandler.SavePreferencesException exc){}	     
		
		Connection printerConnection ;
		printerConnection = new BluetoothConnectionInsecure(bluetoothPrinterMacAddress);
		
		try
		{
			if(isPrinterReady(printerConnection))
			{
				// There is no open call here because the connection is still open from
				// isPrinterReady; this CPCL utilities block is sent before the image.
				printerConnection.write("! UTILITIES\r\nIN-MILLIMETERS\r\nSETFF 10 2\r\nPRINT\r\n".getBytes());
				//Initialize
				ZebraPrinter zp;
				zp = new ZebraPrinterCpcl(printerConnection);	
				
				// Prints the whole bitmap at origin 0,0 using its own width and height.
				zp.printImage(new ZebraImageAndroid(bitmapToPrint), 0, 0, bitmapToPrint.getWidth(), bitmapToPrint.getHeight(), false);
				Thread.sleep(1000);	        
			}
		}
		finally
		{
			printerConnection.close();
		}
		 
		try
		{
			prefHandler.saveSharedPrefProperty(62, "");
		}
		catch(PreferencesHandler.SavePreferencesException exc){}  
	}
	
	
	
	/**
	 * Returns true or throws. The connection may be left open either way; the caller closes it.
	 */
	private Boolean isPrinterReady(Connection connection) throws Resources.NotFoundException, PrintException, ConnectionException, PreferencesHandler.SavePreferencesException
	{   
	    Boolean _isOK = false;
	    try
	    {
	    	try
	    	{	            
	            // Only an empty value is reset to 1; during recursive retries the counter is
	            // already numeric and keeps counting.
	            if(prefHandler.getSharedPreferenceValue(62).toString().equals(""))
	            {
	            	prefHandler.saveSharedPrefProperty(62, String.valueOf(1));
	            }
	    	}
	    	catch(PreferencesHandler.SavePreferencesException exc){ }
	    	
	    	
	        
	        connection.open(); 

	        // Creates a ZebraPrinter object to use Zebra specific functionality like getCurrentStatus()      
	        ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
	        
	        // Creates a PrinterStatus object to get the current printer status.
	        PrinterStatus printerStatus = printer.getCurrentStatus();
	    	// Flags are tested in this order, so the first one set picks the message; a printer
	    	// that is both paused and out of paper reports paused.
	    	if (printerStatus.isReadyToPrint)
            { 
              _isOK = true;
            } 
            else if (printerStatus.isPaused)
            {  	
              throw new PrintException(context.getResources().getString(R.string.printerIsPausedMsg) );
            }      
            else if (printerStatus.isHeadOpen)
            { 
              throw new PrintException(context.getResources().getString(R.string.printerMediaDoorOpenMsg) );
            }  
            else if (printerStatus.isPaperOut)
            { 
              throw new PrintException(context.getResources().getString(R.string.printerIsOutOfPaperMsg) );
            }      
            else{
              throw new PrintException(context.getResources().getString(R.string.cannotPrintTryRestartingMsg));
            }
	    }
	    catch(ConnectionException exc)
	    {        	 
	        // Increment the retry counter and retry until the fourth attempt.
	        try
	        {
	             // Worked trace: the first attempt runs with counter 1. Failures raise it to 2 and
	             // then 3, each followed by a recursive retry on the same connection. The third
	             // failure raises it to 4 and rethrows, so at most three open attempts are made.
	             prefHandler.saveSharedPrefProperty(62, String.valueOf(Integer.parseInt(prefHandler.getSharedPreferenceValue(62)) + 1));
	             if(Integer.parseInt(prefHandler.getSharedPreferenceValue(62)) == 4)
	             {
	            	 throw exc;
	             }
	             else
	             {
	            	 if(isPrinterReady(connection))
	            	 {
	            		 _isOK = true;
	            	 }	            	
	            	 else
	            	 {
	            		 _isOK = false;
	            	 }
	             }
	        }
	        catch(NumberFormatException ex)
	        {
	        	// A non-numeric stored counter makes parseInt throw, and that exception propagates
	        	// unchanged.
	        	throw ex;
	        } 
	        catch (PreferencesHandler.SavePreferencesException e) 
	        { 
	        	throw e;
	        }
	        
	    }
	    catch(ZebraPrinterLanguageUnknownException e)
	    {
	    	// Raised by the factory when the printer language can't be determined; only the
	    	// message is kept.
	    	throw new PrintException(e.getMessage());
	    }        
	    
	    

    return _isOK;
}
	
	/**
	 * A checked exception whose message is either a localized resource string or the message of a
	 * wrapped SDK exception.
	 */
	public static class PrintException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public PrintException()
		{
			super();
		}
		
		public PrintException(String excepMessage)
		{
			super(excepMessage);
		}		
	}

}
