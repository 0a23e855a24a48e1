package es.dranodor.pruebas;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Ayuda de las pruebas: ficheros que el programa deja abiertos (Linux, /proc/self/fd). */
public class Ficheros {

	/** Si algún descriptor del proceso apunta al fichero. */
	public static boolean abierto(File f) throws IOException {
		// The /proc links point to resolved paths, so the file's real path is compared. The file
		// must exist, or this throws.
		Path ruta = f.toPath().toRealPath();
		// Only works where /proc/self/fd exists, as on Linux.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (ruta.equals(Files.readSymbolicLink(fd))) {
						return true;
					}
				} catch (IOException e) {
					// descriptor cerrado mientras se recorría
				}
			}
		}
		return false;
	}
}
