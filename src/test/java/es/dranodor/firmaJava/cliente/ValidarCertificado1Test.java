/*
 * Tests certificate validation in the client end to end. A test PKI is generated in a temporary
 * folder, and a local stub OCSP server, started once per class, reports only the revoked user's
 * serial as revoked. Each test first writes its settings through Configuracion.guardarValores,
 * because stored values carry over between tests. It then launches the client through Ventanas and
 * checks the text its windows show.
 */
package es.dranodor.firmaJava.cliente;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.pruebas.PkiPrueba;
import es.dranodor.pruebas.Ventanas;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import javax.swing.JList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.servidores.ServidorOCSP;

/** Validar certificados con el OCSP de prueba, desde el argumento del programa y desde el almacén. */
public class ValidarCertificado1Test {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static PkiPrueba pki;
	static ServidorOCSP ocsp;
	static String url;

	@BeforeClass
	public static void preparar() throws Exception {
		pki = PkiPrueba.crear(tmp.newFolder("pki"));
		ocsp = new ServidorOCSP(0, pki.ca, pki.caKey, Collections.singleton(pki.revocado.getSerialNumber()));
		ocsp.start();
		url = "http://127.0.0.1:" + ocsp.getPuerto() + "/ocsp";
	}

	@AfterClass
	public static void parar() {
		ocsp.stop();
	}

	static void configurar(String ocspActivo, String urlOcsp, String confianza) {
		// Besides OCSP and trust, this points the certificate store at the user's PKCS12 file,
		// which certificadoDelAlmacen then opens.
		Configuracion.guardarValores(Map.of("ocsp.activo", ocspActivo, "ocsp.url", urlOcsp, "validacion.confianza", confianza,
				"almacen.tipo", "PKCS12", "almacen.ruta", pki.usuarioP12.getPath()));
	}

	/** Arranca el programa con el certificado y devuelve lo que muestra al terminar. */
	static String validar(String certificado, String esperado) throws Exception {
		ClienteDeFirma c = Ventanas.arrancar(certificado);
		String texto = Ventanas.esperar(esperado);
		// The window is disposed before returning because Ventanas.esperar reads text from every
		// open window, and a leftover result would match on the next launch.
		c.dispose();
		return texto;
	}

	@Test
	public void certificadoBuenoYRevocado() throws Exception {
		configurar("S", url, pki.caCer.getPath());
		assertTrue(validar(pki.usuarioCer.getPath(), "Estado: ").contains("Estado: Válido"));
		assertTrue(validar(pki.revocadoCer.getPath(), "Estado: ").contains("Estado: Revocado ("));
	}

	@Test
	public void erroresYOcspDesactivado() throws Exception {
		// An empty trust setting leaves nothing to find the issuer in, so the client reports the
		// issuer as not found.
		configurar("S", url, "");
		validar(pki.usuarioCer.getPath(), "emisor no encontrado");
		int puerto;
		// Binding port 0 and closing the socket at once yields a port that most likely has no
		// listener, so the OCSP query below fails.
		try (ServerSocket s = new ServerSocket(0)) {
			puerto = s.getLocalPort();
		}
		configurar("S", "http://127.0.0.1:" + puerto + "/ocsp", pki.caCer.getPath());
		validar(pki.usuarioCer.getPath(), "Error en la consulta OCSP");

		configurar("N", url, pki.caCer.getPath());
		Ventanas.arrancar(pki.usuarioCer.getPath());
		// With OCSP off, the client shows a notice dialog instead of a status, and only the first
		// line of that message is matched.
		Ventanas.cerrar(Ventanas.dialogo(I18n.getResource("cliente.clidefirma.text8").split("\n")[0]), "OK");
		// The window from this last launch was not kept, so all remaining windows are closed here.
		Ventanas.cerrarTodo();
	}

	@Test
	public void certificadoDelAlmacen() throws Exception {
		configurar("S", url, "");
		ClienteDeFirma c = Ventanas.arrancar();
		Ventanas.pulsar(c.getContentPane(), "Validar certificado");
		// Cancelar la contraseña vuelve al panel principal
		Ventanas.cerrar(Ventanas.dialogo("Contraseña de usuario.p12"), "Cancel");
		Ventanas.esperar("Contrafirmar");
		Ventanas.pulsar(c.getContentPane(), "Validar certificado");
		Ventanas.contrasena("12345678");
		Ventanas.esperar("Usuario Prueba (CA Prueba)");
		// After the password is entered, the store's certificates are listed with the first one
		// already selected.
		assertEquals(0, Ventanas.buscar(c, JList.class).getSelectedIndex());
		Ventanas.pulsar(c.getContentPane(), "Validar");
		assertTrue(Ventanas.esperar("Estado: ").contains("Estado: Válido"));
		c.dispose();
	}
}
