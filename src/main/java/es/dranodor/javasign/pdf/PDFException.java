package es.dranodor.javasign.pdf;

/** Error al generar un PDF a partir de imágenes. */
public class PDFException extends Exception {

	private static final long serialVersionUID = 1L;

	public PDFException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the cause, so the underlying I/O or runtime error stays reachable.
	 */
	public PDFException(String msg, Throwable causa) {
		super(msg, causa);
	}
}
