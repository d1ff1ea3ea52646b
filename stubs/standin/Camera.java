// Stand-in for an ONVIF IP camera with pan/tilt/zoom (the real one is network hardware that can't be had here).
// A plain camera on 127.0.0.1: answers the WS-Discovery probe on UDP 3702 with its service address, and the SOAP
// requests over HTTP (GetCapabilities, GetProfiles, GetStreamUri, RelativeMove), checks the WS-Security password
// digest against its own user and password (and its Created time stamp against its own clock, within five minutes,
// as a camera does), and keeps the position that RelativeMove changes. It serves no video:
// the stream uri it hands out names an RTSP address on 127.0.0.1 that nothing listens on.
// Start: mvn -q exec:java -Dexec.mainClass=standin.Camera (README).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Settings (system properties): camera.port (HTTP port of the SOAP services, 8899), camera.user (admin),
 * camera.password (admin), camera.profiles (number of media profiles, 1 or 2; 2), camera.rtspPort (the port the
 * stream uri names, 554). Discovery always listens on 127.0.0.1:3702, the port the app probes.
 */
public class Camera {
    public static final int DISCOVERY_PORT = 3702;

    private final int port;
    private final String user;
    private final String password;
    private final int profileCount;
    private final int rtspPort;
    private final String endpoint = "urn:uuid:" + UUID.randomUUID();

    private HttpServer http;
    private DatagramSocket discovery;

    /** The position RelativeMove changes: pan and tilt in -1..1, zoom in 0..1. */
    private float pan;
    private float tilt;
    private float zoom;
    /** Requests answered, and those refused for a wrong user, digest or time stamp. */
    private volatile int requests;
    private volatile int refused;

    public Camera(int port, String user, String password, int profileCount, int rtspPort) {
        this.port = port;
        this.user = user;
        this.password = password;
        this.profileCount = profileCount;
        this.rtspPort = rtspPort;
    }

    public static Camera fromSettings() {
        return new Camera(Integer.getInteger("camera.port", 8899),
                System.getProperty("camera.user", "admin"),
                System.getProperty("camera.password", "admin"),
                Integer.getInteger("camera.profiles", 2),
                Integer.getInteger("camera.rtspPort", 554));
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/onvif/", this::handle);
        http.start();
        discovery = new DatagramSocket(new InetSocketAddress("127.0.0.1", DISCOVERY_PORT));
        Daemon.start("camera-discovery", this::discoveryLoop);
    }

