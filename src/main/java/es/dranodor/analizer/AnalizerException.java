package es.dranodor.analizer;

/** Error durante el análisis del entorno. */
public class AnalizerException extends Exception {

	private static final long serialVersionUID = 1L;

	public AnalizerException() {
		super();
	}

	/**
	 * Keeps the underlying failure as the cause, so its message and stack trace stay attached.
	 */
	public AnalizerException(Throwable causa) {
		super(causa);
	}
}
