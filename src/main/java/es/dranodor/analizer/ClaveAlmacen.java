package es.dranodor.analizer;

import es.dranodor.firmaJava.cliente.AlmacenCertificados;
import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.SignData;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;


import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Abre el almacén configurado en el cliente y toma su primera clave privada (para los testers). */
class ClaveAlmacen {

	static Log logger = LogFactory.getLog(ClaveAlmacen.class);

	final KeyStore almacen;
	final String alias;
	final PrivateKey clave;
	final X509Certificate[] cadena;

	/**
	 * The key is read with the store password, so the store and the key must share one password. A
	 * chain entry that is not an X509Certificate makes Arrays.copyOf throw ArrayStoreException.
	 */
	private ClaveAlmacen(KeyStore almacen, String alias, char[] password) throws Exception {
		this.almacen = almacen;
		this.alias = alias;
		this.clave = (PrivateKey) almacen.getKey(alias, password);
		Certificate[] c = almacen.getCertificateChain(alias);
		this.cadena = Arrays.copyOf(c, c.length, X509Certificate[].class);
	}

	/** @return la clave del almacén, o null (con el motivo en el log) si no se puede obtener */
	static ClaveAlmacen abrir(ClienteDeFirma cliente) {
		SignData sd = cliente.getSignData();
		logger.info("Almacén de certificados configurado: " + sd.getAlmacenRuta() + " (" + sd.getAlmacenTipo() + ")");
		// El análisis corre fuera del hilo de eventos de Swing: el diálogo se abre en él.
		char[][] pedida = new char[1][];
		// invokeAndWait blocks until the dialog closes. An interruption or a failure inside the
		// dialog is only logged and leaves pedida[0] null, which is then handled as a cancel.
		try {
			SwingUtilities.invokeAndWait(() -> pedida[0] = AlmacenCertificados.pedirPassword(cliente, sd.getAlmacenRuta()));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		char[] password = pedida[0];
		if (password == null) {
			logger.error("El usuario canceló la petición de contraseña del almacén");
			return null;
		}
		try {
			KeyStore ks = AlmacenCertificados.abrir(sd, password);
			List<String> alias = AlmacenCertificados.aliasConClave(ks);
			logger.info("Alias con clave privada: " + alias);
			if (alias.isEmpty()) {
				logger.error("El almacén no contiene ninguna clave privada");
				return null;
			}
			// Only the first alias holding a private key is used. With several, which one comes
			// first depends on the store's alias enumeration.
			ClaveAlmacen ca = new ClaveAlmacen(ks, alias.get(0), password);
			// cadena[0] is the certificate belonging to the key. The other testers also take it as
			// the signer.
			logger.info("Certificado: " + AlmacenCertificados.describir(ca.cadena[0]));
			return ca;
		} catch (Exception e) {
			logger.error("No se pudo abrir el almacén de certificados: " + e.getMessage());
			logger.debug(e.getMessage(), e);
			return null;
		}
	}
}
