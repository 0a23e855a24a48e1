package es.dranodor.firmaJava.cliente.plugin;

import java.util.ArrayList;

import javax.swing.JMenuItem;

/**
 * Plugin que aporta entradas de menú al cliente.
 */
public interface IGUIPlugin {

	/**
	 * Entries this plugin adds to the client's menus; the list may be empty.
	 */
	ArrayList<JMenuItem> getMenuItems();
}
