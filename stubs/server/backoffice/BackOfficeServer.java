// Stand-in for the back-office server the app talks to: a small SOAP 1.1 web service on a
// loopback address (POST /service, dispatched on the body's method element), plus files served
// over HTTP from its own folder (GET /name) and uploads into it (POST /imageUpload?fileName=).
// Each group of web methods lives in its own file in this package and is registered below with
// one line. Table data comes from JSON files in stubs/data/ (one file per table).
package backoffice;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackOfficeServer {

    /** One web method: answers a call (the body's method element) with the XML inside its Result element. */
    public interface Method {
        String call(BackOfficeServer server, Element request) throws Exception;
    }

    public static final File DATA = new File("stubs/data");

    private final Map<String, Method> methods = new LinkedHashMap<String, Method>();
    private final Set<String> withoutResult = new HashSet<String>();
    private final HttpServer http;
    private final File files;

    private BackOfficeServer(HttpServer http) throws IOException {
        this.http = http;
        this.files = Files.createTempDirectory("backoffice").toFile();
        StartupMethods.register(this);   // ValidateWebService, GetApkInfo, GetSplashScreenDetails
        SyncMethods.register(this);      // GetAssetType, GetAssets, GetJobDetails, GetUsers, GetLookUpValues, SaveJobDetails
        LoginMethods.register(this);     // PerformLogin, PerformLogout
        ScheduleMethods.register(this);  // GetCurrentScheduleDetails
        CardProcessorMethods.register(this);   // CreditTransaction (the card processor, see MercuryServer)
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free loopback address and port. */
    public static BackOfficeServer start() throws IOException {
        return start(0);
    }

    /**
     * Starts a server on a free loopback address 127.0.0.x with the given port (0 = any free port).
     * For a fixed port x counts down from 254, so a scan from .255 down meets it early.
     */
    public static BackOfficeServer start(int port) throws IOException {
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            int lastByte = port == 0 ? 2 + random.nextInt(252) : 254 - attempt;
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) lastByte});
            try {
                return new BackOfficeServer(HttpServer.create(new InetSocketAddress(address, port), 0));
            } catch (BindException e) {
                if (attempt == 20) {
                    throw e;
                }
            }
        }
    }

    /** "host:port" of this server, as settings slot 2 holds it. */
    public String address() {
        return http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public String host() {
        return http.getAddress().getAddress().getHostAddress();
    }

    /** The folder whose files this server serves and stores uploads in. */
    public File files() {
        return files;
    }

    public void stop() {
        http.stop(0);
    }

    public void method(String name, Method method) {
        methods.put(name, method);
    }

    /** A web method whose answer goes straight inside its Response element, with no Result element around it. */
    public void methodWithoutResult(String name, Method method) {
        methods.put(name, method);
        withoutResult.add(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/imageUpload")) {
                String query = exchange.getRequestURI().getRawQuery();
                String name = URLDecoder.decode(query.substring(query.indexOf("fileName=") + 9), "UTF-8");
                File target = new File(files, new File(name).getName());
                Files.copy(exchange.getRequestBody(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                reply(exchange, 200, "text/plain", "SUCCESS");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                soap(exchange);
            } else {
                File file = new File(files, new File(path).getName());
                if (!file.isFile()) {
                    reply(exchange, 404, "text/plain", "Not found");
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void soap(HttpExchange exchange) throws IOException {
        String name = "";
        String namespace = "";
        try (InputStream in = exchange.getRequestBody()) {
            Element body = child(parse(in), "Body");
            Element request = child(body, null);
            name = request.getLocalName();
            namespace = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
            Method method = methods.get(name);
            if (method == null) {
                throw new IllegalArgumentException("Unknown web method " + name);
            }
            String result = method.call(this, request);
            if (!withoutResult.contains(name)) {
                result = "<" + name + "Result>" + result + "</" + name + "Result>";
            }
            reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + escape(namespace) + "\">"
                    + result + "</" + name + "Response>"));
        } catch (Exception e) {
            reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"));
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- helpers for the web method files ----

    /** The root element of an XML document, read with namespaces. */
    static Element parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in).getDocumentElement();
    }

    /** The first child element with this local name (any name when null), or null. */
    public static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    /** The text of the request's parameter, "" when it is missing or empty. */
    public static String param(Element request, String name) {
        Element element = child(request, name);
        return element == null ? "" : element.getTextContent();
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** <name>value</name>; an empty element for null or "". */
    public static String element(String name, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        return text.isEmpty() ? "<" + name + " />" : "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    /** A key/value pair as the app reads it: child 0 the key, child 1 the value. */
    public static String keyValue(String key, Object value) {
        return "<KeyValue>" + element("Key", key) + element("Value", value) + "</KeyValue>";
    }

    /** Rows as elements named rowName, each with one child per field in the row's order (xsi:nil for null). */
    public static String rows(String rowName, List<Map<String, Object>> rows) {
        StringBuilder xml = new StringBuilder();
        for (Map<String, Object> row : rows) {
            xml.append('<').append(rowName).append('>');
            for (Map.Entry<String, Object> field : row.entrySet()) {
                xml.append(field.getValue() == null ? "<" + field.getKey() + " xsi:nil=\"true\" />"
                        : element(field.getKey(), field.getValue()));
            }
            xml.append("</").append(rowName).append('>');
        }
        return xml.toString();
    }

    /** The rows of stubs/data/name.json (a JSON array of objects; whole numbers stay whole). */
    public static List<Map<String, Object>> table(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(DATA, name + ".json").toPath(), StandardCharsets.UTF_8)) {
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(reader, new TypeToken<List<Map<String, Object>>>() { }.getType());
        }
    }
}
