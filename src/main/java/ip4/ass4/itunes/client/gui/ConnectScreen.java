/*
 * A form that asks for the host and port to connect to. The constructor appends two text fields,
 * each built on first use by its getter. getHost and getPort then read whatever the user has typed
 * into them.
 */
package ip4.ass4.itunes.client.gui;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ConnectScreen extends Form {

    private TextField hostTF;
    private TextField portTF;

    public ConnectScreen(String s) {
        super(s);
        initialize();
    }

    protected void initialize() {
        this.append(getHostTF());
        this.append(getPortTF());
    }

    /**
     * Returns an initialized instance of hostTF component.
     *
     * @return the initialized component instance
     */
    protected TextField getHostTF() {
        if (hostTF == null) {
            // The URL constraint tunes the input mode for addresses, and the host is capped at 200
            // characters.
            hostTF = new TextField("Host:", "itunes-host.example", 200, TextField.URL);
        }
        return hostTF;
    }


    /**
     * A helper method to encapsulate access to the hostTF component's text
     * property value.
     *
     * @return the component's text property value
     */
    public String getHost() {
        return getHostTF().getString();
    }

    /**
     * Returns an initialized instance of portTF component.
     *
     * @return the initialized component instance
     */
    protected TextField getPortTF() {
        if (portTF == null) {
            // NUMERIC limits entry to an integer, but the field can still be left empty.
            portTF = new TextField("Port:", "8080", 50, TextField.NUMERIC);
        }
        return portTF;
    }


    /**
     * A helper method to encapsulate access to the portTF component's text
     * property value.
     *
     * @return the component's text property value parsed as an int
     */
    public int getPort() {
        // An empty field makes parseInt throw NumberFormatException. NUMERIC also accepts a
        // leading minus sign, so a negative number can come back.
        return Integer.parseInt(getPortTF().getString());
    }
}
