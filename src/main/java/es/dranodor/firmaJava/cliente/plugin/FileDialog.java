/*
 * Opens a JFileChooser set up for the requested target and returns the chosen file or files, or
 * null on cancel. It remembers the folder of each choice in a static field shared by all
 * instances, and the next chooser opens there. getPath splits a file's absolute path into its
 * folder and name.
 */
package es.dranodor.firmaJava.cliente.plugin;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Selector de ficheros por defecto, con JFileChooser. Recuerda el último directorio usado.
 */
public class FileDialog implements IFileSelectorPlugin {

	private static File ultimoDirectorio = null;

	public File getPathFile(Operation operacion, Target destino, String nombre, Component padre) throws NoFileReturnedException {
		JFileChooser chooser = crear(destino, nombre);
		int opcion = mostrar(chooser, operacion, padre);
		return opcion == JFileChooser.APPROVE_OPTION ? elegido(chooser.getSelectedFile()) : null;
	}

	public File[] getPathFiles(Target destino, String nombre, Component padre) throws NoFileReturnedException {
		JFileChooser chooser = crear(destino, nombre);
		chooser.setMultiSelectionEnabled(true);
		// Multiple selection is always shown as an open dialog.
		if (mostrar(chooser, Operation.cargar, padre) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File[] ficheros = chooser.getSelectedFiles();
		for (File f : ficheros) {
			elegido(f);
		}
		return ficheros;
	}

	private JFileChooser crear(Target destino, String nombre) {
		JFileChooser chooser = new JFileChooser(ultimoDirectorio);
		// Targets without a case get no filter, so every file is listed.
		switch (destino) {
		case directorio:
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			break;
		case firmaXades:
			chooser.setFileFilter(new FileNameExtensionFilter("Firmas XAdES (*.xsig, *.xml)", "xsig", "xml"));
			break;
		case firmaPkcs7:
			chooser.setFileFilter(new FileNameExtensionFilter("Firmas PKCS#7 (*.p7s)", "p7s"));
			break;
		case certificado:
			chooser.setFileFilter(new FileNameExtensionFilter("Certificados (*.cer, *.crt, *.pem)", "cer", "crt", "pem"));
			break;
		case almacen:
			chooser.setFileFilter(new FileNameExtensionFilter("Almacenes (*.p12, *.pfx, *.jks)", "p12", "pfx", "jks"));
			break;
		default:
			break;
		}
		if (nombre != null) {
			// The suggested name is placed in the chooser's current folder, which is the
			// remembered one if there is one.
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), nombre));
		}
		return chooser;
	}

	private int mostrar(JFileChooser chooser, Operation operacion, Component padre) throws NoFileReturnedException {
		try {
			return operacion == Operation.salvar ? chooser.showSaveDialog(padre) : chooser.showOpenDialog(padre);
		} catch (HeadlessException e) {
			// Without a display the chooser cannot open, and the failure reaches the caller as
			// NoFileReturnedException.
			throw new NoFileReturnedException(e.getMessage());
		}
	}

	private static File elegido(File f) {
		// A chosen folder is remembered itself and a file by its parent: picking /tmp/a.xml makes
		// /tmp the next start.
		ultimoDirectorio = f.isDirectory() ? f : f.getParentFile();
		return f;
	}

	/**
	 * @return {directorio terminado en separador, nombre del fichero}
	 */
	public static String[] getPath(File fichero) {
		File absoluto = fichero.getAbsoluteFile();
		String padre = absoluto.getParent() == null ? "" : absoluto.getParent();
		// For example, /tmp/a.xml gives {"/tmp/", "a.xml"}; for /a.xml the parent / already ends
		// with the separator and stays as it is.
		if (!padre.endsWith(File.separator)) {
			padre = padre + File.separator;
		}
		return new String[] {padre, absoluto.getName()};
	}
}
