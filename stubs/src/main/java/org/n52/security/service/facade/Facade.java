/*
 * Stand-in for the outside security library's class of this name, which can't be had here: it
 * holds only what the desktop facade tool calls.
 */
package org.n52.security.service.facade;

/**
 * A facade: a name under the facade server's path and the client of the secured service that
 * requests to that name are passed on to.
 */
public class Facade {

    private final String facadeName;
    private final SecuritySystemClient securitySystemClient;

    public Facade(String facadeName, SecuritySystemClient securitySystemClient) {
        this.facadeName = facadeName;
        this.securitySystemClient = securitySystemClient;
    }

    public String getFacadeName() {
        return facadeName;
    }

    public SecuritySystemClient getSecuritySystemClient() {
        return securitySystemClient;
    }
}
