/*
 * Drives Help > Test del entorno through the GUI against local OCSP and TSA stub servers built on
 * a test PKI. It checks the result text, the report file, and that the test dialog is only
 * repainted from the Swing event thread. A RepaintManager, installed once for the class, records
 * components of a PluginTestDialog window that request a repaint off that thread. The proxy test
 * calls TestInternetAccess directly against a local HTTP server that plays the proxy.
 */
package es.dranodor.analizer;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.plugin.PluginTestDialog;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.pruebas.PkiPrueba;
import es.dranodor.pruebas.Selector;
import es.dranodor.pruebas.Ventanas;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.servidores.ServidorOCSP;
import stubs.servidores.ServidorTSA;

/** Ayuda > Test del entorno: las siete comprobaciones y el análisis en el fichero elegido. */
public class AnalizerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static PkiPrueba pki;
	static ServidorOCSP ocsp;
	static ServidorTSA tsa;
	/** Lo que se cambió en el diálogo del test fuera del hilo de eventos de Swing. */
	static final List<String> fueraDelHilo = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void arrancar() throws Exception {
		pki = PkiPrueba.crear(tmp.newFolder("pki"));
		// Port 0 lets each stub take a free port, read back later with getPuerto. The OCSP stub is
		// given the serial number of pki.revocado.
		ocsp = new ServidorOCSP(0, pki.ca, pki.caKey, Collections.singleton(pki.revocado.getSerialNumber()));
		tsa = new ServidorTSA(0, pki.tsa, pki.tsaKey, pki.ca);
		ocsp.start();
		tsa.start();
		// Every dirty region passes through this manager. Changes made off the event thread inside
		// the test dialog are recorded, then normal repainting goes on.
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread() && SwingUtilities.getWindowAncestor(c) instanceof PluginTestDialog) {
					fueraDelHilo.add(c.getClass().getSimpleName());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
	}

	@AfterClass
	public static void parar() {
		ocsp.stop();
		tsa.stop();
		// null puts back Swing's default RepaintManager, so later test classes are not watched.
		RepaintManager.setCurrentManager(null);
	}

	/** Lanza el test del entorno con ese almacén; cierra los avisos de fallo y devuelve el resultado mostrado. */
	private String analizar(String almacen, File informe, int fallos) throws Exception {
		// A PKCS12 store path, plus active OCSP and TSA URLs that point at the local stubs, so the
		// checks need no outside services.
		Configuracion.guardarValores(Map.of("almacen.tipo", "PKCS12", "almacen.ruta", almacen, "ocsp.activo", "S",
				"ocsp.url", "http://127.0.0.1:" + ocsp.getPuerto() + "/ocsp", "tsa.activo", "S", "tsa.url",
				"http://127.0.0.1:" + tsa.getPuerto() + "/tsa"));
		ClienteDeFirma c = Ventanas.arrancar();
		// The Selector stands in for the file dialog, so the report file is chosen without user
		// input.
		c.fileDialog = new Selector(informe);
		Ventanas.menu(c, "Test del entorno");
		JDialog d = Ventanas.dialogo("Fichero de resultado:");
		// El botón de elegir el fichero solo tiene icono
		Ventanas.pulsar(d, "");
		Ventanas.pulsar(d, "Lanzar");
		// Almacén, Firma y Consulta OCSP piden la contraseña
		for (int i = 0; i < 3; i++) {
			Ventanas.contrasena("12345678");
			// fallos says how many of the three password prompts are followed by a failure dialog
			// to dismiss: 0 means none, 3 means each one.
			if (i < fallos) {
				Ventanas.cerrar(Ventanas.dialogo("Falló la comprobación"), "OK");
			}
		}
		// Returns what esperar finds once the file-association line, starting with P, is shown.
		return Ventanas.esperar("Asociación de ficheros... P");
	}

	@Test
	public void todoCorrecto() throws Exception {
		File informe = new File(tmp.getRoot(), "informe.txt");
		String r = analizar(pki.usuarioP12.getPath(), informe, 0);
		assertFalse(r, r.contains("Failed"));
		// No component of the test dialog may have changed outside the event thread during the
		// run.
		assertTrue(fueraDelHilo.toString(), fueraDelHilo.isEmpty());
		Ventanas.cerrar(Ventanas.dialogo("Se superaron todas las comprobaciones"), "OK");
		Ventanas.cerrarTodo();
		String log = Files.readString(informe.toPath());
		// The report must hold both the certificate status line and the validation result line.
		assertTrue(log, log.contains("Estado del certificado: Válido") && log.contains("Resultado de la validación: VALID"));
	}

	@Test
	public void almacenInexistente() throws Exception {
		// With a store path that does not exist, the three password-driven checks fail, so each
		// prompt is followed by a failure dialog.
		String r = analizar(new File(tmp.getRoot(), "no.p12").getPath(), new File(tmp.getRoot(), "informe2.txt"), 3);
		// The checks that do not use the store must still pass.
		assertTrue(r, r.contains("Escritura en disco... Passed") && r.contains("Almacén de certificados... Failed")
				&& r.contains("Firma... Failed") && r.contains("Validación de firma... Passed")
				&& r.contains("Acceso a Internet... Passed") && r.contains("Consulta OCSP... Failed"));
		Ventanas.cerrarTodo();
	}

	/** Si contesta el proxy y no el servidor (rechazo o servidor inalcanzable), no hay acceso. */
	@Test
	public void accesoAInternetConRespuestaDelProxy() throws Exception {
		// A one-element array, so the handler lambda sees the status the test changes between
		// calls.
		int[] estado = {401};
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", e -> {
			// A length of -1 sends the response with no body.
			e.sendResponseHeaders(estado[0], -1);
			e.close();
		});
		proxy.start();
		try {
			Configuracion.guardarValores(Map.of("proxy.activo", "S", "proxy.host", "127.0.0.1", "proxy.puerto",
					"" + proxy.getAddress().getPort(), "proxy.auth", "N", "ocsp.activo", "S", "ocsp.url",
					"http://127.0.0.1:" + ocsp.getPuerto() + "/ocsp", "tsa.activo", "N"));
			ClienteDeFirma c = Ventanas.arrancar();
			// With 401 and then 500 from the proxy, the access check must fail.
			assertFalse(new TestInternetAccess(c).test());
			estado[0] = 500;
			assertFalse(new TestInternetAccess(c).test());
			// la respuesta del propio servidor a la petición vacía
			estado[0] = 400;
			assertTrue(new TestInternetAccess(c).test());
			c.dispose();
		} finally {
			// Turns the proxy off and clears the http.proxyHost system property, so later tests do
			// not go through the stopped server.
			Configuracion.guardarValores(Map.of("proxy.activo", "N"));
			System.clearProperty("http.proxyHost");
			proxy.stop(0);
		}
	}
}
