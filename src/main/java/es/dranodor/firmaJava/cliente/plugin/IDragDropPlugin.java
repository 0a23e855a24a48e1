package es.dranodor.firmaJava.cliente.plugin;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;

/**
 * Plugin que atiende lo que se arrastra sobre la ventana principal.
 */
public interface IDragDropPlugin {

	/**
	 * Tells whether anything with these data flavors may be dropped on the component.
	 */
	boolean canImport(JComponent comp, DataFlavor[] transferFlavors);

	/**
	 * Handles the drop; the result tells whether the data was taken.
	 */
	boolean importData(JComponent comp, Transferable t);
}
