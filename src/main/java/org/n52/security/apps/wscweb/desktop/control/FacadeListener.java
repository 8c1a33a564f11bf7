package org.n52.security.apps.wscweb.desktop.control;

/**
 * Observer of the facade controller, told each time a facade is added or deleted.
 */
public interface FacadeListener {

    /**
     * Called after facades.properties has been written, on the thread that made the change.
     */
    void facadesChanged();
}
