// Stand-in for the ksoap2 library's KvmSerializable (not served by any Maven registry): an object
// that the SOAP envelope writes element by element, index 0 to getPropertyCount() - 1.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
