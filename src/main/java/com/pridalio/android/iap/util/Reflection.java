/*
 * Thin static wrappers over java.lang.reflect that look classes up by name, create instances, find
 * public methods and call them. Every checked reflection exception passes on to the caller. The
 * string overloads resolve the class through getClass first and then delegate to the Class
 * overloads, so name lookup behaves the same in each.
 */
package com.pridalio.android.iap.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflection {
    /**
     * Package-private, so code outside this package cannot instantiate it; every member is static.
     */
    Reflection() {
    }

    /**
     * Creates the instance through the public no-argument constructor of the named class. A class
     * without one fails with InstantiationException or IllegalAccessException, and an exception
     * the constructor throws passes through even though it is not declared.
     */
    public static Object newInstance(final String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return getClass(className).newInstance();
    }

    public static Object newInstance(final Class<?> classType) throws IllegalAccessException, InstantiationException {
        return classType.newInstance();
    }

    /**
     * Arguments are matched by position to the constructor's parameters, and an exception thrown
     * inside the constructor comes back wrapped in InvocationTargetException.
     */
    public static Object newInstance(final Constructor<?> constructor, Object... initargs) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        return constructor.newInstance(initargs);
    }

    /**
     * getDeclaredConstructor finds constructors of any visibility declared on the class itself,
     * but a non-public one still needs setAccessible before newInstance can call it.
     */
    public static Constructor<?> getDeclaredConstructor(final String className, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        return getClass(className).getDeclaredConstructor(parameterTypes);
    }

    public static Constructor<?> getDeclaredConstructor(final Class<?> classType, Class<?>... parameterTypes) throws NoSuchMethodException {
        return classType.getDeclaredConstructor(parameterTypes);
    }

    /**
     * Class.forName loads and initializes the class with the caller's class loader, so static
     * initializers run on the first lookup.
     */
    public static Class<?> getClass(final String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * getMethod sees only public methods, inherited ones included, and this form matches only a
     * method with no parameters.
     */
    public static Method getMethod(final Class<?> classType, final String name) throws NoSuchMethodException {
        return classType.getMethod(name);
    }

    public static Method getMethod(final Class<?> classType, final String name, final Class... parameterTypes) throws NoSuchMethodException {
        return classType.getMethod(name, parameterTypes);
    }

    public static Method getMethod(final String className, final String name) throws ClassNotFoundException, NoSuchMethodException {
        return getMethod(getClass(className), name);
    }

    public static Method getMethod(final String className, final String name, final Class... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        return getMethod(getClass(className), name, parameterTypes);
    }

    /**
     * With no trailing arguments this overload is chosen over the varargs one; a null targetObject
     * is accepted only when the method is static.
     */
    public static Object invoke(final Object targetObject, final Method method) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(targetObject);
    }

    public static Object invoke(final Object targetObject, final Method method, final Object... args) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(targetObject, args);
    }

    /**
     * Resolves a public no-parameter method on the named class and calls it on targetObject.
     */
    public static Object invoke(final String className, final Object targetObject, final String methodName) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return getMethod(getClass(className), methodName).invoke(targetObject);
    }

    public static Object invoke(final Class<?> classType, final Object targetObject, final String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invoke(targetObject, getMethod(classType, methodName));
    }

    /**
     * Method.invoke ignores the null receiver for static methods; passing an instance method here
     * fails with NullPointerException.
     */
    public static Object invokeStatic(final Method method) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(null);
    }

    public static Object invokeStatic(final Method method, final Object... args) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(null, args);
    }

    public static Object invokeStatic(final Class<?> classType, final String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeStatic(getMethod(classType, methodName));
    }

    public static Object invokeStatic(final String className, final String methodName) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeStatic(getMethod(className, methodName));
    }

}
