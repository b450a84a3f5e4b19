package com.adventnet.la.util;

import java.lang.reflect.Method;

/** Calls a method of a class that may be absent from this edition, through reflection. */
public class ReflectionUtil
{
    /**
     * Gets the instance of className through its static method instanceMethod, then calls
     * methodName on it with args (matched by name and argument count).
     */
    public static Object getAndInvokeMethod(String className, String methodName, String instanceMethod, Object[] args) throws Exception
    {
        Class<?> cls = Class.forName(className);
        Object instance = cls.getMethod(instanceMethod).invoke(null);
        for (Method m : cls.getMethods())
        {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length)
            {
                return m.invoke(instance, args);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }
}
