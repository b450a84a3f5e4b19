// Stands in for the directory products' guarded reflection (com.calvodex.ads.fw.common.util.WhitelistedReflectionHandler):
// a class is loaded only when it is the allowed one, and only the allowed methods of it may be looked up.
package com.calvodex.ads.fw.common.util;

import java.lang.reflect.Method;
import java.util.Set;

public class WhitelistedReflectionHandler {

    private Class<?> loaded;
    private Set<String> allowedMethods;

    public void forName(String className, String allowedClassName, Set<String> allowedMethods) throws ClassNotFoundException {
        if (className == null || !className.equals(allowedClassName)) {
            throw new SecurityException("Class not allowed: " + className);
        }
        this.loaded = Class.forName(className);
        this.allowedMethods = allowedMethods;
    }

    public Method getDeclaredMethod(String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        if (loaded == null) {
            throw new IllegalStateException("No class loaded");
        }
        if (allowedMethods == null || !allowedMethods.contains(name)) {
            throw new SecurityException("Method not allowed: " + name);
        }
        return loaded.getDeclaredMethod(name, parameterTypes);
    }

    public Object newInstance() throws Exception {
        if (loaded == null) {
            throw new IllegalStateException("No class loaded");
        }
        return loaded.getDeclaredConstructor().newInstance();
    }
}
