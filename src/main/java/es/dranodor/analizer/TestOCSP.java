/*
 * Asks the configured OCSP responder about the certificate of the keystore's first private-key
 * entry. If OCSP is off, test passes without checking. Otherwise it opens the store through
 * ClaveAlmacen, which prompts for the password, looks for the issuer in the same chain and sends
 * the query.
 */
package es.dranodor.analizer;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.SignData;
import es.dranodor.firmaJava.ocsp.ClienteOCSP;
import es.dranodor.firmaJava.ocsp.RespuestaOCSP;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Consulta al servidor OCSP configurado el estado del certificado del almacén. */
public class TestOCSP implements ITester {

	static Log logger = LogFactory.getLog(TestOCSP.class);

	private final ClienteDeFirma cliente;

	public TestOCSP(ClienteDeFirma cliente) {
		this.cliente = cliente;
	}

	public String getTestName() {
		return "Consulta OCSP";
	}

	public boolean test() throws AnalizerException {
		SignData sd = cliente.getSignData();
		if (!sd.isOCSP()) {
			logger.info("La consulta OCSP no está activada: nada que comprobar");
			return true;
		}
		// ClaveAlmacen.abrir has already logged why it returned null: a cancelled prompt, an
		// unreadable store or no key.
		ClaveAlmacen ca = ClaveAlmacen.abrir(cliente);
		if (ca == null)
			return false;
		X509Certificate emisor = ClienteOCSP.buscarEmisor(ca.cadena[0], Arrays.asList(ca.cadena));
		if (emisor == null) {
			logger.error("No se encuentra el emisor del certificado en la cadena del almacén");
			return false;
		}
		logger.info("Consultando " + sd.getOcspURL() + " por " + ca.cadena[0].getSubjectX500Principal());
		try {
			RespuestaOCSP r = new ClienteOCSP().consultar(ca.cadena[0], emisor, sd.getOcspURL());
			// The status is only logged. A revoked or unknown certificate still passes, because
			// only a completed query is required.
			logger.info("Estado del certificado: " + r.getStatus());
			return true;
		} catch (Exception e) {
			logger.error("Error en la consulta OCSP: " + e.getMessage(), e);
			return false;
		}
	}
}
