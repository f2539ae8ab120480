// Stand-in for the ksoap2 library's SoapFault (not served by any Maven registry): the Fault a
// SOAP 1.1 server answered with instead of a result.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
