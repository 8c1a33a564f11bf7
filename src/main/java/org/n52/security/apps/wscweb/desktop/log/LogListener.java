package org.n52.security.apps.wscweb.desktop.log;

/**
 * Observer of the log model, told each time a line is added.
 */
public interface LogListener {

    /**
     * Called after the line is appended, on the thread that logged it.
     */
    void textChanged();
}
