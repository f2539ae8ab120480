package com.talrero.parafaithhlibrary.framework;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls the back-office SOAP web service and moves files to and from a server over HTTP. All calls
 * block, so they belong off the UI thread.
 */
public class ServerCallHandler {

    public static class InvalidWebServiceCallException extends Exception {
        public InvalidWebServiceCallException(String msg) {
            super(msg);
        }
    }

    /**
     * Calls methodName with string parameters (params may be null) and returns the method's
     * result element, whose children are the rows of the answer.
     */
    public static SoapObject performServerWSCall(Server server, String methodName, String soapAction,
                                                 ArrayList<NameValuePair> params) throws InvalidWebServiceCallException {
        SoapObject request = new SoapObject(namespaceOf(methodName, soapAction), methodName);
        if (params != null) {
            for (NameValuePair param : params) {
                request.addProperty(param.getName(), param.getValue());
            }
        }
        SoapSerializationEnvelope envelope = call(server, soapAction, request, null);
        try {
            Object response = envelope.getResponse();
            if (response instanceof String) {
                // A text result (the card processor's reply document) comes back in its response element.
                return (SoapObject) envelope.bodyIn;
            }
            if (!(response instanceof SoapObject)) {
                throw new InvalidWebServiceCallException(methodName + " returned no result: " + response);
            }
            return (SoapObject) response;
        } catch (IOException e) {
            throw new InvalidWebServiceCallException(e.getMessage());
        }
    }

    /**
     * Calls methodName with parameters that may be complex (KvmSerializable or SoapObject);
     * complexParams maps each complex type name to an instance of the class sent under that name.
     * Returns the whole response element (MethodResponse).
     */
    public static Object performGenericComplexParamsWSCall(Server server, String methodName, String soapAction,
                                                           LinkedHashMap<String, Object> params,
                                                           LinkedHashMap<String, Object> complexParams) throws InvalidWebServiceCallException {
        String namespace = namespaceOf(methodName, soapAction);
        SoapObject request = new SoapObject(namespace, methodName);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                request.addProperty(param.getKey(), param.getValue());
            }
        }
        SoapSerializationEnvelope envelope = call(server, soapAction, request, complexParams);
        try {
            envelope.getResponse();
        } catch (IOException e) {
            throw new InvalidWebServiceCallException(e.getMessage());
        }
        return envelope.bodyIn;
    }

    private static SoapSerializationEnvelope call(Server server, String soapAction, SoapObject request,
                                                  LinkedHashMap<String, Object> complexParams) throws InvalidWebServiceCallException {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.setOutputSoapObject(request);
        if (complexParams != null) {
            for (Map.Entry<String, Object> type : complexParams.entrySet()) {
                envelope.addMapping(request.getNamespace(), type.getKey(), type.getValue().getClass());
            }
        }
        HttpTransportSE transport = new HttpTransportSE(server.getTransactionSEUrl(server.getSoapAddress(Server.WEB_SERVICE)),
                server.getTimeout());
        for (int attempt = 1; ; attempt++) {
            try {
                transport.call(soapAction, envelope);
                return envelope;
            } catch (IOException e) {
                if (attempt >= server.getRetries()) {
                    throw new InvalidWebServiceCallException(e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }
    }

    /** The namespace is the SOAP action without the method name, e.g. "http://host/" */
    private static String namespaceOf(String methodName, String soapAction) {
        return soapAction.endsWith(methodName) ? soapAction.substring(0, soapAction.length() - methodName.length()) : soapAction;
    }

    /**
     * Downloads remoteFile (a full URL, or a path on the server) to localDir/localName and returns
     * the local path. The handler, when given, receives the percentage done as an Integer.
     * A cancelled task stops the download and returns null.
     */
    public static String downloadFile(Server server, String remoteFile, String localDir, String localName,
                                      AsyncTask task, Handler progress) throws Exception {
        String url = remoteFile.contains("://") ? remoteFile : server.getTransactionSEUrl(server.getSoapAddress(remoteFile));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(server.getTimeout());
        connection.setReadTimeout(server.getTimeout());
        File localFile = new File(localDir, localName);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Download of " + url + " failed, HTTP status: " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            long done = 0;
            int percentSent = -1;
            new File(localDir).mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(localFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (task != null && task.isCancelled()) {
                        out.close();
                        localFile.delete();
                        return null;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != null && percent != percentSent) {
                        percentSent = percent;
                        Message message = new Message();
                        message.obj = Integer.valueOf(percent);
                        progress.sendMessage(message);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return localFile.getAbsolutePath();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts the file at localPath to url under fileName and returns the server's answer text,
     * "SUCCESS" when the server stored it.
     */
    public static String uploadFile(String url, String fileName, String localPath) throws Exception {
        File file = new File(localPath);
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?fileName=" + URLEncoder.encode(fileName, "UTF-8")).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(file.length());
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "HTTP status " + connection.getResponseCode();
            }
            Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return reply.hasNext() ? reply.next().trim() : "";
        } finally {
            connection.disconnect();
        }
    }
}
