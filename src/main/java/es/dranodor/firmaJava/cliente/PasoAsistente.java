package es.dranodor.firmaJava.cliente;

/**
 * Paso de un asistente del cliente: los botones Siguiente y Anterior de la barra lo llaman.
 */
public interface PasoAsistente {

	/**
	 * Called by the bar's Next button.
	 */
	void siguientePaso();

	/**
	 * Called by the bar's Previous button.
	 */
	void anteriorPaso();
}
