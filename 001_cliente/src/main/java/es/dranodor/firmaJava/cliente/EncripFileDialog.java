package es.dranodor.firmaJava.cliente;

import java.io.File;

import javax.swing.JDialog;

/** Diálogo que cifra un fichero con una contraseña. */
public class EncripFileDialog extends JDialog {

	public EncripFileDialog(ClienteDeFirma cliente, File fichero) {
		super(cliente, true);
	}

	public File getEncriptedFile() {
		throw new UnsupportedOperationException("issue 3");
	}
}
