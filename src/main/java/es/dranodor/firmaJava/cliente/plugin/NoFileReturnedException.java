package es.dranodor.firmaJava.cliente.plugin;

/**
 * El selector de ficheros no pudo devolver un fichero.
 */
public class NoFileReturnedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message. FileDialog throws it when no dialog can be shown.
	 */
	public NoFileReturnedException(String mensaje) {
		super(mensaje);
	}
}
