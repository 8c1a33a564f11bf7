package org.n52.security.apps.wscweb.desktop.control;

import org.n52.security.apps.wscweb.desktop.log.LogModel;

/**
 * Writes the lines of the controllers into the log model.
 */
public class LogController {

    private final LogModel logModel;

    public LogController(LogModel logModel) {
        this.logModel = logModel;
    }

    /**
     * Each message becomes one line of the log model.
     */
    public void log(String message) {
        logModel.addLine(message);
    }
}
