// Stand-in for the ksoap2 library's HttpTransportSE (not served by any Maven registry): posts a
// SOAP 1.1 envelope to the service URL and reads the reply into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

    protected String url;
    protected int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // This stub sends the SOAPAction header and the text/xml type for every envelope
            // version, while ksoap2's HttpTransportSE leaves out SOAPAction and sends
            // application/soap+xml for a SOAP 1.2 envelope.
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                envelope.parseResponse(in);
            } catch (IOException e) {
                throw status >= 400 ? new IOException("HTTP request failed, HTTP status: " + status) : e;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
