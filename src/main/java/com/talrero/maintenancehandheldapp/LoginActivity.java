/*
 * Runs the login screen, where a user enters a login id and password and can add a card number.
 * onCreate picks a card reader type from the device environment, registers two public callbacks on
 * it by reflection and starts a card search. A card number of the expected length is written into
 * the card field. For NFC readers, tags arrive instead through foreground dispatch: setupIntent
 * builds it, onResume enables it, onPause disables it, and onNewIntent passes each tag through
 * resolveIntent to handleCardNumber. Pressing OK runs UserValidityChecker in the background. Its
 * result string goes to handleLoginValidation, which opens the main maintenance screen only on
 * "OK".
 */
package com.talrero.maintenancehandheldapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.talrero.parafaithhlibrary.card.CardReader;
import com.talrero.parafaithhlibrary.card.HFI2CCardReaderWriter;
import com.talrero.parafaithhlibrary.card.HFNFCCardReader;
import com.talrero.parafaithhlibrary.card.LFA125CardReader;
import com.talrero.parafaithhlibrary.card.LFESWCardReader;
import com.talrero.parafaithhlibrary.card.LFWedgeCardReader;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity  extends FoundationActivity {

    /**
     * Stays null when the reader type is invalid or matches no known reader. onResume, onPause and
     * handleLoginScreenClear check for null before using it.
     */
    CardReader cardReader;
    User loggedInUser;
    /**
     * These NFC fields are static and set only by setupIntent, which runs only for the HF NFC
     * reader type. onResume and onPause read them.
     */
    private static NfcAdapter mAdapter;
    private static PendingIntent mPendingIntent;
    private static IntentFilter[] mFilters;
    PreferencesHandler prefHandler;
    DeviceEnvironment devEnvironment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off HTTP persistent connections for the whole process, before any server call is
        // made from this screen.
        System.setProperty("http.keepAlive", "false");
        Context applicationContext = getApplicationContext();
        setContentView(R.layout.loginscreen);
        prefHandler = new PreferencesHandler(applicationContext);
        try {
            devEnvironment = new DeviceEnvironment(applicationContext);
            // The reader types are tested in this order and the first match wins. A valid type
            // that matches none of them shows a dialog, and the return skips registering the
            // callbacks.
            if (devEnvironment.isCardReaderTypeValid()) {
                if (devEnvironment.isCardReaderLFWedge() == true) {
                    cardReader = new LFWedgeCardReader();
                }
                else if (devEnvironment.isCardReaderLFESW()== true) {
                    cardReader = new LFESWCardReader();
                }
                else if (devEnvironment.isCardReaderLFA125()== true) {
                    cardReader = new LFA125CardReader(this);
                }
                else if (devEnvironment.isCardReaderHFNFC()==true) {
                    cardReader = new HFNFCCardReader();
                    // Only the NFC reader needs the pending intent and filters for foreground
                    // dispatch.
                    setupIntent();
                }
                else if (devEnvironment.isCardReaderHFI2C() ==true)
                {
                    cardReader = new HFI2CCardReaderWriter();
                }
                else {
                    TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReaderStartupCaption),getResources().getString(R.string.CardReaderStartupMsg));
                    cardReaderValidationDBox.show();
                    return;
                }
                // The card reader reports back through these methods, looked up by name
                Class[] cardNumberParameterTypes = new Class[] {String.class};
                // getMethod finds only public methods. handleCardNumber and
                // handleCardSearchProgress must therefore stay public, keep these exact names and
                // take one String parameter. A NoSuchMethodException lands in the outer catch,
                // which shows it as a reader start-up failure.
                Method handleCardNumberMethod = LoginActivity.class.getMethod("handleCardNumber",cardNumberParameterTypes);
                try {
                    // The callbacks are registered before startCardSearch, so the reader already
                    // has them when the first card is found.
                    cardReader.setCardNumberRetrievedMethod(handleCardNumberMethod, this);
                    Class[] cardSearchParameterTypes = new Class[] {String.class};
                    Method handleCardSearchMethod = LoginActivity.class.getMethod("handleCardSearchProgress",cardSearchParameterTypes);
                    cardReader.setCardNumberReadProgressMethod(handleCardSearchMethod,this);
                    cardReader.startCardSearch();
                }
                catch (CardReader.InvalidCardReaderRequestException invalidCardReaderEx)
                {
                    // This catches reader request failures from registering the callbacks or
                    // starting the search; other exceptions go to the outer catch.
                    TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReaderStartupCaption),getResources().getString(R.string.CardReaderStartupMsg)+" "+invalidCardReaderEx.getMessage());
                    cardReaderValidationDBox.show();
                }

            } else {
                // An invalid reader type shows the usage message, and cardReader is left null.
                TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReaderStartupCaption),getResources().getString(R.string.CardReaderUsageMsg));
                cardReaderValidationDBox.show();
            }
        }
        catch (Exception e){
            TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReaderStartupCaption),getResources().getString(R.string.CardReaderStartupMsg)+" "+e.getMessage());
            cardReaderValidationDBox.show();
        }
    }
    /**
     * Accepts a number only if its length equals the reader's getCardNumberLength. For example, if
     * the reader expects 8 characters and 10 arrive, a dialog shows the invalid-length message
     * followed by the number. On a match, the search is stopped before the field is filled; it
     * restarts through handleLoginScreenClear or through onResume when the reader reports it is
     * not searching.
     */
    public void handleCardNumber(String cardNumber)
    {
        if(cardNumber.length() == cardReader.getCardNumberLength())
        {
            try {
                playButtonSound();
                this.cardReader.stopCardSearch();
                EditText textBoxOnScreen = (EditText)findViewById(R.id.cardNumberEntryFieldInLogin);
                textBoxOnScreen.setText(cardNumber);
            }catch (CardReader.InvalidCardReaderRequestException e) {
                TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReadStopCardThreadCaption),e.getMessage());
                cardReaderValidationDBox.show();
            }

        }
        else
        {
            TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReadCaption),getResources().getString(R.string.CardReadInvalidLength)+" "+cardNumber);
            cardReaderValidationDBox.show();
        }
    }

    /**
     * Progress reports from the reader are accepted and dropped.
     */
    public void handleCardSearchProgress(String cardProgress)
    {

    }

    @SuppressLint("InlinedApi")
    public void handleLoginScreenOK(View currentView) {
        playButtonSound();
        EditText textBoxOnScreen =(EditText) findViewById(R.id.loginEntryField);
        String loginId = textBoxOnScreen.getText().toString();
        textBoxOnScreen =(EditText) findViewById(R.id.passwordEntryField);
        String passWord = textBoxOnScreen.getText().toString();
        textBoxOnScreen =(EditText) findViewById(R.id.cardNumberEntryFieldInLogin);
        String cardNumber = textBoxOnScreen.getText().toString();
        try {
            UserValidityChecker validityCheckerTask = new UserValidityChecker();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // The parameter order (login id, password, card number) matches the indices read
                // in doInBackground.
                validityCheckerTask.execute(new String[] {loginId,passWord,cardNumber});
            } else {
                // From Honeycomb on, plain execute runs tasks one after another on a single
                // background thread; the thread pool executor lets this check run alongside other
                // tasks.
                validityCheckerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {loginId,passWord,cardNumber});
            }
        }
        catch(Exception Ex)
        {
            TalreroAlertDialog loginValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.UserIdPasswordCaption),getResources().getString(R.string.FailedValidationMsg)+Ex.getMessage());
            loginValidationDBox.show();
        }
    }
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void setupIntent() {
        // getDefaultAdapter returns null on devices without NFC, which is why onResume and onPause
        // check mAdapter for null.
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP delivers tag intents to the running instance through
        // onNewIntent instead of starting a new activity.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags
                (Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Only ACTION_TAG_DISCOVERED is filtered, and resolveIntent acts on that same action.
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        mFilters = new IntentFilter[] { tech, };
    }
    @Override
    public void onResume()
    {
        try
        {
            // The code treats status true as searching, so the search is restarted only when it
            // has stopped, for example after handleCardNumber accepted a card.
            if(cardReader!=null && cardReader.getCardReaderStatus() == false)
                cardReader.startCardSearch();
        }
        catch (CardReader.InvalidCardReaderRequestException inValidCardReaderReqEx) {
            TalreroAlertDialog cardReaderResultDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReadCaption),"Card reader error. Go to home screen "+inValidCardReaderReqEx.getMessage());
            cardReaderResultDBox.show();

        }
        super.onResume();
        if(devEnvironment.isCardReaderHFNFC()==true)
        {
            if (mAdapter != null) {
                // The tech list is null, so the intent filters alone decide which tags are
                // dispatched here.
                mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
            }
        }
    }

    @Override
    public void onPause ()
    {
        try {
            // Blocks the UI thread for 500 ms before the reader is stopped. Any exception here,
            // including an interruption, is ignored so that super.onPause still runs.
            Thread.sleep(500);
            if(this.cardReader!=null && this.cardReader.getCardReaderStatus()==true)
                this.cardReader.stopCardSearch();
        }
        catch (Exception excep){

        }
        super.onPause();
        if(devEnvironment.isCardReaderHFNFC()==true)
        {
            if(mAdapter != null)
            {
                // This call matches the enableForegroundDispatch call in onResume.
                mAdapter.disableForegroundDispatch(this);
            }
        }
    }
    @SuppressLint("InlinedApi")
    public void resolveIntent(Intent intent) throws CardReader.InvalidCardReaderRequestException {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            byte[] tagNumber = tagFromIntent.getId();
            String cardNumberStrg = Utilities.byte2HexStringFixedLength(tagNumber, tagNumber.length);
            if (cardNumberStrg != null && cardNumberStrg.compareTo("") != 0) {
                handleCardNumber(cardNumberStrg.substring(0, 8));
            }
        }
    }
    /**
     * Besides emptying the fields, this restarts the card search, so another card can be read
     * after handleCardNumber stopped it.
     */
    public void handleLoginScreenClear(View currentView) {
        playButtonSound();
        EditText textBoxOnScreen =(EditText) findViewById(R.id.loginEntryField);
        textBoxOnScreen.setText("");
        textBoxOnScreen.requestFocus();
        textBoxOnScreen =(EditText) findViewById(R.id.passwordEntryField);
        textBoxOnScreen.setText("");
        textBoxOnScreen =(EditText) findViewById(R.id.cardNumberEntryFieldInLogin);
        textBoxOnScreen.setText("");
        try {
            if (cardReader != null)
                cardReader.startCardSearch();
        }
        catch (CardReader.InvalidCardReaderRequestException ex)
        {
            TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReaderStartupCaption),getResources().getString(R.string.CardReaderStartupMsg)+" "+ex.getMessage());
            cardReaderValidationDBox.show();
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        try
        {
            // Intents are treated as tags only when the configured reader is NFC. Any exception
            // from resolveIntent is shown in a dialog.
            if(devEnvironment.isCardReaderHFNFC()==true)
            {
                resolveIntent(intent);
            }
        }
        catch (Exception ex)
        {
            TalreroAlertDialog cardReaderResultDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.CardReadCaption),ex.getMessage());
            cardReaderResultDBox.show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    /**
     * Compares against exact strings from UserValidityChecker. On "OK", it saves the current time
     * to slot 1 as day/abbreviated month/year and 24-hour hours:minutes, then starts the main
     * screen. If the save throws, the main screen is not opened.
     */
    void handleLoginValidation(String result) {
        if(result.compareTo("OK")==0)
        {
            try {
                Intent intent = new Intent(LoginActivity.this, MaintenanceMainActivity.class);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm");
                String lastOperTime = simpleDateFormat.format(new Date());
                prefHandler.saveSharedPrefProperty(1, lastOperTime);
                LoginActivity.this.startActivity(intent);
            }
            catch(PreferencesHandler.SavePreferencesException ex)
            {
              TalreroAlertDialog prefExceptionAlertDBox = new TalreroAlertDialog(LoginActivity.this,"Preference Exception",""+ex.getMessage());
              prefExceptionAlertDBox.show();
            }

        }
        else if(result.compareTo("Network Offline")==0)
        {
            // "Network Offline" is the exact string doInBackground returns when there is no
            // network; it is shown with the login-expired message.
            TalreroAlertDialog loginValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.UserIdPasswordCaption),getResources().getString(R.string.LoginExpiredMsg));
            loginValidationDBox.show();

        }
        else
        {
            // Any other result is an exception message, or the word "Exception", and is appended
            // to the failure message.
            TalreroAlertDialog loginValidationDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.UserIdPasswordCaption),getResources().getString(R.string.ValidationFailedMsg)+result);
            loginValidationDBox.show();
        }
    }
    /**
     * A successful login means the User constructor returned without throwing, so statusMessage
     * keeps its "OK" value.
     */
    private class UserValidityChecker extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... param) {
            String statusMessage = "OK";
            String loginId = param[0];
            String passWord = param[1];
            String cardNumber = param[2];
            try
            {
   				if(Utilities.isNetworkAvailable(LoginActivity.this))
   				{
                    // The background thread assigns the loggedInUser field of the activity,
                    // passing it the game-machine flag and MAC address from devEnvironment.
                    loggedInUser = new User(getApplicationContext(),loginId,passWord,cardNumber, new Server(LoginActivity.this),devEnvironment.isGameMachine(), devEnvironment.getMacId());
   				}
                else
                {
                    statusMessage = "Network Offline";
                }
            }
            catch(Exception ex)
            {
            	statusMessage = "Exception";
   			    try {
                    // When getMessage() is null, toString throws a NullPointerException, so
                    // "Exception" is what gets returned.
                    statusMessage = ex.getMessage().toString();
                }
                catch (NullPointerException ne)
                {
                    // No message; keep the generic status
                }
            }
            return statusMessage;
        }
        @Override
        protected void onPostExecute(String result)
        {
            handleLoginValidation(result);
        }
    }
    @Override
    public void onBackPressed() {
       // super.onBackPressed is not called, so back only shows this dialog and the login screen
       // stays open.
       TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(LoginActivity.this,getResources().getString(R.string.BackButtonCaption),getResources().getString(R.string.BackButtonMessage));
 	   backButtonDBox.show();
    }
}
