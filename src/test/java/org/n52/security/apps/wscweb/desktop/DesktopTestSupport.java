package org.n52.security.apps.wscweb.desktop;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.n52.security.apps.wscweb.desktop.view.FacadeDesktopMainView;
import org.n52.security.apps.wscweb.desktop.view.FacadeEditor;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the tool as its README does, in a settings folder of the test's own, and drives its
 * window on the event thread.
 */
public abstract class DesktopTestSupport {

    /**
     * Each test gets a fresh settings folder, so facades and server settings saved by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder settings = new TemporaryFolder();
    /**
     * Every window this test opened, quit after the test.
     */
    private final List<FacadeDesktopMainView> windows = new ArrayList<FacadeDesktopMainView>();
    private HttpServer service;

    public interface EdtTask {
        void run() throws Exception;
    }

    /** Runs the FacadeDesktop start with the test's settings folder and returns its window. */
    protected FacadeDesktopMainView startTool() throws Exception {
        // main only queues the window on the event thread, so newWindow looks for it on that
        // thread afterwards.
        FacadeDesktop.main(new String[]{settings.getRoot().getPath()});
        FacadeDesktopMainView window = newWindow();
        windows.add(window);
        return window;
    }

    /** The window that the start has just opened: it is made on the event thread. */
    static FacadeDesktopMainView newWindow() throws Exception {
        // A one-element array lets the event-thread runnable hand its result back.
        final FacadeDesktopMainView[] found = new FacadeDesktopMainView[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Frame frame : Frame.getFrames()) {
                    // isDisplayable skips the windows of earlier tests, which were disposed but
                    // are still listed by getFrames. If several windows are displayable, the last
                    // one listed wins.
                    if (frame instanceof FacadeDesktopMainView && frame.isDisplayable()) {
                        found[0] = (FacadeDesktopMainView) frame;
                    }
                }
            }
        });
        return found[0];
    }

    /** Quits a window as the tool's exit does: the server stops and the window goes. */
    protected void quit(final FacadeDesktopMainView window) throws Exception {
        // Stopping before dispose frees the port for the next test or for a restart in the same
        // test.
        onEdt(() -> {
            AbstractButton stop = get(window, "stopButton");
            if (stop.isEnabled()) {
                stop.doClick();
            }
            window.dispose();
        });
    }

    /**
     * Runs after each test, failed ones too: first the windows, then the service.
     */
    @After
    public void quitAll() throws Exception {
        for (FacadeDesktopMainView window : windows) {
            quit(window);
        }
        if (service != null) {
            service.stop(0);
        }
    }

    /** Runs the task on the event thread and throws what it throws. */
    static void onEdt(final EdtTask task) throws Exception {
        final Exception[] failure = new Exception[1];
        // invokeAndWait would wrap a thrown exception in InvocationTargetException. Catching it
        // inside lets the caller get the task's own exception, such as NumberFormatException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String fieldName) throws Exception {
        // Looks only at fields declared in the object's own class, not in its superclasses.
        Field field = owner.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static void click(Object owner, String buttonName) throws Exception {
        onEdt(() -> ((AbstractButton) get(owner, buttonName)).doClick());
    }

    /** Clicks New, which opens the modal facade editor, and waits until it shows. */
    static FacadeEditor openFacadeEditor(final FacadeDesktopMainView window) throws Exception {
        final AbstractButton newButton = get(window, "newFacadeButton");
        // doClick does not return while the modal editor is open, so the click is queued rather
        // than waited on. Polling 100 times at 50 ms gives the editor about five seconds to show.
        SwingUtilities.invokeLater(newButton::doClick);
        for (int i = 0; i < 100; i++) {
            for (Window shown : Window.getWindows()) {
                if (shown instanceof FacadeEditor && shown.isShowing()) {
                    return (FacadeEditor) shown;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the facade editor did not open");
    }

    protected void writeSettings(String fileName, String... lines) throws IOException {
        Files.write(new File(settings.getRoot(), fileName).toPath(), Arrays.asList(lines));
    }

    /** A secured service on 127.0.0.1 that answers with the method, query and body it got. */
    protected String startService() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below.
        service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            // The answer joins method, raw query and body with spaces. A GET of ?a=1&b=2 gives
            // "GET a=1&b=2 ", and a POST without a query gives "POST null <xml/>".
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        service.start();
        // /service is answered too, since the context "/" matches every path.
        return "http://127.0.0.1:" + service.getAddress().getPort() + "/service";
    }

    /** Sends a request; the answer is the status and the body. */
    static String request(String url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For a status of 400 or more, getInputStream throws, so the body is read from the error
        // stream.
        int status = connection.getResponseCode();
        return status + " " + new String((status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed on return, so the tool can then bind the port it reports.
            return socket.getLocalPort();
        }
    }
}
