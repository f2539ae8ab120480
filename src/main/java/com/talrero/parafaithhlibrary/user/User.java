package com.talrero.parafaithhlibrary.user;

import android.content.Context;

import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * The logged-in user. The login constructor asks the server and keeps the session in the
 * preferences: slot 0 the login id, slot 6 "Y" for a manager. The login time (slot 1) is saved by
 * the login screen, and slot 4 holds the validation window in minutes.
 */
public class User {

	Context context;

	public User(Context context) {
		this.context = context;
	}

	/**
	 * Returns normally only when the server accepts the login; otherwise throws with the server's
	 * message.
	 */
	public User(Context context, String loginId, String password, String cardNumber, Server server, boolean isGameMachine, String macId) throws Exception {
		this.context = context;
		ArrayList<NameValuePair> loginParams = new ArrayList<NameValuePair>();
		loginParams.add(new BasicNameValuePair("loginId", loginId));
		loginParams.add(new BasicNameValuePair("password", password));
		loginParams.add(new BasicNameValuePair("cardNumber", cardNumber));
		loginParams.add(new BasicNameValuePair("macAddress", macId));
		loginParams.add(new BasicNameValuePair("isGameMachine", String.valueOf(isGameMachine)));
		SoapObject loginResult = ServerCallHandler.performServerWSCall(server, "PerformLogin",
																"http://vendor.example/PerformLogin", loginParams);
		if (loginResult == null) {
			throw new Exception("No response from server");
		}
		if (loginResult.getPropertyAsString("Status").compareTo("OK") != 0) {
			throw new Exception(loginResult.getPropertyAsString("Message"));
		}
		PreferencesHandler prefHandler = new PreferencesHandler(context);
		prefHandler.saveSharedPrefProperty(0, loginResult.getPropertyAsString("LoginId"));
		prefHandler.saveSharedPrefProperty(6, Boolean.parseBoolean(loginResult.getPropertyAsString("IsManager")) ? "Y" : "N");
	}

	/**
	 * True while a login id is stored and fewer minutes than slot 4 have passed since the login
	 * time in slot 1. An empty or unreadable slot means no valid login.
	 */
	public boolean isLoginValid() {
		try {
			PreferencesHandler prefHandler = new PreferencesHandler(context);
			if (prefHandler.getSharedPreferenceValue(0).compareTo("") == 0) {
				return false;
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm");
			Date loginTime = simpleDateFormat.parse(prefHandler.getSharedPreferenceValue(1));
			long windowInMinutes = Long.parseLong(prefHandler.getSharedPreferenceValue(4).trim());
			return new Date().getTime() < loginTime.getTime() + windowInMinutes * 60 * 1000;
		} catch (Exception e) {
			return false;
		}
	}
}
