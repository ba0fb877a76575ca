package com.galvofen.midirules.swing;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/** Finds and works the components of the windows as a user reaches them (under Xvfb). */
class Gui {

    /** The first component of the type, and with the text when one is given, under root. */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            String label = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                    : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (type.isInstance(c) && (text == null || text.equals(label))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void onEdt(Runnable action) throws Exception {
        EventQueue.invokeAndWait(action);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Clicks an About item (its modal dialog blocks, so later) and returns the dialog it shows. */
    static JDialog clickAbout(AbstractButton item) throws Exception {
        EventQueue.invokeLater(item::doClick);
        JDialog[] dialog = new JDialog[1];
        waitFor("the About dialog", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && find((JDialog) window, AboutPanel.class, null) != null) {
                    dialog[0] = (JDialog) window;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }
}
