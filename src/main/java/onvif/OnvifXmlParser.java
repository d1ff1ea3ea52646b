/*
 * Turns the XML of ONVIF and WS-Discovery answers into device fields, media profiles, a stream
 * address or a fault code. Each public method gets its own namespace-aware pull parser and walks
 * the events up to END_DOCUMENT. Instead of building a tree, it tracks its place with flags, a
 * remembered section name or a depth, so elements it does not look for are passed over. The string
 * readers share parserFor, while parseErrorCode reads a stream directly. The class keeps no
 * fields, so calls share no state and can come in any order.
 */
package onvif;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the ONVIF answers OnvifService receives. Elements are matched by local name, whatever
 * their namespace prefix.
 */
public class OnvifXmlParser {

    /**
     * With namespace processing on, getName returns the local name without its prefix, which is
     * what lets every name check below ignore prefixes.
     */
    private static XmlPullParser newParser() throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newPullParser();
    }

    /**
     * String input is wrapped in a StringReader, so no byte encoding has to be named or detected.
     */
    private static XmlPullParser parserFor(String xml) throws XmlPullParserException {
        XmlPullParser parser = newParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * A WS-Discovery ProbeMatch. The device service address (first of the XAddrs) goes into
     * passwordDigest, which OnvifService posts GetCapabilities to; the endpoint address (or the
     * service address when there is none) goes into created, which marks a found camera.
     */
    public static OnvifDevice parseProbeMatch(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = parserFor(xml);
        // inMatch turns on at the first ProbeMatch and is never turned off. Address and XAddrs
        // elements before it are ignored, and in an answer with several matches the later values
        // overwrite the earlier ones.
        boolean inMatch = false;
        String xAddr = null;
        String address = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("ProbeMatch".equals(name)) {
                    inMatch = true;
                } else if (inMatch && "XAddrs".equals(name)) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the next() at the bottom of the loop moves past it.
                    String text = parser.nextText().trim();
                    if (!text.isEmpty()) {
                        // XAddrs may list several addresses separated by whitespace, and only the
                        // first is kept: text "u1  u2" gives "u1". A blank XAddrs leaves the
                        // previous value in place.
                        xAddr = text.split("\\s+")[0];
                    }
                } else if (inMatch && "Address".equals(name)) {
                    address = parser.nextText().trim();
                }
            }
            event = parser.next();
        }
        // An answer with no non-empty XAddrs is refused, so a returned device always has a service
        // address.
        if (xAddr == null) {
            throw new XmlPullParserException("not a probe match");
        }
        OnvifDevice device = new OnvifDevice();
        device.setPasswordDigest(xAddr);
        // A missing or empty Address falls back to the service address, so created is never null
        // here.
        device.setCreated(address != null && !address.isEmpty() ? address : xAddr);
        return device;
    }

    /**
     * GetCapabilities: the Media service address goes into deviceUrl (GetProfiles, GetStreamUri)
     * and the PTZ service address into mediaUrl (RelativeMove), as OnvifService uses them.
     */
    public static void parseCapabilities(String xml, OnvifDevice device) throws XmlPullParserException, IOException {
        XmlPullParser parser = parserFor(xml);
        // section holds the last listed capability block that opened and is not cleared at its end
        // tag. An XAddr is therefore credited to whichever listed block started most recently.
        String section = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Device, Events, Imaging and Analytics are matched only so that their own XAddr
                // is not taken as the Media or PTZ one.
                if ("Media".equals(name) || "PTZ".equals(name) || "Device".equals(name)
                        || "Events".equals(name) || "Imaging".equals(name) || "Analytics".equals(name)) {
                    section = name;
                } else if ("XAddr".equals(name)) {
                    // XAddr values under other sections are read and dropped. A later Media or PTZ
                    // XAddr overwrites an earlier one.
                    String url = parser.nextText().trim();
                    if ("Media".equals(section)) {
                        device.setDeviceUrl(url);
                    } else if ("PTZ".equals(section)) {
                        device.setMediaUrl(url);
                    }
                }
            }
            event = parser.next();
        }
    }

    /**
     * GetProfiles: each Profiles element with its token, name and video encoder settings.
     */
    public static ArrayList<MediaProfile> parseProfiles(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = parserFor(xml);
        ArrayList<MediaProfile> profiles = new ArrayList<>();
        // profile is the Profiles element being filled. It is null before the first profile and
        // between profiles, so elements there are ignored.
        MediaProfile profile = null;
        boolean inVideoEncoder = false;
        boolean inPtz = false;
        // profileDepth lets only the direct Name child of Profiles become the profile name.
        int profileDepth = 0;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("Profiles".equals(name)) {
                    profile = new MediaProfile();
                    // Passing a null namespace matches the unprefixed token attribute; if the
                    // attribute is absent, the token is null.
                    profile.setToken(parser.getAttributeValue(null, "token"));
                    profileDepth = parser.getDepth();
                    // A profile is added as soon as its start tag is seen, so the list follows
                    // document order even when a profile lacks some fields.
                    profiles.add(profile);
                } else if (profile != null) {
                    if ("VideoEncoderConfiguration".equals(name)) {
                        // The flag stays set until the matching end tag, so Encoding, Width,
                        // Height and FrameRateLimit count only inside the encoder block.
                        inVideoEncoder = true;
                        profile.getVideoEncoderConfiguration().setToken(parser.getAttributeValue(null, "token"));
                    } else if ("PTZConfiguration".equals(name)) {
                        inPtz = true;
                        profile.getPtzConfiguration().setToken(parser.getAttributeValue(null, "token"));
                    } else if (inVideoEncoder && "Encoding".equals(name)) {
                        profile.getVideoEncoderConfiguration().setEncoding(parser.nextText().trim());
                    } else if (inVideoEncoder && "Width".equals(name)) {
                        // toInt turns text that is not a plain integer into 0: "25.0" becomes 0
                        // instead of failing the parse.
                        profile.getVideoEncoderConfiguration().setWidth(toInt(parser.nextText()));
                    } else if (inVideoEncoder && "Height".equals(name)) {
                        profile.getVideoEncoderConfiguration().setHeight(toInt(parser.nextText()));
                    } else if (inVideoEncoder && "FrameRateLimit".equals(name)) {
                        profile.getVideoEncoderConfiguration().setFrameRate(toInt(parser.nextText()));
                    } else if (inPtz && "NodeToken".equals(name)) {
                        profile.getPtzConfiguration().setNodeToken(parser.nextText().trim());
                    } else if (!inVideoEncoder && !inPtz && "Name".equals(name) && parser.getDepth() == profileDepth + 1) {
                        profile.setName(parser.nextText().trim());
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("VideoEncoderConfiguration".equals(name)) {
                    inVideoEncoder = false;
                } else if ("PTZConfiguration".equals(name)) {
                    inPtz = false;
                } else if ("Profiles".equals(name)) {
                    // After a profile ends, elements up to the next Profiles start tag are
                    // ignored.
                    profile = null;
                }
            }
            event = parser.next();
        }
        return profiles;
    }

    /**
     * GetStreamUri: the text of the Uri element, or null if there is none.
     */
    public static String parseStreamUri(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = parserFor(xml);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Returns the first Uri anywhere in the document, without checking which element
            // contains it.
            if (event == XmlPullParser.START_TAG && "Uri".equals(parser.getName())) {
                return parser.nextText().trim();
            }
            event = parser.next();
        }
        return null;
    }

    /**
     * A SOAP fault's most specific code (the last Value inside Code/Subcode), or null when the
     * body holds no fault.
     */
    public static String parseErrorCode(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = newParser();
        // A null encoding tells the parser to detect the encoding from the stream itself.
        parser.setInput(in, null);
        boolean inFault = false;
        String code = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("Fault".equals(name)) {
                    inFault = true;
                } else if (inFault && ("Value".equals(name) || "faultcode".equals(name))) {
                    code = parser.nextText().trim();
                } else if (inFault && ("Reason".equals(name) || "Detail".equals(name))) {
                    // Reading stops at Reason or Detail, so Value elements inside them cannot
                    // replace the code already found.
                    break;
                }
            }
            event = parser.next();
        }
        return code;
    }

    /**
     * The text is trimmed before parsing. Empty text, non-digits and values outside the int range
     * all give 0.
     */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
