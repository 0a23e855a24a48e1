package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.SignData;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

public class PluginsCliente implements IPlugin {

	/**
	 * red holds a PluginAlmCert and almacen holds a PluginRed.
	 */
	private IPlugin red;
	private IPlugin firma;
	private IPlugin almacen;
	private IPlugin oneSignPerFile;

	public PluginsCliente() {
		// The fields are still null here, so init always runs.
		if (this.red == null || this.firma == null || this.almacen == null) {
			init();
		}
	}

	protected void init() {
		this.red = new PluginAlmCert();
		this.firma = new PluginFirma();
		this.almacen = new PluginRed();
		this.oneSignPerFile=new PluginOneSignPerFile();
	}
	
	/**
	 * Each plugin fills the same object in field order. Their return values are discarded.
	 */
	public SignData getSignData(SignData signData) {
		this.red.getSignData(signData);
		this.firma.getSignData(signData);
		this.almacen.getSignData(signData);
		this.oneSignPerFile.getSignData(signData);
		return signData;
	}

	public ArrayList<JMenuItem> getMenuItems() {
		ArrayList<JMenuItem> lista = new ArrayList<JMenuItem>();
		if (this.red != null) lista.addAll(this.red.getMenuItems());
		if (this.firma != null) lista.addAll(this.firma.getMenuItems());
		if (this.almacen != null) lista.addAll(this.almacen.getMenuItems());
		if (this.oneSignPerFile != null) lista.addAll(this.oneSignPerFile.getMenuItems());
		return lista;
	}

	public void setOwner(JFrame owner) {
		this.red.setOwner(owner);
		this.firma.setOwner(owner);
		this.almacen.setOwner(owner);
		this.oneSignPerFile.setOwner(owner);
	}

}
