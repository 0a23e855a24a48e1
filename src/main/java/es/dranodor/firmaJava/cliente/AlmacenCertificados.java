package es.dranodor.firmaJava.cliente;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acceso al almacén de certificados configurado (fichero PKCS#12 o JKS). La clave privada usa la
 * misma contraseña que el almacén.
 */
public class AlmacenCertificados {

	private static Log logger = LogFactory.getLog(AlmacenCertificados.class);

	/** Contraseñas de los almacenes abiertos con pedirYAbrir, que son también las de sus claves. */
	private static Map<KeyStore, char[]> passwords = new WeakHashMap<KeyStore, char[]>();

	/**
	 * @return la clave privada del alias de un almacén abierto con pedirYAbrir
	 */
	public static PrivateKey clave(KeyStore ks, String alias) throws Exception {
		// Only stores opened through pedirYAbrir have an entry here. For any other store the
		// lookup gives null as the password. Entries are weak and keyed by the store object, so an
		// entry goes once that store is no longer reachable.
		return (PrivateKey) ks.getKey(alias, passwords.get(ks));
	}

	/**
	 * Abre el almacén configurado.
	 * @throws Exception si no hay almacén configurado, no existe o la contraseña no es correcta
	 */
	public static KeyStore abrir(SignData sd, char[] password) throws Exception {
		String ruta = sd.getAlmacenRuta();
		// The file is checked before the KeyStore is created, so a missing or empty path gives
		// this message and not a load error.
		if (ruta == null || "".equals(ruta) || !new File(ruta).isFile()) {
			throw new IOException("No se encuentra el almacén de certificados: " + ruta);
		}
		// The type must be a name KeyStore.getInstance accepts, such as "JKS". A missing or empty
		// setting means PKCS12.
		String tipo = sd.getAlmacenTipo() == null || "".equals(sd.getAlmacenTipo()) ? "PKCS12" : sd.getAlmacenTipo();
		KeyStore ks = KeyStore.getInstance(tipo);
		InputStream is = new FileInputStream(ruta);
		try {
			// A wrong password makes load throw. The stream is closed on success and on failure
			// alike.
			ks.load(is, password);
		} finally {
			is.close();
		}
		return ks;
	}

	/**
	 * Pide la contraseña y abre el almacén; si es incorrecta avisa y la vuelve a pedir.
	 * @return el almacén, o null si el usuario cancela o el almacén no está disponible
	 */
	public static KeyStore pedirYAbrir(Component padre, SignData sd) {
		String ruta = sd.getAlmacenRuta();
		if (ruta == null || "".equals(ruta) || !new File(ruta).isFile()) {
			JOptionPane.showMessageDialog(padre, "No se encuentra el almacén de certificados: " + ruta
					+ "\nElíjalo en Configuración > Almacén de certificados.", "Almacén de certificados", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		while (true) {
			char[] password = pedirPassword(padre, ruta);
			if (password == null) {
				return null;
			}
			try {
				KeyStore ks = abrir(sd, password);
				// Remembered so that clave can read keys from this same store later without asking
				// again.
				passwords.put(ks, password);
				return ks;
			} catch (Exception e) {
				// Any failure of abrir, not only a wrong password, leads to the warning and
				// another prompt.
				logger.error("No se pudo abrir el almacén " + ruta + ": " + e.getMessage());
				JOptionPane.showMessageDialog(padre, "No se pudo abrir el almacén. Compruebe la contraseña.",
						"Almacén de certificados", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Pide la contraseña del almacén en un diálogo.
	 * @return la contraseña, o null si el usuario cancela
	 */
	public static char[] pedirPassword(Component padre, String ruta) {
		JPasswordField campo = new JPasswordField(20);
		JPanel panel = new JPanel();
		panel.add(new JLabel("Contraseña de " + new File(ruta).getName() + ":"));
		panel.add(campo);
		int opcion = JOptionPane.showConfirmDialog(padre, panel, "Almacén de certificados",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Only OK_OPTION returns the password. Cancel and closing the dialog both give null.
		return opcion == JOptionPane.OK_OPTION ? campo.getPassword() : null;
	}

	/**
	 * @return los alias del almacén que tienen clave privada
	 */
	public static List<String> aliasConClave(KeyStore ks) throws Exception {
		List<String> lista = new ArrayList<String>();
		for (String alias : Collections.list(ks.aliases())) {
			// Entries holding only a certificate are skipped. The list keeps the store's alias
			// order.
			if (ks.isKeyEntry(alias)) {
				lista.add(alias);
			}
		}
		return lista;
	}

	/**
	 * @return "CN (emisor CN) dd/MM/yyyy-dd/MM/yyyy"
	 */
	public static String describir(X509Certificate c) {
		// A new formatter on each call, because SimpleDateFormat must not be shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return nombreComun(c.getSubjectX500Principal().getName()) + " (" + nombreComun(c.getIssuerX500Principal().getName())
				+ ") " + sdf.format(c.getNotBefore()) + "-" + sdf.format(c.getNotAfter());
	}

	private static String nombreComun(String dn) {
		try {
			// LdapName lists RDNs from the right-hand end of the string, so with several CNs the
			// one returned is the last one written.
			for (Rdn rdn : new LdapName(dn).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return rdn.getValue().toString();
				}
			}
		} catch (Exception e) {
			logger.debug("Nombre no reconocido: " + dn);
		}
		// A DN with no CN, or one LdapName cannot parse, is returned whole.
		return dn;
	}
}