    public void stop() {
        if (discovery != null) {
            discovery.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    public synchronized float getPan() {
        return pan;
    }

    public synchronized float getTilt() {
        return tilt;
    }

    public synchronized float getZoom() {
        return zoom;
    }

    public int getRequests() {
        return requests;
    }

    public int getRefused() {
        return refused;
    }

    private String serviceUrl(String service) {
        return "http://127.0.0.1:" + port + "/onvif/" + service;
    }

    public String streamUri(String profileToken) {
        return "rtsp://127.0.0.1:" + rtspPort + "/" + profileToken;
    }

    // ---- WS-Discovery ----

    private void discoveryLoop() {
        byte[] buffer = new byte[16384];
        while (!discovery.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                discovery.receive(packet);
                Document probe = parse(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                if (probe == null || first(probe, "Probe") == null) {
                    continue;
                }
                byte[] reply = probeMatch(text(first(probe, "MessageID"))).getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(reply, reply.length, packet.getAddress(), packet.getPort()));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String probeMatch(String relatesTo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
                + "<s:Header><a:MessageID>urn:uuid:" + UUID.randomUUID() + "</a:MessageID>"
                + (relatesTo == null ? "" : "<a:RelatesTo>" + relatesTo + "</a:RelatesTo>")
                + "<a:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:To>"
                + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action></s:Header>"
                + "<s:Body><d:ProbeMatches><d:ProbeMatch>"
                + "<a:EndpointReference><a:Address>" + endpoint + "</a:Address></a:EndpointReference>"
                + "<d:Types>dn:NetworkVideoTransmitter</d:Types>"
                + "<d:Scopes>onvif://www.onvif.org/type/video_encoder onvif://www.onvif.org/type/ptz</d:Scopes>"
                + "<d:XAddrs>" + serviceUrl("device_service") + "</d:XAddrs>"
                + "<d:MetadataVersion>1</d:MetadataVersion>"
                + "</d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
    }

    // ---- SOAP over HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            Document request = parse(in);
            Element operation = request == null ? null : operation(request);
            requests++;
            if (operation == null) {
                status = 400;
                body = fault("env:Sender", "ter:WellFormed", "not a SOAP request");
            } else if (!"GetCapabilities".equals(operation.getLocalName()) && !authorized(request)) {
                refused++;
                status = 400;
                body = fault("env:Sender", "ter:NotAuthorized", "Sender not Authorized");
            } else {
                switch (operation.getLocalName()) {
                    case "GetCapabilities":
                        body = envelope("<tds:GetCapabilitiesResponse><tds:Capabilities>"
                                + "<tt:Device><tt:XAddr>" + serviceUrl("device_service") + "</tt:XAddr></tt:Device>"
                                + "<tt:Media><tt:XAddr>" + serviceUrl("media_service") + "</tt:XAddr></tt:Media>"
                                + "<tt:PTZ><tt:XAddr>" + serviceUrl("ptz_service") + "</tt:XAddr></tt:PTZ>"
                                + "</tds:Capabilities></tds:GetCapabilitiesResponse>");
                        break;
                    case "GetProfiles":
                        body = envelope("<trt:GetProfilesResponse>" + profiles() + "</trt:GetProfilesResponse>");
                        break;
                    case "GetStreamUri": {
                        String token = text(first(request, "ProfileToken"));
                        if (!isProfile(token)) {
                            status = 400;
                            body = fault("env:Sender", "ter:NoProfile", "no such profile");
                            break;
                        }
                        body = envelope("<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>" + streamUri(token)
                                + "</tt:Uri><tt:InvalidAfterConnect>false</tt:InvalidAfterConnect>"
                                + "<tt:InvalidAfterReboot>false</tt:InvalidAfterReboot><tt:Timeout>PT0S</tt:Timeout>"
                                + "</trt:MediaUri></trt:GetStreamUriResponse>");
                        break;
                    }
                    case "RelativeMove": {
                        if (!isProfile(text(first(request, "ProfileToken")))) {
                            status = 400;
                            body = fault("env:Sender", "ter:NoProfile", "no such profile");
                            break;
                        }
                        Element panTilt = first(request, "PanTilt");
                        Element zoomBy = first(request, "Zoom");
                        move(value(panTilt, "x"), value(panTilt, "y"), value(zoomBy, "x"));
                        body = envelope("<tptz:RelativeMoveResponse/>");
                        break;
                    }
                    // Any operation other than the four above gets an ActionNotSupported fault
                    // here, GetSystemDateAndTime included, which an ONVIF device answers.
                    default:
                        status = 400;
                        body = fault("env:Receiver", "ter:ActionNotSupported", operation.getLocalName());
                }
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized void move(float x, float y, float z) {
        pan = Math.max(-1f, Math.min(1f, pan + x));
        tilt = Math.max(-1f, Math.min(1f, tilt + y));
        zoom = Math.max(0f, Math.min(1f, zoom + z));
    }

    private boolean isProfile(String token) {
        for (int i = 1; i <= profileCount; i++) {
            if (("profile_" + i).equals(token)) {
                return true;
            }
        }
        return false;
    }

    private String profiles() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= profileCount; i++) {
            int width = i == 1 ? 1920 : 640;
            int height = i == 1 ? 1080 : 360;
            sb.append("<trt:Profiles token=\"profile_").append(i).append("\" fixed=\"true\">")
                    .append("<tt:Name>").append(i == 1 ? "MainStream" : "SubStream").append("</tt:Name>")
                    .append("<tt:VideoEncoderConfiguration token=\"video_encoder_").append(i).append("\">")
                    .append("<tt:Name>video_encoder_").append(i).append("</tt:Name>")
                    .append("<tt:Encoding>H264</tt:Encoding>")
                    .append("<tt:Resolution><tt:Width>").append(width).append("</tt:Width><tt:Height>")
                    .append(height).append("</tt:Height></tt:Resolution>")
                    .append("<tt:RateControl><tt:FrameRateLimit>25</tt:FrameRateLimit></tt:RateControl>")
                    .append("</tt:VideoEncoderConfiguration>")
                    .append("<tt:PTZConfiguration token=\"ptz_config\"><tt:Name>ptz_config</tt:Name>")
                    .append("<tt:NodeToken>ptz_node</tt:NodeToken></tt:PTZConfiguration>")
                    .append("</trt:Profiles>");
        }
        return sb.toString();
    }

    /**
     * WS-Security UsernameToken with PasswordDigest = Base64(SHA-1(decoded nonce + created + password)).
     */
    private boolean authorized(Document request) {
        String name = text(first(request, "Username"));
        String digest = text(first(request, "Password"));
        String nonce = text(first(request, "Nonce"));
        String created = text(first(request, "Created"));
        if (name == null || digest == null || nonce == null || created == null || !user.equals(name)) {
            return false;
        }
        System.out.println("camera: Created " + created + " received at " + Instant.now());
        try {
            if (Math.abs(Duration.between(Instant.parse(created), Instant.now()).toMinutes()) >= 5) {
                return false;
            }
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getMimeDecoder().decode(nonce));
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha1.digest()).equals(digest);
        } catch (Exception e) {
            return false;
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\""
                + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
                + " xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\""
                + " xmlns:tt=\"http://www.onvif.org/ver10/schema\">"
                + "<s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String fault(String code, String subcode, String reason) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:ter=\"http://www.onvif.org/ver10/error\">"
                + "<s:Body><s:Fault><s:Code><s:Value>" + code + "</s:Value><s:Subcode><s:Value>" + subcode
                + "</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en\">" + reason
                + "</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>";
    }

    // ---- XML ----

    private static Document parse(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The first element of the SOAP Body: the operation asked for. */
    private static Element operation(Document document) {
        Element body = first(document, "Body");
        if (body == null) {
            return null;
        }
        for (org.w3c.dom.Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element first(Document document, String localName) {
        NodeList list = document.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }

    private static float value(Element element, String attribute) {
        if (element == null || !element.hasAttribute(attribute)) {
            return 0f;
        }
        return Float.parseFloat(element.getAttribute(attribute));
    }

    public static void main(String[] args) throws Exception {
        Camera camera = fromSettings();
        camera.start();
        System.out.println("camera on 127.0.0.1: discovery udp " + DISCOVERY_PORT + ", services "
                + camera.serviceUrl("device_service") + ", user " + camera.user);
        while (true) {
            Thread.sleep(5000);
            System.out.println("pan " + camera.getPan() + " tilt " + camera.getTilt() + " zoom " + camera.getZoom()
                    + " (" + camera.getRequests() + " requests, " + camera.getRefused() + " refused)");
        }
    }
}
