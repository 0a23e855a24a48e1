/*
 * Checks write access to the JVM temporary directory and the user's configuration directory by
 * creating, writing and deleting a small file in each. Both directories are always tried, and the
 * test passes only if both succeed.
 */
package es.dranodor.analizer;

import es.dranodor.firmaJava.configuracion.Configuracion;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Comprueba que se pueden crear, escribir y borrar ficheros en el temporal y en la configuración. */
public class TestWriter implements ITester {

	static Log logger = LogFactory.getLog(TestWriter.class);

	public String getTestName() {
		return "Escritura en disco";
	}

	public boolean test() throws AnalizerException {
		boolean ok = true;
		for (File dir : new File[] {new File(System.getProperty("java.io.tmpdir")), Configuracion.getDirectorioUsuario()}) {
			logger.info("Comprobando escritura en " + dir.getAbsolutePath());
			try {
				// createTempFile picks a new unique name inside dir, so no existing file is
				// touched. It throws if dir is missing or not writable.
				File f = File.createTempFile("analizer", ".tmp", dir);
				Files.write(f.toPath(), "prueba".getBytes("UTF-8"));
				if (!f.delete())
					throw new Exception("no se pudo borrar " + f);
				logger.info("Escritura correcta en " + dir.getAbsolutePath());
			} catch (Exception e) {
				logger.error("No se puede escribir en " + dir.getAbsolutePath() + ": " + e.getMessage(), e);
				ok = false;
			}
		}
		return ok;
	}
}
