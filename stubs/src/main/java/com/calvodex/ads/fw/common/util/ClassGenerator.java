// Stands in for the directory products' run-time class compiler (com.calvodex.ads.fw.common.util.ClassGenerator):
// compiles a ClassTemplate's source with the JDK's compiler (javax.tools) against the server's class path, loads the
// class, and keeps its .class file under the template's folder when asked. The class path is the server's with the
// places the template, its super class and their class loaders load from.
package com.calvodex.ads.fw.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class ClassGenerator {

    private static final ClassGenerator INSTANCE = new ClassGenerator();

    public static ClassGenerator getInstance() {
        return INSTANCE;
    }

    /** The compiled class; a template that does not compile, or a failure to keep or load it, is thrown unchecked. */
    public Class<?> generateClass(ClassTemplate template) {
        try {
            return compile(template);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Class " + template.getClassName() + " not generated", e);
        }
    }

    private Class<?> compile(ClassTemplate template) throws Exception {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            throw new IllegalStateException("No Java compiler in this runtime");
        }
        String className = template.getClassName();
        String source = template.getSource();
        JavaFileObject unit = new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        Map<String, ByteArrayOutputStream> classes = new HashMap<>();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, null, null);
        JavaFileManager manager = new ForwardingJavaFileManager<JavaFileManager>(standard) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String name, JavaFileObject.Kind kind, FileObject sibling) {
                return new SimpleJavaFileObject(URI.create("mem:///" + name.replace('.', '/') + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        classes.put(name, out);
                        return out;
                    }
                };
            }
        };
        String classPath = System.getProperty("java.class.path");
        StringBuilder path = new StringBuilder(classPath);
        for (Class<?> known : new Class<?>[] {template.getSuperClass(), template.getClass()}) {
            if (known != null && known.getProtectionDomain().getCodeSource() != null) {
                path.append(File.pathSeparator).append(new File(known.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
            }
        }
        for (ClassLoader loader = template.getClass().getClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    if ("file".equals(url.getProtocol())) {
                        path.append(File.pathSeparator).append(new File(url.toURI()).getPath());
                    }
                }
            }
        }
        classPath = path.toString();
        Boolean ok = compiler.getTask(null, manager, diagnostics, Arrays.asList("-classpath", classPath, "-proc:none", "-nowarn"), null, Arrays.asList(unit)).call();
        if (!Boolean.TRUE.equals(ok)) {
            throw new IllegalArgumentException("Class " + className + " does not compile: " + diagnostics.getDiagnostics());
        }
        if (template.isWriteToFile() && template.getClassFileLocation() != null) {
            for (Map.Entry<String, ByteArrayOutputStream> entry : classes.entrySet()) {
                File file = new File(template.getClassFileLocation(), entry.getKey().replace('.', File.separatorChar) + ".class");
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), entry.getValue().toByteArray());
            }
        }
        ClassLoader parent = template.getSuperClass() != null ? template.getSuperClass().getClassLoader() : getClass().getClassLoader();
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                ByteArrayOutputStream bytes = classes.get(name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                byte[] b = bytes.toByteArray();
                return defineClass(name, b, 0, b.length);
            }
        };
        return loader.loadClass(className);
    }
}
