package org.n52.security.apps.wscweb.desktop.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.n52.security.service.facade.Facade;
import org.n52.security.service.facade.SecuritySystemClient;

/**
 * Holds the facades in name order and saves them to facades.properties in the settings folder,
 * one line name=service URL.
 */
public class FacadeController {

    private final File facadesFile;
    /**
     * Copy-on-write lets the server go through the list while the window adds or deletes. Each
     * change copies the whole list.
     */
    private final List<Facade> facades = new CopyOnWriteArrayList<Facade>();
    private final List<FacadeListener> listeners = new ArrayList<FacadeListener>();

    /** Reads the facades saved in the settings folder, if any. */
    public FacadeController(File settingsFolder) {
        facadesFile = new File(settingsFolder, "facades.properties");
        Properties saved = loadProperties(facadesFile);
        // A properties file keeps no order, so the names are sorted here. This is the same name
        // order that addFacade keeps.
        for (String name : new TreeSet<String>(saved.stringPropertyNames())) {
            facades.add(new Facade(name, new SecuritySystemClient(saved.getProperty(name))));
        }
    }

    /** Registers the listener without telling it anything yet. */
    public void registerListener(FacadeListener listener) {
        listeners.add(listener);
    }

    /** The live list: the facade server reads it on each request. */
    public List<Facade> getFacades() {
        return facades;
    }

    /** Adds a facade, or replaces the one of the same name. */
    public void addFacade(String name, String serviceURL) {
        // Removing first makes a second add under one name replace the facade, never duplicate it.
        removeFacade(name);
        facades.add(new Facade(name, new SecuritySystemClient(serviceURL)));
        // After the removal above, no two facades share a name, so the table rows and the file
        // follow a strict name order.
        facades.sort(Comparator.comparing(Facade::getFacadeName));
        saveFacades();
    }

    public void deleteFacade(String name) {
        removeFacade(name);
        saveFacades();
    }

    private void removeFacade(String name) {
        facades.removeIf(facade -> facade.getFacadeName().equals(name));
    }

    /**
     * The file is rewritten in full before any listener hears of the change. If the write throws
     * UncheckedIOException, no listener is told, but the list keeps the change.
     */
    private void saveFacades() {
        Properties saved = new Properties();
        for (Facade facade : facades) {
            saved.setProperty(facade.getFacadeName(), facade.getSecuritySystemClient().getURL());
        }
        storeProperties(saved, facadesFile);
        for (FacadeListener listener : listeners) {
            listener.facadesChanged();
        }
    }

    /** Reads a settings file; one that does not exist yet gives no properties. */
    static Properties loadProperties(File file) {
        Properties properties = new Properties();
        // A file that exists but cannot be read throws UncheckedIOException.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }

    static void storeProperties(Properties properties, File file) {
        // This creates the settings folder on the first save, for example when it did not exist at
        // start. If it cannot be made, the stream throws and that becomes UncheckedIOException.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
