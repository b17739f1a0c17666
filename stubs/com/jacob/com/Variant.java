/*
 * Stand-in for JACOB's com.jacob.com.Variant: the value a stand-in Dispatch call returned.
 */
package com.jacob.com;

public class Variant {
    private Object value;

    Variant(Object value) {
        this.value = value;
    }

    public int getInt() {
        return ((Integer) value).intValue();
    }

    public String getString() {
        return (String) value;
    }

    public boolean isNull() {
        return value == null;
    }

    public Dispatch toDispatch() {
        return new Dispatch(value);
    }
}
