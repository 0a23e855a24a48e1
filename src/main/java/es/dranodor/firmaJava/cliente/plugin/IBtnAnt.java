package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;

/**
 * Acción del botón Anterior de la validación de firmas, cuando el despliegue la cambia.
 */
public interface IBtnAnt {

	/**
	 * Called after the validation panel is removed. It replaces the default return to the main
	 * panel.
	 */
	void anterior(ClienteDeFirma cliente);
}
