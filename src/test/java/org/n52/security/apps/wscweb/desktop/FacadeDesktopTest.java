/*
 * Tests the tool's start, log and exit, run through FacadeDesktop.main, with settings written into
 * the test's own folder and the window's fields read back by reflection. The start tests check
 * that saved or default server settings and facades reach the text fields, the URL label and the
 * facade table in name order. The log test checks that the Start and Stop lines reach both the log
 * model and its text area. Exit runs in a child JVM, whose ending and exit status 0 are the check.
 */
package org.n52.security.apps.wscweb.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.TextArea;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;
import org.n52.security.apps.wscweb.desktop.log.LogModel;
import org.n52.security.apps.wscweb.desktop.view.FacadeDesktopMainView;

/**
 * The start, the log and the exit of the tool.
 */
public class FacadeDesktopTest extends DesktopTestSupport {

    @Test
    public void startShowsTheSavedSettingsAndFacades() throws Exception {
        // runOnStartup=false keeps the server stopped, so the status reads stopped.
        writeSettings("server.properties", "id=myServer", "host=localhost", "port=9876", "path=/secure", "runOnStartup=false");
        // wms is written first, yet the table shows sos in row 0, because the controller sorts by
        // name.
        writeSettings("facades.properties", "wms=http://127.0.0.1:1/wms", "sos=http://127.0.0.1:1/sos");
        FacadeDesktopMainView window = startTool();

        assertEquals("Desktop Facade", window.getTitle());
        assertEquals("myServer", ((JTextField) get(window, "serverIDTextField")).getText());
        assertEquals("9876", ((JTextField) get(window, "serverPortTextField")).getText());
        assertEquals("localhost", ((JTextField) get(window, "serverHostTextField")).getText());
        assertEquals("/secure", ((JTextField) get(window, "serverContextNameTextField")).getText());
        assertEquals("http://localhost:9876/secure", ((JLabel) get(window, "serverURL")).getText());
        assertEquals("stopped", ((JLabel) get(window, "serverStatus")).getText());
        JTable table = window.getFacadeTable();
        assertEquals(2, table.getRowCount());
        assertEquals("sos", table.getValueAt(0, 0));
        assertEquals("http://127.0.0.1:1/sos", table.getValueAt(0, 1));
        assertEquals("http://localhost:9876/secure/sos", table.getValueAt(0, 2));
        assertEquals("wms", table.getValueAt(1, 0));
    }

    @Test
    public void startWithoutSettingsShowsTheDefaults() throws Exception {
        // Deleting the temporary root leaves no settings files at all, so every default applies
        // and no facade exists.
        settings.delete();
        FacadeDesktopMainView window = startTool();

        assertEquals("facadeServer", ((JTextField) get(window, "serverIDTextField")).getText());
        assertEquals("http://localhost:8090/facades", ((JLabel) get(window, "serverURL")).getText());
        assertEquals(0, window.getFacadeTable().getRowCount());
    }

    @Test
    public void startAndStopReachTheLog() throws Exception {
        // A port that was free a moment ago, so Start can bind it; only the port key is set, and
        // the other settings keep their defaults.
        int port = freePort();
        writeSettings("server.properties", "port=" + port);
        FacadeDesktopMainView window = startTool();
        click(window, "startButton");
        click(window, "stopButton");

        String log = ((LogModel) get(window, "logModel")).getFullLogMessage();
        assertTrue(log, log.contains("started at http://localhost:" + port + "/facades"));
        assertTrue(log, log.contains("stopped"));
        // The text area must hold exactly the model's text, not just part of it.
        assertEquals(log, ((TextArea) get(window, "logTextArea")).getText());
    }

    @Test
    public void exitEndsTheTool() throws Exception {
        // The same java binary and class path as the test, with ExitDriver as the main class and
        // the test's settings folder as its argument.
        Process tool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), ExitDriver.class.getName(), settings.getRoot().getPath())
                .inheritIO().start();
        // waitFor gives false if the process is still alive after 60 seconds; destroyForcibly then
        // ends it before the asserts, so no stray JVM is left behind.
        boolean ended = tool.waitFor(60, TimeUnit.SECONDS);
        tool.destroyForcibly();
        assertTrue("the tool is still running", ended);
        assertEquals(0, tool.exitValue());
    }

    /** Starts the tool in a process of its own and chooses File > Exit. */
    public static class ExitDriver {

        public static void main(String[] args) throws Exception {
            FacadeDesktop.main(args);
            // newWindow runs after the window task that main queued with invokeLater, since
            // invokeAndWait queues behind it, so the window already exists.
            click(newWindow(), "exitMenuItem");
        }
    }
}
