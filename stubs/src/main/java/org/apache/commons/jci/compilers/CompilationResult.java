/*
 * Stand-in for commons-jci (see JavaCompiler): the errors of one compile.
 */
package org.apache.commons.jci.compilers;

import org.apache.commons.jci.problems.CompilationProblem;

public class CompilationResult {
    private final CompilationProblem[] errors;

    public CompilationResult(CompilationProblem[] errors) {
        this.errors = errors;
    }

    public CompilationProblem[] getErrors() {
        return errors;
    }
}
