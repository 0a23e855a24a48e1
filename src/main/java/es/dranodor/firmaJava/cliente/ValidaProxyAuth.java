package es.dranodor.firmaJava.cliente;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Pide al usuario la contraseña del proxy.
 */
public class ValidaProxyAuth {

	private static final String TITULO = "Autenticación del proxy";

	/**
	 * Muestra el usuario del proxy y pide su contraseña.
	 * @return la contraseña tecleada, o pass si el usuario cancela.
	 */
	public static String valida(ClienteDeFirma cliente, String user, String pass) {
		// The field starts with the current password; a null password shows as an empty field.
		JPasswordField campo = new JPasswordField(pass == null ? "" : pass, 20);
		Object[] mensaje = {"Usuario del proxy: " + user, "Contraseña:", campo};
		int r = JOptionPane.showConfirmDialog(cliente, mensaje, TITULO, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Cancelling or closing the dialog returns the password received, unchanged, even if it is
		// null.
		return r == JOptionPane.OK_OPTION ? new String(campo.getPassword()) : pass;
	}
}
