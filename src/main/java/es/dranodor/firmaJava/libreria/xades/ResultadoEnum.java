package es.dranodor.firmaJava.libreria.xades;

/**
 * Resultado global de la validación de una firma.
 */
public enum ResultadoEnum {
	/**
	 * UNKNOWN is the starting value until validation decides.
	 */
	VALID, INVALID, UNKNOWN
}
