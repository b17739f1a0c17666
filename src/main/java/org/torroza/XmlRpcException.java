/*
 * A checked exception that carries an integer code alongside its message; NONE, RECOVERABLE and
 * FATAL are the package-private code values.
 */
package org.torroza;

public class XmlRpcException
        extends Exception {
    static final int NONE = 0;
    static final int RECOVERABLE = 1;
    static final int FATAL = 2;
    public final int code;


    public XmlRpcException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }
}
