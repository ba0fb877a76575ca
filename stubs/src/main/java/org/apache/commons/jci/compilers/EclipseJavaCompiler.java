/*
 * Stand-in for commons-jci (see JavaCompiler): compiles with the JDK's own compiler, in memory,
 * against the class path the program was started with.
 */
package org.apache.commons.jci.compilers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.jci.problems.CompilationProblem;
import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.ResourceStore;

public class EclipseJavaCompiler implements JavaCompiler {

    /**
     * The settings are ignored, unlike the commons-jci compiler, which takes its compiler options
     * from them; the javac options below are fixed.
     */
    public EclipseJavaCompiler(EclipseJavaCompilerSettings settings) {
    }

    /** A source held by the reader, named as it was added there. */
    private static class Source extends SimpleJavaFileObject {
        final String fileName;
        final byte[] content;

        Source(String fileName, byte[] content) {
            super(URI.create("string:///" + fileName), Kind.SOURCE);
            this.fileName = fileName;
            this.content = content;
        }

        @Override
        public CharSequence getCharContent(boolean ignoreEncodingErrors) {
            return new String(content);
        }
    }

    public CompilationResult compile(String[] classNames, ResourceReader reader,
            ResourceStore store, ClassLoader classLoader) {
        javax.tools.JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<Source> sources = new ArrayList<Source>();
        for (String className : classNames) {
            String fileName = className.replace('.', '/') + ".java";
            sources.add(new Source(fileName, reader.getBytes(fileName)));
        }

        // Sorted by binary name, so each outer class reaches the store before its inner classes.
        final Map<String, ByteArrayOutputStream> classes = new TreeMap<String, ByteArrayOutputStream>();
        StandardJavaFileManager standard = javac.getStandardFileManager(null, null, null);
        ForwardingJavaFileManager<StandardJavaFileManager> files =
                new ForwardingJavaFileManager<StandardJavaFileManager>(standard) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, final String className,
                    JavaFileObject.Kind kind, FileObject sibling) {
                return new SimpleJavaFileObject(URI.create("class:///" + className), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        classes.put(className, bytes);
                        return bytes;
                    }
                };
            }
        };

        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        // The classLoader argument goes unused. Classes resolve only against java.class.path,
        // whereas commons-jci looks them up through the given loader.
        List<String> options = Arrays.asList("-classpath", System.getProperty("java.class.path"),
                "--release", "8");
        javac.getTask(null, files, diagnostics, options, null, sources).call();

        List<CompilationProblem> errors = new ArrayList<CompilationProblem>();
        for (final Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR && diagnostic.getSource() != null) {
                errors.add(new CompilationProblem() {
                    public String getFileName() {
                        return ((Source) diagnostic.getSource()).fileName;
                    }

                    public String getMessage() {
                        return diagnostic.getMessage(null) + " (line " + diagnostic.getLineNumber() + ")";
                    }
                });
            }
        }
        for (Map.Entry<String, ByteArrayOutputStream> entry : classes.entrySet()) {
            store.write(entry.getKey(), entry.getValue().toByteArray());
        }
        return new CompilationResult(errors.toArray(new CompilationProblem[errors.size()]));
    }
}
