/*
 * Tests adding, deleting and copying facades through the main window and the modal facade editor.
 * addFacade opens the editor with the New button, fills in the name and URL on the event thread
 * and clicks OK; startToolWithTwoFacades starts from a saved file with facades a and b. The copy
 * tests read the system clipboard, which is first set to before, so a copy with no row chosen
 * shows up as an unchanged clipboard.
 */
package org.n52.security.apps.wscweb.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.Test;
import org.n52.security.apps.wscweb.desktop.view.FacadeDesktopMainView;
import org.n52.security.apps.wscweb.desktop.view.FacadeEditor;

/**
 * New, Delete and the copies of the facade URL, through the window.
 */
public class FacadesTest extends DesktopTestSupport {

    /**
     * Returns the editor so callers can check whether OK closed it.
     */
    private FacadeEditor addFacade(FacadeDesktopMainView window, String name, String url) throws Exception {
        FacadeEditor editor = openFacadeEditor(window);
        onEdt(() -> {
            ((JTextField) get(editor, "facadeNameTextField")).setText(name);
            ((JTextField) get(editor, "serviceURLTextField")).setText(url);
        });
        click(editor, "okButton");
        return editor;
    }

    private FacadeDesktopMainView startToolWithTwoFacades() throws Exception {
        // No request goes to these service URLs in these tests; only the names and URLs are shown
        // and copied.
        writeSettings("facades.properties", "a=http://127.0.0.1:1/a", "b=http://127.0.0.1:1/b");
        return startTool();
    }

    private static String clipboard() throws Exception {
        // Reads the clipboard as text; getData throws if it holds no string.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    private static void setClipboard(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    @Test
    public void newFacadeAddsARowThatSurvivesARestart() throws Exception {
        FacadeDesktopMainView window = startTool();
        // A blank name must keep the editor open and add no row; Cancel then closes it.
        FacadeEditor unnamed = addFacade(window, " ", "http://127.0.0.1:1/none");
        assertTrue(unnamed.isShowing());
        assertEquals(0, window.getFacadeTable().getRowCount());
        click(unnamed, "cancelButton");

        FacadeEditor editor = addFacade(window, "wms", "http://127.0.0.1:1/wms");
        addFacade(window, "csw", "http://127.0.0.1:1/csw");
        assertFalse(editor.isShowing());
        JTable table = window.getFacadeTable();
        assertEquals(2, table.getRowCount());
        // wms was added first but is row 1: the table follows the controller's name order, so csw
        // comes first.
        assertEquals("wms", table.getValueAt(1, 0));
        assertEquals("http://127.0.0.1:1/wms", table.getValueAt(1, 1));
        assertEquals("http://localhost:8090/facades/wms", table.getValueAt(1, 2));
        quit(window);

        // The restart reads the facades.properties written by the two adds, again in name order.
        JTable restarted = startTool().getFacadeTable();
        assertEquals(2, restarted.getRowCount());
        assertEquals("csw", restarted.getValueAt(0, 0));
        assertEquals("http://127.0.0.1:1/wms", restarted.getValueAt(1, 1));
    }

    @Test
    public void deleteRemovesTheSelectedFacade() throws Exception {
        FacadeDesktopMainView window = startToolWithTwoFacades();
        JTable table = window.getFacadeTable();
        // With no row selected, Delete changes nothing.
        click(window, "deleteFacadeButton");
        assertEquals(2, table.getRowCount());

        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(window, "deleteFacadeButton");
        assertEquals(1, table.getRowCount());
        assertEquals("b", table.getValueAt(0, 0));
    }

    @Test
    public void copyButtonCopiesTheSelectedFacadeURL() throws Exception {
        FacadeDesktopMainView window = startToolWithTwoFacades();
        setClipboard("before");
        click(window, "copyFacadeURLButton");
        // Still before: Copy with no selection leaves the clipboard alone.
        assertEquals("before", clipboard());

        onEdt(() -> window.getFacadeTable().setRowSelectionInterval(1, 1));
        click(window, "copyFacadeURLButton");
        // Row 1 is b, and its facade URL uses the default server settings.
        assertEquals("http://localhost:8090/facades/b", clipboard());
    }

    @Test
    public void popupCopiesTheURLOfTheRowUnderTheCursor() throws Exception {
        FacadeDesktopMainView window = startToolWithTwoFacades();
        JTable table = window.getFacadeTable();
        setClipboard("before");
        // Three row heights down lies below both rows, so no row is under the cursor and the
        // clipboard must stay before.
        rightClickAndCopy(table, table.getRowHeight() * 3);
        assertEquals("before", clipboard());

        // Two pixels into the second row, so the popup must copy b's URL.
        rightClickAndCopy(table, table.getRowHeight() + 2);
        assertEquals("http://localhost:8090/facades/b", clipboard());
    }

    private void rightClickAndCopy(JTable table, int y) throws Exception {
        onEdt(() -> {
            // A synthetic right click at x 5 and the given y; the popup it opens is the first
            // element of the menu selection path, and its first item must be the copy.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 5, y, 1, false, MouseEvent.BUTTON3));
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            ((JMenuItem) menu.getComponent(0)).doClick();
        });
    }
}
