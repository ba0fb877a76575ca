/*
 * Stand-in for commons-jci (see JavaCompiler): where compiled classes go. Drools' PackageStore
 * implements it.
 */
package org.apache.commons.jci.stores;

public interface ResourceStore {
    void write(String resourceName, byte[] content);
}
