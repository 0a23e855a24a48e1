/*
 * Sustituto local de la biblioteca JDIC (integración con el escritorio): excepción de sus
 * operaciones.
 */
package org.jdesktop.jdic.desktop;

public class DesktopException extends Exception {

	private static final long serialVersionUID = 1L;

	public DesktopException(String mensaje) {
		super(mensaje);
	}
}
