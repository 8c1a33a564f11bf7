/*
 * Tests the server controls through the window: each test writes a free port and one facade named
 * svc pointing at the echo service from startService, starts the tool and clicks buttons on the
 * event thread. Requests then go to the facade URL, and the checks read the echoed method, query
 * and body, the status label, the enabled buttons, the log and the saved server.properties. The
 * failure cases are a port already bound and a port that is not a number; a restart covers run on
 * startup.
 */
package org.n52.security.apps.wscweb.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;
import org.n52.security.apps.wscweb.desktop.log.LogModel;
import org.n52.security.apps.wscweb.desktop.view.FacadeDesktopMainView;

/**
 * Start, Stop, run on startup and the server settings, through the window.
 */
public class FacadeServerTest extends DesktopTestSupport {

    /**
     * Set by startToolWithService and changed again when a test moves the server, so facadeURL
     * follows the latest port.
     */
    private int port;

    private FacadeDesktopMainView startToolWithService() throws Exception {
        port = freePort();
        // Only the port is written; id, host and path keep their defaults, so the facade lives
        // under /facades on localhost.
        writeSettings("server.properties", "port=" + port);
        writeSettings("facades.properties", "svc=" + startService());
        return startTool();
    }

    private String facadeURL() {
        // The default path /facades plus the facade name svc.
        return "http://localhost:" + port + "/facades/svc";
    }

    private void edit(FacadeDesktopMainView window, String field, String text) throws Exception {
        onEdt(() -> ((JTextField) get(window, field)).setText(text));
    }

    @Test
    public void startForwardsRequestsToTheService() throws Exception {
        FacadeDesktopMainView window = startToolWithService();
        click(window, "startButton");

        // The service echoes method, raw query and body; a GET has an empty body, hence the
        // trailing space.
        assertEquals("200 GET a=1&b=2 ", request(facadeURL() + "?a=1&b=2", "GET", null));
        // A POST without a query gets null from getRawQuery, which the echo's string join prints
        // as null.
        assertEquals("200 POST null <xml/>", request(facadeURL(), "POST", "<xml/>"));
        assertEquals("running", ((JLabel) get(window, "serverStatus")).getText());
        assertFalse(((JButton) get(window, "startButton")).isEnabled());
        assertTrue(((JButton) get(window, "stopButton")).isEnabled());
    }

    @Test
    public void stopEndsTheFacadeURLs() throws Exception {
        FacadeDesktopMainView window = startToolWithService();
        click(window, "startButton");
        click(window, "stopButton");

        // With the server stopped nothing listens on the port, so the connection is refused rather
        // than answered.
        assertThrows(ConnectException.class, () -> request(facadeURL(), "GET", null));
        assertEquals("stopped", ((JLabel) get(window, "serverStatus")).getText());
        assertTrue(((JButton) get(window, "startButton")).isEnabled());
        assertFalse(((JButton) get(window, "stopButton")).isEnabled());
    }

    @Test
    public void aPortInUseLeavesTheServerStopped() throws Exception {
        FacadeDesktopMainView window = startToolWithService();
        // Binding the port on localhost first makes the server's bind fail; the socket closes only
        // after the click has run, because click waits for the event thread.
        try (ServerSocket taken = new ServerSocket(port, 1, InetAddress.getByName("localhost"))) {
            click(window, "startButton");
        }

        assertEquals("stopped", ((JLabel) get(window, "serverStatus")).getText());
        assertTrue(((JButton) get(window, "startButton")).isEnabled());
        String log = ((LogModel) get(window, "logModel")).getFullLogMessage();
        // The log line carries the exception's toString, so its class name can be found in it.
        assertTrue(log, log.contains("could not start") && log.contains("BindException"));
    }

    @Test
    public void applyWhileRunningMovesTheServer() throws Exception {
        FacadeDesktopMainView window = startToolWithService();
        click(window, "startButton");
        String oldURL = facadeURL();
        // Edit comes before the typing; after Apply the port field must be read-only again.
        click(window, "editFacadeServerButton");
        port = freePort();
        edit(window, "serverPortTextField", String.valueOf(port));
        edit(window, "serverContextNameTextField", "/moved");
        click(window, "applyFacadeServerChangesButton");

        String movedURL = "http://localhost:" + port + "/moved/svc";
        // The moved server must answer on the new port and path while the old URL refuses, so
        // Apply while running has to end the old server and start one with the new settings.
        assertEquals("200 GET null ", request(movedURL, "GET", null));
        assertThrows(ConnectException.class, () -> request(oldURL, "GET", null));
        // The table's third column must follow the new settings as well.
        assertEquals(movedURL, window.getFacadeTable().getValueAt(0, 2));
        assertFalse(((JTextField) get(window, "serverPortTextField")).isEditable());
    }

    @Test
    public void aPortThatIsNotANumberChangesNothing() throws Exception {
        FacadeDesktopMainView window = startToolWithService();
        click(window, "editFacadeServerButton");
        edit(window, "serverPortTextField", "eighty");

        // The parse error reaches the test because doClick runs the listener in the same call and
        // onEdt rethrows what the click threw.
        assertThrows(NumberFormatException.class, () -> click(window, "applyFacadeServerChangesButton"));
        assertEquals("http://localhost:" + port + "/facades", ((JLabel) get(window, "serverURL")).getText());
        assertTrue(((JTextField) get(window, "serverPortTextField")).isEditable());
        // The file still starts with the line the test wrote, so nothing was saved before the
        // parse failed.
        assertEquals("port=" + port, java.nio.file.Files.readAllLines(new File(settings.getRoot(), "server.properties").toPath()).get(0));
    }

    @Test
    public void runOnStartupStartsTheServerAfterARestart() throws Exception {
        FacadeDesktopMainView window = startToolWithService();
        click(window, "editFacadeServerButton");
        edit(window, "serverIDTextField", "renamed");
        // The check box is set directly on the event thread, and Apply then saves it together with
        // the renamed id.
        onEdt(() -> ((JCheckBox) get(window, "runOnStartupCheckbox")).setSelected(true));
        click(window, "applyFacadeServerChangesButton");
        // quit clicks Stop if it is enabled, which frees the port for the restarted tool.
        quit(window);

        FacadeDesktopMainView restarted = startTool();
        // The server must be running straight after startTool with no click, started from
        // runOnStartup=true.
        assertEquals("running", ((JLabel) get(restarted, "serverStatus")).getText());
        assertEquals("200 GET null ", request(facadeURL(), "GET", null));
        assertEquals("renamed", ((JTextField) get(restarted, "serverIDTextField")).getText());
        assertTrue(((JCheckBox) get(restarted, "runOnStartupCheckbox")).isSelected());
    }
}
