/*
 * Stand-in for commons-jci (see JavaCompiler): one compile error.
 */
package org.apache.commons.jci.problems;

public interface CompilationProblem {
    /** The source's resource name, "pkg/Name.java", as it was added to the reader. */
    String getFileName();

    String getMessage();
}
