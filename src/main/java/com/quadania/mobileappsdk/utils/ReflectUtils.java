/*
 * Wraps a class, and optionally an object of it, so optional modules can be loaded and called by
 * name. reflect finds the class, newInstance builds an object from a fitting constructor, and
 * method calls a fitting method; each returns a fresh wrapper, so calls chain. A constructor or
 * method fits when its parameter count equals the argument count and each argument suits its
 * parameter, with primitive parameters compared through their wrapper types. The first fit found
 * is used, so when two overloads both suit the arguments, which one runs depends on the order in
 * which reflection lists them.
 */
package com.quadania.mobileappsdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Calls into classes that may or may not be installed, by name. Every failure, a missing class
 * included, is a {@link ReflectException}.
 */
public class ReflectUtils {
    private final Class<?> type;
    /**
     * Null in a wrapper made by reflect, so method then invokes with a null target, which works
     * only for static methods.
     */
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className) throws ReflectException {
        try {
            return new ReflectUtils(Class.forName(className), null);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new ReflectException(e);
        }
    }

    /** A new instance from the constructor whose parameters take these arguments. */
    public ReflectUtils newInstance(Object... args) throws ReflectException {
        // Only constructors declared by type itself are searched, and setAccessible lets private
        // ones be used too.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (accepts(constructor.getParameterTypes(), args)) {
                try {
                    constructor.setAccessible(true);
                    return new ReflectUtils(type, constructor.newInstance(args));
                } catch (Exception e) {
                    // An exception thrown inside the constructor arrives as an
                    // InvocationTargetException, which is wrapped again here.
                    throw new ReflectException(e);
                }
            }
        }
        // Reached when no constructor fits, for example two arguments against a class that has
        // only a no-argument constructor.
        throw new ReflectException(new NoSuchMethodException(type.getName() + ".<init>"));
    }

    /** Calls the method of that name whose parameters take these arguments; static on a class. */
    public ReflectUtils method(String name, Object... args) throws ReflectException {
        // Walks up the superclass chain so inherited methods, private ones included, are found as
        // well; interfaces are not searched.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        Object result = method.invoke(object, args);
                        // The next wrapper takes the result's runtime class, so later calls see
                        // that class's own methods. A null result keeps the declared return type
                        // with a null object, and void methods give void.class.
                        return new ReflectUtils(result == null ? method.getReturnType() : result.getClass(), result);
                    } catch (Exception e) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args) {
        // A count mismatch rules a candidate out at once, for example a one-parameter method
        // against two arguments.
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            Class<?> parameter = wrap(parameters[i]);
            // A null argument fits any reference parameter but no primitive, since null cannot be
            // unboxed. A non-null argument must be an instance of the wrapped type, so an Integer
            // fits int but not long.
            if (args[i] == null ? parameters[i].isPrimitive() : !parameter.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each primitive to its box so that isInstance can test boxed arguments; reference types
     * pass through unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        // Only void is left at this point, so it maps to Void.
        return Void.class;
    }

    /**
     * Unchecked, so callers need not declare it; the underlying failure is in getCause.
     */
    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
