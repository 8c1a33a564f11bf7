package org.n52.security.apps.wscweb.desktop.control;

/**
 * Observer of the facade server controller, told each time the server settings change.
 */
public interface FacadeServerListener {

    /**
     * Called after server.properties has been written, once for each setConfig.
     */
    void facadeServerChanged();
}
