package es.dranodor.firmaJava.libreria.xades;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Validaciones adicionales: certificados de confianza y servidor OCSP.
 */
public class ExtraValidators {

	private final List<X509Certificate> confianza;
	private final String urlOcsp;

	public ExtraValidators(List<X509Certificate> confianza, String urlOcsp) {
		this.confianza = confianza;
		this.urlOcsp = urlOcsp;
	}

	/** @return certificados de confianza (puede ser nulo o vacío) */
	public List<X509Certificate> getConfianza() {
		return confianza;
	}

	/** @return URL del servidor OCSP (puede ser nula o vacía) */
	public String getUrlOcsp() {
		return urlOcsp;
	}
}
