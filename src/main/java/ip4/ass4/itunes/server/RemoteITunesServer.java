/*
 * Starts the XML-RPC server that the MIDlet talks to, on port 8080 or the port given as the first
 * argument, with the handler registered as "RemoteITunes_handler" and attached to iTunes.
 */
package ip4.ass4.itunes.server;

import com.jacob.activeX.ActiveXComponent;

import org.apache.xmlrpc.WebServer;

public class RemoteITunesServer {
    public static void main(String[] args) {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
        WebServer server = new WebServer(port);
        server.addHandler("RemoteITunes_handler",
                new RemoteITunesHandler(new ActiveXComponent("iTunes.Application")));
        server.start();
        System.out.println("RemoteITunes server listening on port " + port);
    }
}
