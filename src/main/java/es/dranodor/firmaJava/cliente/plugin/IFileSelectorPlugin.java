package es.dranodor.firmaJava.cliente.plugin;

import java.awt.Component;
import java.io.File;

/**
 * Selector de ficheros y directorios del cliente.
 */
public interface IFileSelectorPlugin {

	enum Operation { cargar, salvar }

	/**
	 * Chooses the extension filter or directory mode used by the selector.
	 */
	enum Target { documento, firmaXades, firmaPkcs7, directorio, certificado, almacen }

	/**
	 * @param nombre nombre sugerido, o null
	 * @return el fichero elegido, o null si se cancela
	 */
	File getPathFile(Operation operacion, Target destino, String nombre, Component padre) throws NoFileReturnedException;

	/**
	 * @return los ficheros elegidos, o null si se cancela
	 */
	File[] getPathFiles(Target destino, String nombre, Component padre) throws NoFileReturnedException;
}
