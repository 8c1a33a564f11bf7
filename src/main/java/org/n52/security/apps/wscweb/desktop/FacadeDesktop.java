package org.n52.security.apps.wscweb.desktop;

import java.io.File;

import javax.swing.SwingUtilities;

import org.n52.security.apps.wscweb.desktop.control.FacadeController;
import org.n52.security.apps.wscweb.desktop.control.FacadeServerController;
import org.n52.security.apps.wscweb.desktop.control.LogController;
import org.n52.security.apps.wscweb.desktop.log.LogModel;
import org.n52.security.apps.wscweb.desktop.view.FacadeDesktopMainView;

/**
 * Starts the desktop facade tool: creates the log, the controllers and the main window.
 */
public class FacadeDesktop {

    /**
     * @param args the settings folder, else .facadedesktop in the user's home
     */
    public static void main(String[] args) {
        // A given path is used as it stands, even if the folder does not exist yet; without one,
        // the settings live in .facadedesktop in the user's home.
        File settingsFolder = args.length > 0 ? new File(args[0]) : new File(System.getProperty("user.home"), ".facadedesktop");
        final LogModel logModel = new LogModel();
        final LogController logController = new LogController(logModel);
        final FacadeController facadeController = new FacadeController(settingsFolder);
        final FacadeServerController serverController = new FacadeServerController(settingsFolder, facadeController, logController);
        // The window is built later, on the event thread. main returns before the window exists,
        // so a caller that needs it must wait on that thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The window is handed on here too, so Start and Stop update it when run on
                // startup is off.
                serverController.addView(new FacadeDesktopMainView(serverController, logController, facadeController, logModel));
            }
        });
    }
}
