/*
 * Starts and stops one facade server over the facade controller's list, and keeps the server's id,
 * host, port, path and run-on-startup flag in server.properties. The constructor reads the saved
 * values, each with its own fallback; setConfig and setLoadServerOnStartup rewrite the whole file
 * through saveSettings. startup and shutdown replace the server field, and a non-null server is
 * what counts as running; each then pushes the matching buttons and status text to every added
 * view. Listeners hear only about setConfig, not about a start or a stop.
 */
package org.n52.security.apps.wscweb.desktop.control;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.n52.security.apps.wscweb.desktop.view.FacadeDesktopMainView;
import org.n52.security.service.facade.FacadeServer;
import org.n52.security.service.facade.FacadeServerConfig;

/**
 * Starts and stops the facade server that serves the facades of the facade controller, and keeps
 * its settings in server.properties in the settings folder.
 */
public class FacadeServerController {

    private final File serverFile;
    private final FacadeController facadeController;
    private final LogController logController;
    private final List<FacadeServerListener> listeners = new ArrayList<FacadeServerListener>();
    /**
     * A set, so a view handed on twice is updated once; LinkedHashSet keeps the views in the order
     * they were added.
     */
    private final Set<FacadeDesktopMainView> views = new LinkedHashSet<FacadeDesktopMainView>();
    /**
     * Replaced, never changed in place, by setConfig; startup takes its config as an argument
     * rather than reading this field.
     */
    private FacadeServerConfig serverConfig;
    private boolean loadServerOnStartup;
    /**
     * Null whenever no server runs; isServerRunning and shutdown both rely on that.
     */
    private FacadeServer server;

    /** Reads the settings saved in the settings folder; with none yet, the defaults. */
    public FacadeServerController(File settingsFolder, FacadeController facadeController, LogController logController) {
        this.serverFile = new File(settingsFolder, "server.properties");
        this.facadeController = facadeController;
        this.logController = logController;
        Properties saved = FacadeController.loadProperties(serverFile);
        // Each missing key falls back on its own, so an empty or absent file gives id facadeServer
        // at localhost:8090 with path /facades. A port that is not a number makes parseInt throw
        // here, and the controller is not built.
        serverConfig = new FacadeServerConfig(saved.getProperty("id", "facadeServer"),
                new InetSocketAddress(saved.getProperty("host", "localhost"), Integer.parseInt(saved.getProperty("port", "8090"))),
                saved.getProperty("path", "/facades"));
        // A missing key gives parseBoolean(null), which is false, so the server stays off at
        // startup unless the file says true.
        loadServerOnStartup = Boolean.parseBoolean(saved.getProperty("runOnStartup"));
    }

    /** Registers the listener without telling it anything yet. */
    public void registerListener(FacadeServerListener listener) {
        listeners.add(listener);
    }

    /** Hands on a window whose buttons and status follow each start and stop; twice is once. */
    public void addView(FacadeDesktopMainView view) {
        views.add(view);
    }

    /** A start that fails leaves the server stopped and logs the reason. */
    public void startup(FacadeServerConfig config) {
        String url = "http://" + config.getServerSocketAddress().getHostString() + ":"
                + config.getServerSocketAddress().getPort() + config.getFacadesPath();
        try {
            server = new FacadeServer(config, facadeController.getFacades());
            server.start();
            logController.log("Facade server started at " + url);
        } catch (Exception e) {
            // The field was already set before start, so it must be cleared here; isServerRunning
            // then stays false and the views show stopped. The log line ends with the exception's
            // toString, such as a BindException.
            server = null;
            logController.log("Facade server could not start at " + url + ": " + e);
        }
        // Runs after success and failure alike, so the buttons always match the server field.
        showServerState();
    }

    /**
     * Stopping when nothing runs logs nothing but still refreshes the views.
     */
    public void shutdown() {
        if (server != null) {
            server.stop();
            server = null;
            logController.log("Facade server stopped");
        }
        showServerState();
    }

    /**
     * Running disables Start and enables Stop, stopped does the reverse; each view's status text
     * comes from that view's own resource bundle.
     */
    private void showServerState() {
        for (FacadeDesktopMainView view : views) {
            if (isServerRunning()) {
                view.disableServerStartButton();
                view.enableServerStopButton();
                view.setServerStatusTextString(view.getResourceBundle().getString("FacadeDesktopMainView.serverStatus.running.text"));
            } else {
                view.enableServerStartButton();
                view.disableServerStopButton();
                view.setServerStatusTextString(view.getResourceBundle().getString("FacadeDesktopMainView.serverStatus.stopped.text"));
            }
        }
    }

    public boolean isServerRunning() {
        return server != null;
    }

    public FacadeServerConfig getServerConfig() {
        return serverConfig;
    }

    public boolean isLoadServerOnStartup() {
        return loadServerOnStartup;
    }

    /**
     * Saved at once, together with the current server config.
     */
    public void setLoadServerOnStartup(boolean loadServerOnStartup) {
        this.loadServerOnStartup = loadServerOnStartup;
        saveSettings();
    }

    /**
     * Only stores the new config and tells listeners; a running server is not restarted here. A
     * port outside 0 to 65535 makes InetSocketAddress throw before anything is saved.
     */
    public void setConfig(String id, String address, int port, String ctx) {
        serverConfig = new FacadeServerConfig(id, new InetSocketAddress(address, port), ctx);
        saveSettings();
        for (FacadeServerListener listener : listeners) {
            listener.facadeServerChanged();
        }
    }

    /**
     * Writes all five keys each time, so the file always holds a full set; the host is written as
     * getHostString gives it, so a name stays a name.
     */
    private void saveSettings() {
        Properties settings = new Properties();
        settings.setProperty("id", serverConfig.getServerName());
        settings.setProperty("host", serverConfig.getServerSocketAddress().getHostString());
        settings.setProperty("port", String.valueOf(serverConfig.getServerSocketAddress().getPort()));
        settings.setProperty("path", serverConfig.getFacadesPath());
        settings.setProperty("runOnStartup", String.valueOf(loadServerOnStartup));
        FacadeController.storeProperties(settings, serverFile);
    }
}
