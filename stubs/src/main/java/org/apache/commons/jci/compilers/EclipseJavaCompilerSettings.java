/*
 * Stand-in for commons-jci (see JavaCompiler): Drools puts its language level in this map.
 */
package org.apache.commons.jci.compilers;

import java.util.HashMap;
import java.util.Map;

public class EclipseJavaCompilerSettings {
    private final Map map = new HashMap();

    public Map getMap() {
        return map;
    }
}
