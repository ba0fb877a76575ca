/*
 * Stand-in for the macOS application host (see ApplicationListener). It plays the application
 * menu: a small window whose menu hands About (once addAboutMenuItem was called) and Quit to
 * each listener.
 */
package com.apple.eawt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Application {
    private static Application application;

    private final List<ApplicationListener> listeners = new ArrayList<ApplicationListener>();
    private final JFrame frame = new JFrame("Application menu");
    private final JMenu menu = new JMenu("Application");

    public static synchronized Application getApplication() {
        if (application == null) {
            application = new Application();
        }
        return application;
    }

    /**
     * Unlike the macOS host, which uses the system's own application menu, this stub opens a
     * visible Swing window on construction just to hold its menu.
     */
    private Application() {
        JMenuItem quit = new JMenuItem("Quit");
        quit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                for (ApplicationListener listener : listeners) {
                    listener.handleQuit(new ApplicationEvent(Application.this));
                }
            }
        });
        menu.add(quit);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        frame.setJMenuBar(menuBar);
        frame.setSize(240, 60);
        // Beside the main window, which opens at the top left.
        frame.setLocation(460, 0);
        frame.setVisible(true);
    }

    public void addAboutMenuItem() {
        JMenuItem about = new JMenuItem("About");
        about.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                for (ApplicationListener listener : listeners) {
                    listener.handleAbout(new ApplicationEvent(Application.this));
                }
            }
        });
        menu.insert(about, 0);
    }

    public void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
    }
}
