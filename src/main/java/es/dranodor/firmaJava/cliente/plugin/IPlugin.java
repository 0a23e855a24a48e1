package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.SignData;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * Plugin de firma: cambia los datos de firma y aporta entradas al menú de configuración.
 */
public interface IPlugin {

	/**
	 * Gets the signing data and returns it. PluginAlmCert fills fields into the same object it
	 * receives.
	 */
	SignData getSignData(SignData signData);

	ArrayList<JMenuItem> getMenuItems();

	/**
	 * The frame that owns the plugin's dialogs. It may be a ClienteDeFirma.
	 */
	void setOwner(JFrame owner);
}
