/*
 * Sustituto local de la biblioteca JDIC (integración con el escritorio), que no se distribuye por
 * ningún repositorio accesible. Solo tiene lo que usa el cliente y delega en java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;

/**
 * Abre ficheros con la aplicación que el escritorio tiene asociada.
 */
public class Desktop {

	public static void open(File fichero) throws DesktopException {
		try {
			if (!java.awt.Desktop.isDesktopSupported()
					|| !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN)) {
				throw new DesktopException("El escritorio no permite abrir ficheros");
			}
			java.awt.Desktop.getDesktop().open(fichero);
		} catch (DesktopException e) {
			throw e;
		} catch (Exception e) {
			throw new DesktopException(e.getMessage());
		}
	}
}
