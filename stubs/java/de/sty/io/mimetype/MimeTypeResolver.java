/*
 * Sustituto local de la biblioteca de tipos MIME de.sty.io.mimetype, que no se distribuye por
 * ningún repositorio accesible. Delega en la detección de tipos del JDK.
 */
package de.sty.io.mimetype;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class MimeTypeResolver {

	/**
	 * @return los tipos MIME del fichero (el más probable primero), o null si no se conoce
	 */
	public static List<MimeType> resolve(File fichero) {
		String tipo = null;
		try {
			tipo = Files.probeContentType(fichero.toPath());
		} catch (IOException e) {
			tipo = null;
		}
		if (tipo == null) {
			tipo = URLConnection.guessContentTypeFromName(fichero.getName());
		}
		return tipo == null ? null : Collections.singletonList(new MimeType(tipo));
	}
}
