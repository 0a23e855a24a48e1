/*
 * Tests counter-signing from the main window. A XAdES-BES signature of a small text file is made
 * once for the class with the test PKI. The GUI then counter-signs it, and the output is
 * validated. A tampered or missing input must be refused with a warning, leaving the wizard with
 * no current step and no waiting layer.
 */
package es.dranodor.firmaJava.cliente;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;
import es.dranodor.firmaJava.libreria.xades.FirmaXML;
import es.dranodor.firmaJava.libreria.xades.ResultadoEnum;
import es.dranodor.firmaJava.libreria.xades.ResultadoValidacion;
import es.dranodor.firmaJava.libreria.xades.ValidarFirmaXML;
import es.dranodor.pruebas.PkiPrueba;
import es.dranodor.pruebas.Selector;
import es.dranodor.pruebas.Ventanas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.swing.JLayeredPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Contrafirmar desde la ventana del programa. */
public class ContraFirmarAsistente1Test {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static PkiPrueba pki;
	static File firma;

	@BeforeClass
	public static void preparar() throws Exception {
		pki = PkiPrueba.crear(tmp.newFolder("pki"));
		// The test user's PKCS12 store is used with OCSP, TSA and the trust list off, so signing
		// and validation need no services.
		Configuracion.guardarValores(Map.of("almacen.tipo", "PKCS12", "almacen.ruta", pki.usuarioP12.getPath(), "ocsp.activo",
				"N", "tsa.activo", "N", "validacion.confianza", "", "firma.formato", "XAdES_BES"));
		File doc = tmp.newFile("doc.txt");
		Files.writeString(doc.toPath(), "hola mundo");
		firma = new File(tmp.getRoot(), "doc.xsig");
		try (OutputStream out = new FileOutputStream(firma)) {
			// The signature is made with the library directly, with the user certificate followed
			// by the CA as its chain.
			new FirmaXML(pki.usuarioKey, new X509Certificate[] {pki.usuario, pki.ca}).firmar(List.of(doc),
					EnumFormatoFirma.XAdES_BES, null, null, null, out);
		}
	}

	@Test
	public void contrafirmaUnaFirmaXades() throws Exception {
		File salida = new File(tmp.getRoot(), "salida.xsig");
		// The selector hands out the signature to open first and then the output file.
		Selector s = new Selector(firma, salida);
		ClienteDeFirma c = Ventanas.arrancar();
		c.fileDialog = s;
		Ventanas.pulsar(c.getContentPane(), "Contrafirmar");
		Ventanas.contrasena("12345678");
		Ventanas.esperar("Usuario Prueba (CA Prueba)");
		// The second press, once the certificate is loaded, performs the counter-signature.
		Ventanas.pulsar(c.getContentPane(), "Contrafirmar");
		Ventanas.cerrar(Ventanas.dialogo("Se ha guardado la contrafirma"), "OK");
		// The suggested output name is the input's base name with -contrafirma added.
		assertEquals("doc-contrafirma.xsig", s.sugerido);
		List<ResultadoValidacion> r = new ValidarFirmaXML().validar(salida, null);
		// Two results: the original signature first, and second the counter-signature by the test
		// user.
		assertEquals(2, r.size());
		assertEquals(ResultadoEnum.VALID, r.get(1).getResultado());
		assertTrue(r.get(1).isContrafirma());
		assertEquals(pki.usuario, r.get(1).getFirmante());
		c.dispose();
	}

	@Test
	public void firmaManipuladaOInexistenteNoSeContrafirma() throws Exception {
		File mala = new File(tmp.getRoot(), "mala.xsig");
		// Changes one encoded fragment in the signature text so that it no longer validates.
		Files.writeString(mala.toPath(), Files.readString(firma.toPath()).replace("aG9sYSBtdW5kbw==", "aG9sYSBtdW5kWA=="));
		ClienteDeFirma c = Ventanas.arrancar();
		c.fileDialog = new Selector(mala, new File(tmp.getRoot(), "no-existe.xsig"));
		Ventanas.pulsar(c.getContentPane(), "Contrafirmar");
		Ventanas.cerrar(Ventanas.dialogo("no se puede contrafirmar"), "OK");
		// Un fichero que ya no está: se avisa y se vuelve a pedir (el selector ya no da ninguno)
		Ventanas.pulsar(c.getContentPane(), "Contrafirmar");
		Ventanas.cerrar(Ventanas.dialogo("no existe"), "OK");
		Thread.sleep(300);
		// No current step: the wizard was left after the warning.
		assertNull(c.pasoActual);
		// la capa de espera no queda sobre la ventana
		assertEquals(0, c.getLayeredPane().getComponentCountInLayer(JLayeredPane.DRAG_LAYER));
		c.dispose();
	}
}
