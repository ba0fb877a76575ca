/*
 * Stand-in for the macOS application host (see ApplicationListener): one application menu event.
 */
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {
    private boolean handled;

    public ApplicationEvent(Object source) {
        super(source);
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
