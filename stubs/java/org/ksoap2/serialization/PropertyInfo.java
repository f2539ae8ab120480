// Stand-in for the ksoap2 library's PropertyInfo (not served by any Maven registry): the element
// name, type and value of one property of a SOAP object.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class OBJECT_CLASS = Object.class;
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;

    public String name;
    public Object type = OBJECT_CLASS;
    public Object value;
}
