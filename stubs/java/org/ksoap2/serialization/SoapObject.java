// Stand-in for the ksoap2 library's SoapObject (not served by any Maven registry): a named SOAP
// element holding its child elements in order. A child is a String (text), null (nil) or a
// SoapObject; an empty element reads as an empty SoapObject named "anyType" ("anyType{}").
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected String namespace;
    protected String name;
    protected List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public String getPropertyName(int index) {
        return properties.get(index).name;
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public Object getProperty(String name) {
        PropertyInfo info = find(name);
        if (info == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return info.value;
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    public String getPropertyAsString(int index) {
        return String.valueOf(getProperty(index));
    }

    public String getPropertyAsString(String name) {
        return String.valueOf(getProperty(name));
    }

    /** The text of the named property, or "" when there is none. */
    public String getPropertySafelyAsString(String name) {
        PropertyInfo info = find(name);
        return (info == null || info.value == null) ? "" : info.value.toString();
    }

    /** The text of the named property when it is a plain value, else "". */
    public String getPrimitivePropertyAsString(String name) {
        PropertyInfo info = find(name);
        return (info == null || info.value == null || info.value instanceof SoapObject) ? "" : info.value.toString();
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append("{");
        for (PropertyInfo info : properties) {
            text.append(info.name).append("=").append(info.value).append("; ");
        }
        return text.append("}").toString();
    }
}
