/*
 * Tests signature validation through the client. Each document is signed as XAdES-BES with the
 * test PKI and checked against a stub OCSP server that reports every certificate as good.
 * Signatures are validated when a file is passed at startup and through the recursive folder menu,
 * which writes a log. A tampered copy is made by swapping a base64 token of the embedded content.
 * The proxy password prompt is also driven from a second thread.
 */
package es.dranodor.firmaJava.cliente;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;
import es.dranodor.firmaJava.libreria.xades.FirmaXML;
import es.dranodor.pruebas.PkiPrueba;
import es.dranodor.pruebas.Selector;
import es.dranodor.pruebas.Ventanas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.servidores.ServidorOCSP;

/** Validar firmas: un fichero al arrancar, una carpeta entera y la contraseña del proxy. */
public class ValidarFirma1Test {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static PkiPrueba pki;
	static ServidorOCSP ocsp;

	@BeforeClass
	public static void preparar() throws Exception {
		pki = PkiPrueba.crear(tmp.newFolder("pki"));
		// An empty revoked set makes the stub answer good for every certificate.
		ocsp = new ServidorOCSP(0, pki.ca, pki.caKey, Collections.<java.math.BigInteger>emptySet());
		ocsp.start();
		// Stored once for the whole class, this turns OCSP on against the stub and uses the test
		// CA as the trust file.
		Configuracion.guardarValores(Map.of("ocsp.activo", "S", "ocsp.url", "http://127.0.0.1:" + ocsp.getPuerto() + "/ocsp",
				"validacion.confianza", pki.caCer.getPath()));
	}

	@AfterClass
	public static void parar() {
		ocsp.stop();
	}

	/** Firma XAdES-BES de un documento con ese texto. */
	static File firmar(File dir, String nombre, String texto) throws Exception {
		dir.mkdirs();
		// The signature is written beside the document with the same base name and a .xsig
		// extension.
		File doc = new File(dir, nombre + ".txt"), firma = new File(dir, nombre + ".xsig");
		Files.writeString(doc.toPath(), texto);
		try (OutputStream o = new FileOutputStream(firma)) {
			// Signs with the user key and the user-then-CA chain. The nulls leave out claimed
			// roles, the time-stamp URL and validators, so the level stays BES.
			new FirmaXML(pki.usuarioKey, new X509Certificate[] {pki.usuario, pki.ca}).firmar(List.of(doc),
					EnumFormatoFirma.XAdES_BES, null, null, null, o);
		}
		return firma;
	}

	@Test
	public void firmaValidaManipuladaYNoFirma() throws Exception {
		File dir = tmp.newFolder();
		File firma = firmar(dir, "doc", "hola mundo");
		ClienteDeFirma c = Ventanas.arrancar(firma.getPath());
		String t = Ventanas.esperar("Resultado: ");
		assertTrue(t, t.contains("Firma 1: Usuario Prueba") && t.contains("Resultado: Válida")
				&& t.contains("Nivel: XAdES-BES") && t.contains("Estado del certificado: Válido"));
		c.dispose();

		File mala = new File(dir, "mala.xsig");
		// Replaces one base64 token inside the signature so the embedded signed content no longer
		// matches, and the client must report No válida with a reason.
		Files.writeString(mala.toPath(), Files.readString(firma.toPath()).replace("aG9sYSBtdW5kbw==", "aG9sYSBtdW5kWA=="));
		c = Ventanas.arrancar(mala.getPath());
		assertTrue(Ventanas.esperar("Motivo: ").contains("Resultado: No válida"));
		c.dispose();

		// The plain text document carries no signature, so the client shows a notice dialog
		// instead of a result.
		c = Ventanas.arrancar(new File(dir, "doc.txt").getPath());
		Ventanas.cerrar(Ventanas.dialogo("no contiene una firma"), "OK");
		c.dispose();
	}

	@Test
	public void validacionRecursivaDeUnaCarpeta() throws Exception {
		File dir = tmp.newFolder("carpeta");
		firmar(dir, "uno", "uno");
		// One signature goes in a subfolder so recursion is exercised. Together with the altered
		// one, the folder holds two valid signatures and one invalid signature.
		firmar(new File(dir, "sub"), "dos", "dos");
		File mala = firmar(dir, "mala", "hola mundo");
		Files.writeString(mala.toPath(), Files.readString(mala.toPath()).replace("aG9sYSBtdW5kbw==", "aG9sYSBtdW5kWA=="));
		File log = new File(tmp.getRoot(), "ValResult.log");
		ClienteDeFirma c = Ventanas.arrancar();
		// The stub selector hands out the folder on the first request and the log file on the
		// second.
		c.fileDialog = new Selector(dir, log);
		Ventanas.menu(c, "Validar y generar Log (Recursivo)");
		JDialog d = Ventanas.dialogo("Firmas válidas: 2");
		assertTrue(Ventanas.textos(d).contains("Firmas no válidas: 1"));
		Ventanas.cerrar(d, "OK");
		assertTrue(Files.readString(log.toPath()).contains("El contenido firmado ha sido modificado"));
		c.dispose();
	}

	@Test
	public void pideLaContrasenaDelProxy() throws Exception {
		for (String boton : new String[] {"OK", "Cancel"}) {
			// valida blocks on a modal dialog, so it runs on its own thread while this one types
			// the password and presses the button. OK must return the typed password, and Cancel
			// must return the old one.
			FutureTask<String> f = new FutureTask<String>(() -> ValidaProxyAuth.valida(null, "pepe", "vieja"));
			new Thread(f).start();
			JDialog d = Ventanas.dialogo("Usuario del proxy: pepe");
			Ventanas.buscar(d, JPasswordField.class).setText("nueva");
			Ventanas.cerrar(d, boton);
			assertEquals("OK".equals(boton) ? "nueva" : "vieja", f.get());
		}
	}
}
