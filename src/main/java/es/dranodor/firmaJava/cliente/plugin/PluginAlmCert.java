/*
 * Lets the user choose the certificate store type and file in a configuration dialog, then passes
 * the saved values into the signing data. The constructor lays out two rows. cargar fills them
 * from the configuration each time the dialog opens, valores returns what aceptar writes to the
 * user's Cliente.properties, and getSignData rereads the saved configuration on every call instead
 * of reading the widgets.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.SignData;
import es.dranodor.firmaJava.configuracion.Configuracion;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Plugin para configurar el almacén de certificados (PKCS12 o JKS) con el que se firma.
 */
public class PluginAlmCert extends PluginConfiguracion {

	/**
	 * These keys are shared by cargar, valores and getSignData, so all three must use the same
	 * names.
	 */
	private static final String TIPO = "almacen.tipo";
	private static final String RUTA = "almacen.ruta";

	final JComboBox<String> tipo = new JComboBox<String>(new String[] {"PKCS12", "JKS"});
	final JTextField ruta = new JTextField(30);

	public PluginAlmCert() {
		super("Almacén de certificados", KeyEvent.VK_M);
		JButton examinar = new JButton("Examinar");
		examinar.addActionListener(e -> {
			// If setOwner was never called, owner is null, which is not a ClienteDeFirma, so
			// elegirFichero falls back to FileDialog.
			File f = elegirFichero(owner, dialogo, IFileSelectorPlugin.Target.almacen);
			if (f != null)
				ruta.setText(f.getAbsolutePath());
		});
		fila("Tipo", tipo);
		fila("Fichero", ruta, examinar);
	}

	void cargar(Configuracion c) {
		// A missing key, or any value other than exactly "JKS", is shown as PKCS12.
		tipo.setSelectedItem("JKS".equals(c.getValor(TIPO)) ? "JKS" : "PKCS12");
		ruta.setText(texto(c.getValor(RUTA)));
	}

	Map<String, String> valores() {
		Map<String, String> m = new HashMap<String, String>();
		m.put(TIPO, (String) tipo.getSelectedItem());
		m.put(RUTA, ruta.getText().trim());
		return m;
	}

	public SignData getSignData(SignData sd) {
		Configuracion c = configuracion();
		// The stored values pass through unchanged, and they are null when a key is absent.
		sd.setAlmacenTipo(c.getValor(TIPO));
		sd.setAlmacenRuta(c.getValor(RUTA));
		return sd;
	}
}
