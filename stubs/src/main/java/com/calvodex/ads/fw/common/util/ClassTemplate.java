// Stands in for the directory products' generated-class description (com.calvodex.ads.fw.common.util.ClassTemplate):
// the name, super class, fields and method source of a class that ClassGenerator compiles at run time.
package com.calvodex.ads.fw.common.util;

import java.util.ArrayList;
import java.util.List;

public class ClassTemplate {

    private String className;
    private Class<?> superClass;
    private String classFileLocation;
    private boolean writeToFile;
    private List<String> fields = new ArrayList<>();
    private final List<String> methods = new ArrayList<>();

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Class<?> getSuperClass() {
        return superClass;
    }

    public void setSuperClass(Class<?> superClass) {
        this.superClass = superClass;
    }

    public String getClassFileLocation() {
        return classFileLocation;
    }

    public void setClassFileLocation(String classFileLocation) {
        this.classFileLocation = classFileLocation;
    }

    public boolean isWriteToFile() {
        return writeToFile;
    }

    public void setWriteToFile(boolean writeToFile) {
        this.writeToFile = writeToFile;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields == null ? new ArrayList<>() : fields;
    }

    public List<String> getMethods() {
        return methods;
    }

    /** Adds a method, given as its whole source. */
    public void setMethod(String methodSource) {
        methods.add(methodSource);
    }

    /** The class's Java source. */
    public String getSource() {
        int dot = className.lastIndexOf('.');
        StringBuilder source = new StringBuilder();
        if (dot > 0) {
            source.append("package ").append(className, 0, dot).append(";\n");
        }
        source.append("public class ").append(className.substring(dot + 1));
        if (superClass != null) {
            source.append(superClass.isInterface() ? " implements " : " extends ").append(superClass.getCanonicalName());
        }
        source.append(" {\n");
        for (String field : fields) {
            source.append(field).append('\n');
        }
        for (String method : methods) {
            source.append(method).append('\n');
        }
        return source.append("}\n").toString();
    }
}
