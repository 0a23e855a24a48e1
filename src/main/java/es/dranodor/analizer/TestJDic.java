/*
 * Checks that the desktop has an application registered for the file extension of the given path.
 */
package es.dranodor.analizer;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.jdic.filetypes.Association;
import org.jdesktop.jdic.filetypes.AssociationService;

/** Comprueba que el escritorio sabe con qué abrir ficheros del tipo indicado. */
public class TestJDic implements ITester {

	static Log logger = LogFactory.getLog(TestJDic.class);

	private final String path;

	public TestJDic(String path) {
		this.path = path;
	}

	public String getTestName() {
		return "Asociación de ficheros";
	}

	public boolean test() throws AnalizerException {
		String nombre = new File(path == null ? "" : path).getName();
		// A null path becomes an empty name, giving an empty extension. With no dot, lastIndexOf
		// returns -1 and the whole name is taken: "informe.pdf" gives "pdf", and "LEEME" gives
		// "LEEME".
		String ext = nombre.substring(nombre.lastIndexOf('.') + 1);
		logger.info("Buscando la aplicación asociada a la extensión '" + ext + "'");
		try {
			Association a = new AssociationService().getFileExtensionAssociation(ext);
			if (a == null) {
				logger.error("No hay ninguna aplicación asociada a la extensión '" + ext + "'");
				return false;
			}
			logger.info("Asociación encontrada: " + a);
			return true;
		} catch (Throwable t) {
			logger.error("Error al consultar las asociaciones del escritorio: " + t, t);
			return false;
		}
	}
}
