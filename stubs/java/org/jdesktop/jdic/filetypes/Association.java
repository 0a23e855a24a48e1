/*
 * Sustituto local de la biblioteca JDIC (integración con el escritorio): asociación de un tipo de
 * fichero con una aplicación.
 */
package org.jdesktop.jdic.filetypes;

public class Association {

	private final String mimeType;

	Association(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String toString() {
		return mimeType;
	}
}
