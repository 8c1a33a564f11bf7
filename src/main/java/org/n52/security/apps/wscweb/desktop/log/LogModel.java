package org.n52.security.apps.wscweb.desktop.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every line of the log and tells its observers when one is added.
 */
public class LogModel {

    /**
     * The whole log is kept; nothing is ever trimmed.
     */
    private final StringBuffer text = new StringBuffer();
    private final List<LogListener> observers = new ArrayList<LogListener>();

    /** Registers the observer without telling it anything yet. */
    public void registerObserver(LogListener observer) {
        observers.add(observer);
    }

    public void addLine(String line) {
        // Every line ends in a newline, so the full text is each line followed by a newline.
        text.append(line).append('\n');
        for (LogListener observer : observers) {
            observer.textChanged();
        }
    }

    public String getFullLogMessage() {
        return text.toString();
    }
}
