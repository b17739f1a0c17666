/*
 * A minimal XML-RPC client for CLDC/MIDP. execute POSTs one methodCall to http://host:port/RPC2
 * through javax.microedition.io and decodes the methodResponse with kXML2. String and Boolean
 * parameters are sent; string, boolean, int, array and struct values are decoded to String,
 * Boolean, Integer, Vector and Hashtable.
 */
package org.torroza;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only the endpoint URL, so one client can serve many calls; each execute opens and closes
 * its own connection.
 */
public class XmlRpcClient {
    private String url;

    public XmlRpcClient(String host, int port) {
        url = "http://" + host + ":" + port + "/RPC2";
    }

    /**
     * The whole body is built in memory first so its byte length is known before anything is sent.
     * Any non-Boolean parameter is sent through toString as a string. The result is the decoded
     * value; a fault or non-200 status throws XmlRpcException.
     */
    public Object execute(String method, Vector params) throws XmlRpcException, IOException {
        StringBuffer call = new StringBuffer("<?xml version=\"1.0\"?><methodCall><methodName>");
        call.append(method).append("</methodName><params>");
        Enumeration enumeration = params.elements();
        while (enumeration.hasMoreElements()) {
            Object param = enumeration.nextElement();
            call.append("<param><value>");
            if (param instanceof Boolean) {
                // Sent as 1 or 0, the form parseValue reads back as a Boolean.
                call.append("<boolean>").append(((Boolean) param).booleanValue() ? "1" : "0").append("</boolean>");
            } else {
                call.append("<string>").append(escape(param.toString())).append("</string>");
            }
            call.append("</value></param>");
        }
        // Content-Length counts UTF-8 bytes, not characters: "é" is one character but two bytes.
        byte[] request = call.append("</params></methodCall>").toString().getBytes("UTF-8");

        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Content-Length", String.valueOf(request.length));
            OutputStream out = connection.openOutputStream();
            out.write(request);
            out.close();
            // The status is checked before reading, so an error page is never handed to the XML
            // parser.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new XmlRpcException(XmlRpcException.FATAL, "HTTP error " + connection.getResponseCode()
                        + " from " + url);
            }
            InputStream in = connection.openInputStream();
            try {
                // The stream is closed here and the connection in the outer finally, even when
                // parsing throws.
                return parseResponse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
    }

    private Object parseResponse(InputStream in) throws XmlRpcException, IOException {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "methodResponse");
            parser.nextTag();
            // After methodResponse the next tag is either fault or params.
            if (parser.getName().equals("fault")) {
                parser.nextTag();
                Hashtable fault = (Hashtable) parseValue(parser);
                // The casts expect faultCode to decode to an Integer and faultString to a String.
                throw new XmlRpcException(((Integer) fault.get("faultCode")).intValue(),
                        (String) fault.get("faultString"));
            }
            // <params><param><value>
            parser.require(XmlPullParser.START_TAG, null, "params");
            // These two calls step from params to param and then to value, which is where
            // parseValue requires to start.
            parser.nextTag();
            parser.nextTag();
            return parseValue(parser);
        } catch (XmlPullParserException e) {
            // Malformed XML becomes a FATAL XmlRpcException, so callers catch one type for bad
            // replies.
            throw new XmlRpcException(XmlRpcException.FATAL, "Not a method response: " + e.getMessage());
        }
    }

    /**
     * Reads from a value start tag up to its end tag.
     */
    private Object parseValue(KXmlParser parser) throws XmlPullParserException, IOException {
        // The parser must be on the value start tag; on return it rests on the matching value end
        // tag.
        parser.require(XmlPullParser.START_TAG, null, "value");
        String text = "";
        int event = parser.next();
        if (event == XmlPullParser.TEXT) {
            text = parser.getText();
            event = parser.next();
        }
        // Both <value>abc</value> and an empty <value></value> end here, as "abc" and ""
        // respectively.
        if (event == XmlPullParser.END_TAG) {
            // an untyped value is a string
            return text;
        }
        String type = parser.getName();
        Object value;
        if (type.equals("array")) {
            Vector array = new Vector();
            // The first call moves onto data. Each loop call lands on the next value start tag,
            // and reaching the data end tag stops the loop.
            parser.nextTag();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                array.addElement(parseValue(parser));
            }
            // Moves from the data end tag to the array end tag.
            parser.nextTag();
            value = array;
        } else if (type.equals("struct")) {
            Hashtable struct = new Hashtable();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // Inside member: nextTag reaches name, nextText reads it, and the next call
                // reaches value. A repeated member name replaces the earlier entry.
                parser.nextTag();
                String name = parser.nextText();
                parser.nextTag();
                struct.put(name, parseValue(parser));
                parser.nextTag();
            }
            value = struct;
        } else {
            // nextText leaves the parser on the type's end tag, for example the boolean end tag.
            text = parser.nextText();
            if (type.equals("boolean")) {
                // Only the text "1" is true, so "true" decodes as false.
                value = new Boolean(text.trim().equals("1"));
            } else if (type.equals("int") || type.equals("i4")) {
                // Non-numeric text throws NumberFormatException, which is not turned into an
                // XmlRpcException.
                value = Integer.valueOf(text.trim());
            } else {
                // Other types, such as double or dateTime.iso8601, come back as their raw text.
                value = text;
            }
        }
        // Moves from the type's end tag to the value end tag, as the contract above requires.
        parser.nextTag();
        return value;
    }

    /**
     * Only & and < are escaped, which is enough inside element text; > and quotes pass through
     * unchanged.
     */
    private static String escape(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                buf.append("&amp;");
            } else if (c == '<') {
                buf.append("&lt;");
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }
}
