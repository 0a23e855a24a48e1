package es.dranodor.javasign.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Copia a disco ficheros del class path. Un fichero de propiedades dice, por clave, la lista de
 * recursos (separados por comas) que se copian.
 */
public class CopyFilesTool {

	private Properties listas = new Properties();

	public CopyFilesTool(String propertiesName) throws IOException {
		// The leading slash resolves the name from the class path root, not from this class's
		// package.
		InputStream is = getClass().getResourceAsStream("/" + propertiesName);
		if (is == null) {
			throw new IOException("No se encuentra " + propertiesName);
		}
		try {
			listas.load(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Copia al directorio dir los recursos listados bajo la clave key, sustituyendo los que hubiera.
	 */
	public void copyFiles(String dir, String key) throws IOException {
		String lista = listas.getProperty(key);
		if (lista == null) {
			throw new IOException("No hay ficheros para la clave " + key);
		}
		for (String nombre : lista.split(",")) {
			nombre = nombre.trim();
			// Stops at the first missing resource. Files already copied stay in dir.
			InputStream is = getClass().getResourceAsStream("/" + nombre);
			if (is == null) {
				throw new IOException("No se encuentra el recurso " + nombre);
			}
			try {
				// The resource name is used as a path under dir, so any subdirectory in it must
				// already exist.
				Files.copy(is, new File(dir, nombre).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				is.close();
			}
		}
	}
}
