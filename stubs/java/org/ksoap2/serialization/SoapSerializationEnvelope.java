// Stand-in for the ksoap2 library's SoapSerializationEnvelope (not served by any Maven registry):
// writes the SOAP 1.1 request envelope for bodyOut (SoapObject, KvmSerializable and plain values)
// and reads the reply body into SoapObjects (bodyIn), or a SoapFault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyOut;
    public Object bodyIn;
    private final Map<Class, String[]> mappings = new HashMap<Class, String[]>();

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Complex values of this class are sent with the type name i:type="name" in namespace. */
    public void addMapping(String namespace, String name, Class clazz) {
        // Mappings are used only when writing here; ksoap2 also uses them to read reply elements
        // into instances of the class.
        mappings.put(clazz, new String[]{namespace, name});
    }

    /** The first element inside the response wrapper (the method's result). */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        // Only the first child comes back; ksoap2 returns a Vector of all children when there are
        // several.
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    public byte[] createRequestData() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        writeChildren(xml, request);
        xml.append("</").append(request.getName()).append("></v:Body></v:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void writeChildren(StringBuilder xml, SoapObject parent) {
        for (int i = 0; i < parent.getPropertyCount(); i++) {
            writeElement(xml, parent.getPropertyName(i), parent.getProperty(i));
        }
    }

    private void writeElement(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name);
        if (value == null) {
            xml.append(" i:nil=\"true\" />");
            return;
        }
        if (value instanceof SoapObject) {
            xml.append('>');
            writeChildren(xml, (SoapObject) value);
        } else if (value instanceof KvmSerializable) {
            KvmSerializable complex = (KvmSerializable) value;
            String[] mapping = mappings.get(value.getClass());
            if (mapping != null) {
                xml.append(" i:type=\"n0:").append(mapping[1]).append("\" xmlns:n0=\"").append(escape(mapping[0])).append('"');
            }
            xml.append('>');
            for (int i = 0; i < complex.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                complex.getPropertyInfo(i, new Hashtable(), info);
                writeElement(xml, info.name, complex.getProperty(i));
            }
        } else {
            // No i:type is written for plain values; ksoap2 adds one, such as d:string, unless
            // implicitTypes is set.
            xml.append('>').append(escape(value.toString()));
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a SOAP reply: bodyIn becomes the body's first element as a SoapObject, or a SoapFault. */
    public void parseResponse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid SOAP reply: " + e.getMessage(), e);
        }
        Element body = child(document.getDocumentElement(), "Body");
        Element content = body == null ? null : child(body, null);
        if (content == null) {
            throw new IOException("SOAP reply has no body");
        }
        if ("Fault".equals(content.getLocalName())) {
            Element text = child(content, "faultstring");
            // Only faultstring is kept; ksoap2's SoapFault also fills faultcode, faultactor and
            // detail.
            bodyIn = new SoapFault(text == null ? "" : text.getTextContent());
        } else {
            bodyIn = readObject(content, content.getLocalName());
        }
    }

    private SoapObject readObject(Element element, String name) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), name);
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                object.addProperty(node.getLocalName(), readValue((Element) node));
            }
        }
        return object;
    }

    private Object readValue(Element element) {
        if (child(element, null) != null) {
            return readObject(element, element.getLocalName());
        }
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        String text = element.getTextContent();
        // Text comes back as a String, where ksoap2 gives a SoapPrimitive.
        return text.length() == 0 ? new SoapObject(element.getNamespaceURI(), "anyType") : text;
    }

    /** The first child element with this local name (any name when null). */
    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }
}
