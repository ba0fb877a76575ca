/*
 * Stand-in for the macOS application host (com.apple.eawt), which is not here: only what
 * XMidiRules uses. See README.md.
 */
package com.apple.eawt;

public interface ApplicationListener {
    void handleAbout(ApplicationEvent event);

    void handleOpenApplication(ApplicationEvent event);

    void handleOpenFile(ApplicationEvent event);

    void handlePreferences(ApplicationEvent event);

    void handlePrintFile(ApplicationEvent event);

    void handleQuit(ApplicationEvent event);

    void handleReOpenApplication(ApplicationEvent event);
}
