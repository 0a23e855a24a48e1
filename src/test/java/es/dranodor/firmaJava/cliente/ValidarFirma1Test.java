package es.dranodor.firmaJava.cliente;

import static es.dranodor.firmaJava.cliente.ValidarCertificado1Test.*;
import static org.junit.Assert.*;

import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;
import es.dranodor.firmaJava.libreria.xades.FirmaXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ValidarFirma1Test {

	@BeforeClass
	public static void antes() throws Exception {
		preparar();
	}

	@AfterClass
	public static void despues() {
		parar();
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	@Test
	public void muestraFirmaValidaManipuladaYNoFirma() throws Exception {
		File doc = new File("target/pki-valida/doc.txt"), firma = new File(doc.getParent(), "doc.xsig"),
				mala = new File(doc.getParent(), "mala.xsig");
		Files.writeString(doc.toPath(), "hola mundo");
		try (OutputStream o = new FileOutputStream(firma)) {
			new FirmaXML(pki.usuarioKey, new X509Certificate[] {pki.usuario, pki.ca}).firmar(
					Collections.singletonList(doc), EnumFormatoFirma.XAdES_BES, new ArrayList<>(), null, null, o);
		}
		configurar(url, pki.caCer.getAbsolutePath());
		String t = arrancar(firma, "Resultado: ");
		cerrar();
		assertTrue(t, t.contains("Firma 1: Usuario Prueba") && t.contains("Resultado: Válida")
				&& t.contains("Nivel: XAdES-BES") && t.contains("Estado del certificado: Válido"));

		String xml = Files.readString(firma.toPath());
		assertTrue(xml.contains(b64("hola mundo")));
		Files.writeString(mala.toPath(), xml.replace(b64("hola mundo"), b64("hola mundX")));
		t = arrancar(mala, "Motivo: ");
		cerrar();
		assertTrue(t, t.contains("Resultado: No válida") && t.matches("(?s).*Motivo: \\S.*"));

		t = arrancar(doc, "no contiene una firma");
		cerrar();
		assertTrue(t, t.contains("no contiene una firma"));
	}

	@Test
	public void pideLaContrasenaDelProxy() throws Exception {
		for (int opcion : new int[] {JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION}) {
			FutureTask<String> f = new FutureTask<>(() -> ValidaProxyAuth.valida(null, "pepe", "vieja"));
			new Thread(f).start();
			assertTrue(esperar("pepe").contains("Usuario del proxy: pepe"));
			responder(opcion);
			assertEquals(opcion == JOptionPane.OK_OPTION ? "12345678" : "vieja", f.get());
		}
	}
}
