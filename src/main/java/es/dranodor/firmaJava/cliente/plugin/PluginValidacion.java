package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.libreria.xades.ExtraValidators;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Plugin de validación: certificados de confianza (validacion.confianza) y servidor OCSP
 * (ocsp.url cuando ocsp.activo=S). Se crea en cada validación, así que el constructor no hace nada.
 */
public class PluginValidacion implements IValidatePlugin, IGUIPlugin {

	static Log logger = LogFactory.getLog(PluginValidacion.class);

	private static final String CONFIANZA = "validacion.confianza";
	private static final String MENU = "Certificados de confianza";
	static final String ERROR_FICHERO = "El fichero no contiene certificados válidos.";

	/**
	 * @return certificados de confianza y URL OCSP configurados, o null si no hay ninguno de los dos
	 */
	public ExtraValidators getValidator() {
		Configuracion c = PluginConfiguracion.configuracion();
		String ruta = c.getValor(CONFIANZA);
		List<X509Certificate> confianza = ruta == null || ruta.isEmpty() ? new ArrayList<X509Certificate>() : leer(new File(ruta));
		String url = PluginConfiguracion.esS(c.getValor("ocsp.activo")) ? c.getValor("ocsp.url") : null;
		if (url != null && url.isEmpty())
			url = null;
		return confianza.isEmpty() && url == null ? null : new ExtraValidators(confianza, url);
	}

	/** @return certificados del fichero (PEM o DER, uno o varios); vacío si no se puede leer */
	static List<X509Certificate> leer(File fichero) {
		List<X509Certificate> lista = new ArrayList<X509Certificate>();
		try (InputStream is = new FileInputStream(fichero)) {
			for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(is))
				lista.add((X509Certificate) cert);
		} catch (Exception e) {
			logger.error("No se pueden leer los certificados de confianza de " + fichero + ": " + e.getMessage(), e);
		}
		return lista;
	}

	public ArrayList<JMenuItem> getMenuItems() {
		ArrayList<JMenuItem> lista = new ArrayList<JMenuItem>();
		JMenuItem item = new JMenuItem(MENU);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK));
		item.addActionListener(e -> {
			Component origen = item.getParent() instanceof JPopupMenu ? ((JPopupMenu) item.getParent()).getInvoker() : item;
			Component cliente = SwingUtilities.getAncestorOfClass(ClienteDeFirma.class, origen);
			elegirConfianza(cliente, PluginConfiguracion.elegirFichero(cliente, cliente, IFileSelectorPlugin.Target.certificado));
		});
		lista.add(item);
		return lista;
	}

	/** Guarda el fichero como certificados de confianza si contiene alguno; si no, avisa. */
	static boolean elegirConfianza(Component padre, File fichero) {
		if (fichero == null)
			return false;
		if (leer(fichero).isEmpty()) {
			JOptionPane.showMessageDialog(padre, ERROR_FICHERO, MENU, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Configuracion.guardarValores(Collections.singletonMap(CONFIANZA, fichero.getAbsolutePath()));
		return true;
	}
}
