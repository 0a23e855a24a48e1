package es.dranodor.pruebas;

import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin;

import java.awt.Component;
import java.io.File;
import java.util.LinkedList;

/** Selector de ficheros de las pruebas: da los ficheros preparados, en orden, y anota lo último pedido. */
public class Selector implements IFileSelectorPlugin {

	public File[] documentos;
	public final LinkedList<File> ficheros = new LinkedList<File>();
	public Target destino;
	public String sugerido;

	public Selector(File... ficheros) {
		for (File f : ficheros) {
			this.ficheros.add(f);
		}
	}

	/**
	 * Hands out prepared files in constructor order, and null once none remain; keeps the last
	 * target and suggested name for the test.
	 */
	public File getPathFile(Operation operacion, Target destino, String nombre, Component padre) {
		this.destino = destino;
		this.sugerido = nombre;
		return ficheros.poll();
	}

	public File[] getPathFiles(Target destino, String nombre, Component padre) {
		return documentos;
	}
}
