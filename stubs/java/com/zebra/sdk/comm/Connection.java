// Stand-in for the printer SDK's Connection (the SDK is not served by any registry).
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;
    void write(byte[] data) throws ConnectionException;
    void close() throws ConnectionException;
}
