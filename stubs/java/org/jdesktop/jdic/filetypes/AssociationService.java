/*
 * Sustituto local de la biblioteca JDIC (integración con el escritorio). Delega en java.awt.Desktop
 * y en la detección de tipos del JDK.
 */
package org.jdesktop.jdic.filetypes;

import java.net.URLConnection;

public class AssociationService {

	/**
	 * @param extension extensión sin punto, por ejemplo "pdf"
	 * @return la asociación, o null si el tipo no se conoce o el escritorio no sabe abrir ficheros
	 */
	public Association getFileExtensionAssociation(String extension) {
		String mimeType = URLConnection.guessContentTypeFromName("fichero." + extension);
		if (mimeType == null || !java.awt.Desktop.isDesktopSupported()
				|| !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN)) {
			return null;
		}
		return new Association(mimeType);
	}
}
