package es.dranodor.analizer;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.SignData;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.pruebas.PkiPrueba;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.servidores.ServidorOCSP;
import stubs.servidores.ServidorTSA;

/** Necesita pantalla: xvfb-run. */
public class AnalizerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static PkiPrueba pki;
	static ServidorOCSP ocsp;
	static ServidorTSA tsa;

	@BeforeClass
	public static void arrancar() throws Exception {
		pki = PkiPrueba.crear(tmp.newFolder("pki"));
		ocsp = new ServidorOCSP(0, pki.ca, pki.caKey, Collections.singleton(pki.revocado.getSerialNumber()));
		tsa = new ServidorTSA(0, pki.tsa, pki.tsaKey, pki.ca);
		ocsp.start();
		tsa.start();
		System.setProperty("almacen.password", "12345678");
	}

	@AfterClass
	public static void parar() {
		ocsp.stop();
		tsa.stop();
		System.clearProperty("almacen.password");
	}

	private boolean[] analizar(String almacen) throws Exception {
		Map<String, String> v = new HashMap<String, String>();
		v.put("almacen.tipo", "PKCS12");
		v.put("almacen.ruta", almacen);
		v.put("ocsp.activo", "S");
		v.put("ocsp.url", "http://127.0.0.1:" + ocsp.getPuerto() + "/ocsp");
		v.put("tsa.activo", "S");
		v.put("tsa.url", "http://127.0.0.1:" + tsa.getPuerto() + "/tsa");
		Configuracion.guardarValores(v);
		Configuracion conf = new Configuracion();
		conf.cargarConfiguracion();
		ClienteDeFirma c = new ClienteDeFirma();
		c.setSignData(new SignData(conf));
		ITester[] t = {new TestWriter(), new TestKeyStore(c), new TestSign(c), new TestValidation(),
				new TestInternetAccess(c), new TestOCSP(c), new TestJDic(new File(tmp.getRoot(), "informe.txt").getPath())};
		boolean[] r = new boolean[t.length];
		for (int i = 0; i < t.length; i++)
			r[i] = t[i].test();
		c.dispose();
		return r;
	}

	@Test
	public void todoCorrecto() throws Exception {
		boolean[] r = analizar(pki.usuarioP12.getPath());
		for (int i = 0; i < r.length; i++)
			assertTrue("tester " + i, r[i]);
	}

	@Test
	public void almacenInexistente() throws Exception {
		boolean[] r = analizar(new File(tmp.getRoot(), "no.p12").getPath());
		assertTrue(r[0]);
		assertFalse(r[1]);
		assertFalse(r[2]);
		assertTrue(r[3]);
		assertTrue(r[4]);
		assertFalse(r[5]);
	}
}
