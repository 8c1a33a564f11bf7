/*
 * Stand-in for the outside security library's class of this name, which can't be had here: it
 * holds only what the desktop facade tool calls.
 */
package org.n52.security.service.facade;

import java.net.InetSocketAddress;

/**
 * The settings of a facade server: its name, the address it listens on and the path under which
 * its facades answer.
 */
public class FacadeServerConfig {

    private final String serverName;
    private final InetSocketAddress serverSocketAddress;
    private final String facadesPath;

    public FacadeServerConfig(String serverName, InetSocketAddress serverSocketAddress, String facadesPath) {
        this.serverName = serverName;
        this.serverSocketAddress = serverSocketAddress;
        this.facadesPath = facadesPath;
    }

    public String getServerName() {
        return serverName;
    }

    public InetSocketAddress getServerSocketAddress() {
        return serverSocketAddress;
    }

    public String getFacadesPath() {
        return facadesPath;
    }
}
