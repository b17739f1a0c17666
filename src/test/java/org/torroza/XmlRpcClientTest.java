package org.torroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorImpl;

public class XmlRpcClientTest {
    private static WebServer server;
    private static XmlRpcClient client;

    public static class Handler {
        public Vector names(String first) {
            Vector names = new Vector();
            names.addElement(first);
            // The reply holds & and <, so the server's escaping and the client's parsing are both
            // exercised, as well as the client's escaping of "a & b".
            names.addElement("b & <c>");
            return names;
        }

        /**
         * The call passes Boolean.FALSE and expects TRUE back, which checks both the 0 sent and
         * the 1 parsed.
         */
        public boolean not(boolean value) {
            return !value;
        }

        public boolean broken() {
            // The server answers this exception with a fault whose string carries the message
            // "handler broke", as the test below expects.
            throw new IllegalStateException("handler broke");
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // the emulator registers CLDC's connections; here there is none running
        ImplFactory.registerGCF(ImplFactory.DEFAULT, new ConnectorImpl());
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // The server is bound to the loopback address only, the same address the client calls.
        server = new WebServer(port, InetAddress.getByName("127.0.0.1"));
        server.addHandler("test", new Handler());
        server.start();
        client = new XmlRpcClient("127.0.0.1", port);
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    @Test
    public void arrayOfStringsComesBackAsVector() throws Exception {
        Vector params = new Vector();
        params.addElement("a & b");
        Vector expected = new Vector();
        expected.addElement("a & b");
        expected.addElement("b & <c>");
        // Vector.equals compares the elements in order, so the two strings must come back in the
        // order the handler added them.
        assertEquals(expected, client.execute("test.names", params));
    }

    @Test
    public void booleanComesBackAsBoolean() throws Exception {
        Vector params = new Vector();
        params.addElement(Boolean.FALSE);
        assertEquals(Boolean.TRUE, client.execute("test.not", params));
    }

    @Test
    public void faultBecomesXmlRpcException() throws Exception {
        try {
            client.execute("test.broken", new Vector());
            fail();
        } catch (XmlRpcException e) {
            assertEquals(true, e.getMessage().indexOf("handler broke") >= 0);
        }
    }
}
