/*
 * Checks that the enabled OCSP and TSA servers answer an HTTP request. test logs the configured
 * proxy, then runs conectar for each enabled service and combines the results, so one failure
 * fails the whole test. With neither service enabled the test passes with nothing checked.
 */
package es.dranodor.analizer;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.SignData;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Comprueba que responden los servidores OCSP y TSA activos (a través del proxy de la JVM). */
public class TestInternetAccess implements ITester {

	static Log logger = LogFactory.getLog(TestInternetAccess.class);

	private final ClienteDeFirma cliente;

	public TestInternetAccess(ClienteDeFirma cliente) {
		this.cliente = cliente;
	}

	public String getTestName() {
		return "Acceso a Internet";
	}

	public boolean test() throws AnalizerException {
		SignData sd = cliente.getSignData();
		logger.info("Proxy: " + (sd.isProxy() ? sd.getProxyHost() + ":" + sd.getProxyPort() : "sin proxy"));
		// &= always evaluates its right side, so the TSA check still runs after an OCSP failure.
		boolean ok = true;
		if (sd.isOCSP())
			ok &= conectar("OCSP", sd.getOcspURL());
		if (sd.isTSA())
			ok &= conectar("TSA", sd.getServTsaURL());
		if (!sd.isOCSP() && !sd.isTSA())
			logger.info("No hay servidores OCSP ni TSA activos: nada que comprobar");
		return ok;
	}

	private boolean conectar(String servicio, String url) {
		logger.info("Conectando con el servidor " + servicio + ": " + url);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			// getResponseCode returns -1 for a reply that is not valid HTTP, while timeouts and
			// refused connections throw and end in the catch.
			int estado = con.getResponseCode();
			con.disconnect();
			// 401/407: el proxy rechaza la conexión; 5xx: el proxy no llega al servidor
			if (estado <= 0 || estado == HttpURLConnection.HTTP_UNAUTHORIZED || estado == HttpURLConnection.HTTP_PROXY_AUTH
					|| estado >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
				logger.error("No se puede conectar con el servidor " + servicio + " (" + url + "): estado HTTP " + estado);
				return false;
			}
			// The passing statuses are 1 to 499 except 401 and 407, for example 200, 302 or 404.
			logger.info("El servidor " + servicio + " responde con el estado HTTP " + estado);
			return true;
		} catch (Exception e) {
			logger.error("No se puede conectar con el servidor " + servicio + " (" + url + "): " + e, e);
			return false;
		}
	}
}
