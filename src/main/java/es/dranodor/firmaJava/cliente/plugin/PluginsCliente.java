/*
 * Groups the plugins held in almacen, firma, red and oneSignPerFile behind one IPlugin. It creates
 * them in init and forwards each call to all four, in that order.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.SignData;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

public class PluginsCliente implements IPlugin {

	private IPlugin almacen;
	private IPlugin firma;
	private IPlugin red;
	private IPlugin oneSignPerFile;

	public PluginsCliente() {
		// The fields are always null here, so init always runs, including any override in a
		// subclass.
		if (this.almacen == null || this.firma == null || this.red == null) {
			init();
		}
	}

	protected void init() {
		this.almacen = new PluginAlmCert();
		this.firma = new PluginFirma();
		this.red = new PluginRed();
		this.oneSignPerFile=new PluginOneSignPerFile();
	}
	
	/**
	 * The same SignData goes through each plugin in turn and their return values are ignored, so
	 * each later plugin receives it after the earlier ones have handled it.
	 */
	public SignData getSignData(SignData signData) {
		this.almacen.getSignData(signData);
		this.firma.getSignData(signData);
		this.red.getSignData(signData);
		this.oneSignPerFile.getSignData(signData);
		return signData;
	}

	public ArrayList<JMenuItem> getMenuItems() {
		ArrayList<JMenuItem> lista = new ArrayList<JMenuItem>();
		// Items are concatenated in the same fixed order; null plugins are skipped here, unlike in
		// getSignData and setOwner.
		if (this.almacen != null) lista.addAll(this.almacen.getMenuItems());
		if (this.firma != null) lista.addAll(this.firma.getMenuItems());
		if (this.red != null) lista.addAll(this.red.getMenuItems());
		if (this.oneSignPerFile != null) lista.addAll(this.oneSignPerFile.getMenuItems());
		return lista;
	}

	public void setOwner(JFrame owner) {
		this.almacen.setOwner(owner);
		this.firma.setOwner(owner);
		this.red.setOwner(owner);
		this.oneSignPerFile.setOwner(owner);
	}

}
