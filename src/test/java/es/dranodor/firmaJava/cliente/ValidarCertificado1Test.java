package es.dranodor.firmaJava.cliente;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.pruebas.PkiPrueba;
import stubs.servidores.ServidorOCSP;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ValidarCertificado1Test {

	static PkiPrueba pki;
	static ServidorOCSP ocsp;
	static String url;

	@BeforeClass
	public static void preparar() throws Exception {
		pki = PkiPrueba.crear(new File("target/pki-valida"));
		ocsp = new ServidorOCSP(0, pki.ca, pki.caKey, Collections.singleton(pki.revocado.getSerialNumber()));
		ocsp.start();
		url = "http://127.0.0.1:" + ocsp.getPuerto() + "/ocsp";
	}

	@AfterClass
	public static void parar() {
		ocsp.stop();
	}

	/** Escribe la configuración del usuario (ocsp activo) con la URL y la confianza dadas. */
	static void configurar(String urlOcsp, String confianza) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("ocsp.activo", "S");
		m.put("ocsp.url", urlOcsp);
		m.put("validacion.confianza", confianza);
		m.put("almacen.ruta", pki.usuarioP12.getAbsolutePath());
		Configuracion.guardarValores(m);
	}

	/** Arranca el programa con el argumento y espera a que sus ventanas muestren el texto. */
	static String arrancar(File arg, String esperado) throws Exception {
		cerrar();
		new Thread(() -> ClienteDeFirma.main(arg == null ? new String[0] : new String[] {arg.getPath()})).start();
		return esperar(esperado);
	}

	static String esperar(String esperado) throws Exception {
		String t = "";
		for (int i = 0; i < 300 && !t.contains(esperado); i++) {
			Thread.sleep(100);
			StringBuilder sb = new StringBuilder();
			EventQueue.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing())
						textos(w, sb);
			});
			t = sb.toString();
		}
		return t;
	}

	static void textos(Component c, StringBuilder sb) {
		if (!c.isShowing())
			return;
		if (c instanceof JLabel)
			sb.append(((JLabel) c).getText()).append('\n');
		if (c instanceof JTextComponent)
			sb.append(((JTextComponent) c).getText()).append('\n');
		if (c instanceof AbstractButton)
			sb.append(((AbstractButton) c).getText()).append('\n');
		if (c instanceof JList)
			for (int i = 0; i < ((JList<?>) c).getModel().getSize(); i++)
				sb.append(((JList<?>) c).getModel().getElementAt(i)).append('\n');
		if (c instanceof javax.swing.JTree) {
			javax.swing.JTree t = (javax.swing.JTree) c;
			for (int i = 0; i < t.getRowCount(); i++)
				sb.append(t.getPathForRow(i).getLastPathComponent()).append('\n');
		}
		if (c instanceof Container)
			for (Component h : ((Container) c).getComponents())
				textos(h, sb);
	}

	/** Busca el componente visible de la clase dada en las ventanas abiertas. */
	static <T> T buscar(Class<T> clase) {
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				T r = buscar(w, clase);
				if (r != null)
					return r;
			}
		return null;
	}

	static <T> T buscar(Component c, Class<T> clase) {
		if (clase.isInstance(c))
			return clase.cast(c);
		if (c instanceof Container)
			for (Component h : ((Container) c).getComponents()) {
				T r = buscar(h, clase);
				if (r != null)
					return r;
			}
		return null;
	}

	static void cerrar() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test
	public void validaCertificadosDesdeFichero() throws Exception {
		configurar(url, pki.caCer.getAbsolutePath());
		String t = arrancar(pki.usuarioCer, "Estado: Válido");
		cerrar();
		assertTrue(t, t.contains("Estado: Válido") && t.contains("CN=Usuario Prueba"));
		t = arrancar(pki.revocadoCer, "Estado: Revocado (");
		cerrar();
		assertTrue(t, t.contains("Estado: Revocado ("));
	}

	@Test
	public void erroresSeMuestranEnElPanel() throws Exception {
		configurar(url, "");
		String t = arrancar(pki.usuarioCer, "emisor no encontrado");
		cerrar();
		assertTrue(t, t.contains("emisor no encontrado"));
		int puerto;
		try (ServerSocket s = new ServerSocket(0)) {
			puerto = s.getLocalPort();
		}
		configurar("http://127.0.0.1:" + puerto + "/ocsp", pki.caCer.getAbsolutePath());
		t = arrancar(pki.usuarioCer, "Error en la consulta OCSP");
		cerrar();
		assertTrue(t, t.contains("Error en la consulta OCSP"));
	}

	@Test
	public void validaCertificadoDelAlmacen() throws Exception {
		configurar(url, "");
		System.clearProperty("almacen.password");
		arrancar(null, "Validar firma");
		ClienteDeFirma cliente = buscar(ClienteDeFirma.class);
		new Thread(() -> cliente.comienzaValidarCertificado(null)).start();
		// cancelar la contraseña vuelve al panel principal
		responder(JOptionPane.CANCEL_OPTION);
		Thread.sleep(500);
		assertNull(cliente.pasoActual);
		new Thread(() -> cliente.comienzaValidarCertificado(null)).start();
		responder(JOptionPane.OK_OPTION);
		esperar("Usuario Prueba");
		cliente.pasoActual.siguientePaso();
		String t = esperar("Estado: Válido");
		cerrar();
		assertTrue(t, t.contains("Estado: Válido"));
	}

	/** Teclea la contraseña del almacén en el diálogo y responde con la opción dada. */
	static void responder(int opcion) throws Exception {
		esperar("Contraseña");
		EventQueue.invokeAndWait(() -> {
			buscar(JPasswordField.class).setText("12345678");
			buscar(JOptionPane.class).setValue(opcion);
		});
	}
}
