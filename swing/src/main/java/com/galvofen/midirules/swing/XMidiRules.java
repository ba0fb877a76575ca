/*
 * Starts the application through the Apple eawt Application API, opening the main window without
 * its Help menu and routing the application menu's About and Quit items to it.
 */
package com.galvofen.midirules.swing;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

/**
 * Redirect events to our main window
 */
public class XMidiRules implements ApplicationListener
{

    private MainWindow main;

    public XMidiRules()
    {
        Application app = Application.getApplication();
        // Enables the About item in the application menu.
        app.addAboutMenuItem();
        app.addApplicationListener(this);
        // False, since About comes from the application menu here.
        main = new MainWindow(false);
        main.setVisible(true);
    }

    @Override
    public void handleAbout(ApplicationEvent applicationEvent)
    {
        main.showAbout();
        // Marks the event as handled after the modal dialog closes.
        applicationEvent.setHandled(true);
    }

    @Override
    public void handleOpenApplication(ApplicationEvent applicationEvent) {}

    @Override
    public void handleOpenFile(ApplicationEvent applicationEvent) {}

    @Override
    public void handlePreferences(ApplicationEvent applicationEvent) {}

    @Override
    public void handlePrintFile(ApplicationEvent applicationEvent) {}

    @Override
    public void handleQuit(ApplicationEvent applicationEvent)
    {
        main.close();
        // Exits only after the window has been disposed.
        System.exit(0);
    }

    @Override
    public void handleReOpenApplication(ApplicationEvent applicationEvent) {}

    public static void main(String[] args) {
        new XMidiRules();
    }
}
