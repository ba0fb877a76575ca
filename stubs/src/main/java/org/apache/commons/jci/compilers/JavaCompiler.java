/*
 * Stand-in for the commons-jci snapshot that Drools 3.0.4 asks for and no registry serves:
 * only what drools-compiler calls. See README.md.
 */
package org.apache.commons.jci.compilers;

import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.ResourceStore;

public interface JavaCompiler {
    /**
     * Compiles the sources "pkg/Name.java" that the reader holds for the given class names and
     * writes each class to the store under its binary name.
     */
    CompilationResult compile(String[] classNames, ResourceReader reader, ResourceStore store,
            ClassLoader classLoader);
}
