/*
 * The three OCSP outcomes that consultar reports; toString returns the Spanish display text
 * instead of the constant name.
 */
package es.dranodor.firmaJava.ocsp;

/**
 * Estado de un certificado según OCSP.
 */
public enum EstadoCertificado {
	VALIDO("Válido"), REVOCADO("Revocado"), DESCONOCIDO("Desconocido");

	private final String texto;

	EstadoCertificado(String texto) {
		this.texto = texto;
	}

	@Override
	public String toString() {
		return texto;
	}
}
