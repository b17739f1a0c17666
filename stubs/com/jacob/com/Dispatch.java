/*
 * Stand-in for JACOB's com.jacob.com.Dispatch, whose COM bridge needs Windows. In place of COM it
 * reaches the in-memory iTunes of stubs/itunes by reflection: a property Name is read with getName
 * and written with setName, a method is called by its COM name.
 */
package com.jacob.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Dispatch {
    final Object target;

    protected Dispatch(Object target) {
        this.target = target;
    }

    public static Variant get(Dispatch dispatch, String name) {
        return invoke(dispatch, "get" + name, new Object[0]);
    }

    public static void put(Dispatch dispatch, String name, Object value) {
        invoke(dispatch, "set" + name, new Object[] {value});
    }

    public static Variant call(Dispatch dispatch, String name) {
        return invoke(dispatch, name, new Object[0]);
    }

    public static Variant call(Dispatch dispatch, String name, Object a1) {
        return invoke(dispatch, name, new Object[] {a1});
    }

    public static Variant call(Dispatch dispatch, String name, Object a1, Object a2) {
        return invoke(dispatch, name, new Object[] {a1, a2});
    }

    private static Variant invoke(Dispatch dispatch, String name, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Dispatch) {
                args[i] = ((Dispatch) args[i]).target;
            }
        }
        Method[] methods = dispatch.target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                try {
                    return new Variant(methods[i].invoke(dispatch.target, args));
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("Can't map name to dispid: " + name);
    }
}
