/*
 * Modal dialog that asks twice for a password and encrypts one file with it. Aceptar requires both
 * fields to be equal and non-empty. cifrar then derives a 256-bit AES key with PBKDF2 from a fresh
 * random salt and encrypts the whole file with AES-GCM under a fresh random IV. After the dialog
 * closes, the caller reads the output file from getEncriptedFile, which stays null unless
 * encryption succeeded.
 */
package es.dranodor.firmaJava.cliente;

import java.awt.GridLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Diálogo modal que cifra un fichero con una contraseña (PBKDF2WithHmacSHA256 + AES/GCM) en
 * <code>nombre.cif</code>: sal (16 bytes), IV (12 bytes) y el texto cifrado.
 */
public class EncripFileDialog extends JDialog {

	static Log logger = LogFactory.getLog(EncripFileDialog.class);

	private static final String TITULO = "Proteger documento";
	private static final String NO_COINCIDEN = "Las contraseñas están vacías o no coinciden.";
	private static final String ERROR = "No se pudo cifrar el documento: ";

	private final JPasswordField pass1 = new JPasswordField(20);
	private final JPasswordField pass2 = new JPasswordField(20);
	private File cifrado = null;

	public EncripFileDialog(ClienteDeFirma cliente, final File fichero) {
		// true makes the dialog modal, so showing it blocks the caller until dispose runs.
		super(cliente, TITULO, true);
		JButton aceptar = new JButton("Aceptar");
		JButton cancelar = new JButton("Cancelar");
		getContentPane().setLayout(new GridLayout(3, 2, 5, 5));
		getContentPane().add(new JLabel("Contraseña:"));
		getContentPane().add(pass1);
		getContentPane().add(new JLabel("Repita la contraseña:"));
		getContentPane().add(pass2);
		getContentPane().add(aceptar);
		getContentPane().add(cancelar);
		aceptar.addActionListener(e -> aceptar(fichero));
		cancelar.addActionListener(e -> dispose());
		pack();
		setLocationRelativeTo(cliente);
	}

	private void aceptar(File fichero) {
		char[] p = pass1.getPassword();
		if (p.length == 0 || !Arrays.equals(p, pass2.getPassword())) {
			JOptionPane.showMessageDialog(this, NO_COINCIDEN, TITULO, JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// On failure the dialog stays open so the user can retry or cancel.
			cifrado = cifrar(fichero, p);
			dispose();
		} catch (Exception e) {
			logger.error(ERROR + fichero, e);
			JOptionPane.showMessageDialog(this, ERROR + e.getMessage(), TITULO, JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Cifra el fichero en <code>nombre.cif</code>, junto a él. */
	static File cifrar(File fichero, char[] password) throws Exception {
		// The salt and IV are stored in clear in front of the ciphertext, so whoever decrypts can
		// rebuild the same key and IV from the password.
		byte[] sal = new byte[16], iv = new byte[12];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(sal);
		rnd.nextBytes(iv);
		byte[] clave = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password, sal, 100000, 256)).getEncoded();
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		// With a 128-bit tag, doFinal appends 16 tag bytes to the ciphertext. The output is 16 +
		// 12 + file length + 16 bytes, so a 1000-byte file gives 1044 bytes.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clave, "AES"), new GCMParameterSpec(128, iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(sal);
		out.write(iv);
		out.write(c.doFinal(Files.readAllBytes(fichero.toPath())));
		// The output goes next to the input with .cif appended, so informe.pdf becomes
		// informe.pdf.cif. Files.write replaces any existing file of that name.
		File salida = new File(fichero.getPath() + ".cif");
		Files.write(salida.toPath(), out.toByteArray());
		return salida;
	}

	/** @return el fichero cifrado, o null si el usuario canceló */
	public File getEncriptedFile() {
		return cifrado;
	}
}
