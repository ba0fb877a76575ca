/*
 * Stand-in for commons-jci (see JavaCompiler): where the compiler reads its sources.
 */
package org.apache.commons.jci.readers;

public interface ResourceReader {
    boolean isAvailable(String resourceName);

    byte[] getBytes(String resourceName);
}
