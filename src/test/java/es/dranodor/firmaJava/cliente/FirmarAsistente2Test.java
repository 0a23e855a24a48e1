/*
 * GUI tests of the signing wizard. abrir stores the configuration, creates two text documents when
 * the Selector has none, and presses Firmar and then Siguiente. firmar adds the password and
 * certificate step before the final Firmar. Cases cover one XAdES-BES signature per document with
 * a role, one PKCS#7 signature over all documents, and images either joined into a PDF or left as
 * they are. Others cover warnings and errors that stop the wizard or send it back. Settings pass
 * through Configuracion and the user's UCCD.properties, which is deleted after the class.
 */
package es.dranodor.firmaJava.cliente;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin.Target;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.libreria.xades.ResultadoEnum;
import es.dranodor.firmaJava.libreria.xades.ValidarFirmaXML;
import es.dranodor.pruebas.Ficheros;
import es.dranodor.pruebas.PkiPrueba;
import es.dranodor.pruebas.Selector;
import es.dranodor.pruebas.Ventanas;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Firmar desde la ventana del programa: documentos, certificado y ficheros de firma. */
public class FirmarAsistente2Test {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static PkiPrueba pki;

	@BeforeClass
	public static void preparar() throws Exception {
		pki = PkiPrueba.crear(tmp.newFolder("pki"));
	}

	@AfterClass
	public static void limpiar() {
		new File(Configuracion.getDirectorioUsuario(), "UCCD.properties").delete();
	}

	/** Configura el almacén de prueba y lo indicado, pulsa Firmar con dos documentos y Siguiente. */
	static ClienteDeFirma abrir(Selector s, String... claveValor) throws Exception {
		// Defaults are copied into a mutable map so that the extra pairs can override them.
		Map<String, String> conf = new HashMap<String, String>(Map.of("almacen.tipo", "PKCS12", "almacen.ruta",
				pki.usuarioP12.getPath(), "ocsp.activo", "N", "tsa.activo", "N", "validacion.confianza", ""));
		// claveValor holds key and value in turns, so its length must be even.
		for (int i = 0; i < claveValor.length; i += 2) {
			conf.put(claveValor[i], claveValor[i + 1]);
		}
		Configuracion.guardarValores(conf);
		// Documents are created only when the Selector has none, so a second abrir with the same
		// Selector reuses them, as imagenesSinUnir does.
		if (s.documentos == null) {
			File d = tmp.newFolder();
			s.documentos = new File[] {new File(d, "a.txt"), new File(d, "b.txt")};
			for (File f : s.documentos) {
				Files.writeString(f.toPath(), "Documento " + f.getName());
			}
		}
		ClienteDeFirma c = Ventanas.arrancar();
		c.fileDialog = s;
		Ventanas.pulsar(c.getContentPane(), "Firmar");
		// Medir los documentos al agregarlos no los deja abiertos
		EventQueue.invokeAndWait(() -> {});
		for (File f : s.documentos) {
			assertFalse(f.getName(), Ficheros.abierto(f));
		}
		Ventanas.pulsar(c.getContentPane(), "Siguiente >");
		return c;
	}

	/**
	 * Enters the password, waits for the test user's certificate, then presses Firmar. The result
	 * dialog is left to the caller.
	 */
	static ClienteDeFirma firmar(Selector s, String... claveValor) throws Exception {
		ClienteDeFirma c = abrir(s, claveValor);
		Ventanas.contrasena("12345678");
		Ventanas.esperar("Usuario Prueba (CA Prueba)");
		Ventanas.pulsar(c.getContentPane(), "Firmar");
		return c;
	}

	@Test
	public void unaFirmaXadesBesPorDocumentoConRol() throws Exception {
		// The stored role must end up in each signature.
		Files.writeString(new File(Configuracion.getDirectorioUsuario(), "UCCD.properties").toPath(),
				"SignerRoles = Creador de Copias Digitalizadas\n");
		Selector s = new Selector(tmp.newFolder("bes"));
		// Keeps the directory the selector will hand out, without taking it, to find the
		// signatures afterwards.
		File dir = s.ficheros.peek();
		ClienteDeFirma c = firmar(s, "firma.formato", "XAdES_BES", "firma.unaPorFichero", "S");
		Ventanas.cerrar(Ventanas.dialogo("Se han guardado las firmas"), "OK");
		// With one signature per file, the target chosen is a directory holding each document's
		// name plus .xsig.
		assertEquals(Target.directorio, s.destino);
		assertEquals(pki.usuario, c.cert);
		for (String n : new String[] {"a.txt.xsig", "b.txt.xsig"}) {
			File f = new File(dir, n);
			assertTrue(Files.readString(f.toPath()).contains("Creador de Copias Digitalizadas"));
			assertEquals(ResultadoEnum.VALID, new ValidarFirmaXML().validar(f, null).get(0).getResultado());
		}
		c.dispose();
	}

	@Test
	public void unaFirmaPkcs7ParaTodos() throws Exception {
		File p7s = new File(tmp.getRoot(), "todos.p7s");
		Selector s = new Selector(p7s);
		ClienteDeFirma c = firmar(s, "firma.formato", "PKCS7", "firma.unaPorFichero", "N");
		Ventanas.cerrar(Ventanas.dialogo("todos.p7s"), "OK");
		assertEquals(Target.firmaPkcs7, s.destino);
		CMSSignedData cms = new CMSSignedData(Files.readAllBytes(p7s.toPath()));
		// Verifies the first signer with the test user's certificate.
		assertTrue(cms.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(pki.usuario)));
		// Varios documentos en una firma: el contenido es un ZIP
		assertEquals('P', ((byte[]) cms.getSignedContent().getContent())[0]);
		c.dispose();
	}

	@Test
	public void imagenesUnidasEnUnPdfA5() throws Exception {
		File d = tmp.newFolder("imagenes");
		Selector s = new Selector(new File(d, "imagenes.xsig"));
		s.documentos = new File[] {new File(d, "ancha.png"), new File(d, "alta.jpg")};
		// A 400x200 image and a 200x400 one, so one page comes out landscape and the other
		// portrait.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", s.documentos[0]);
		ImageIO.write(new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB), "jpg", s.documentos[1]);
		// A 148.0 x 210.0 mm page, the A5 size.
		ClienteDeFirma c = abrir(s, "firma.formato", "XAdES_BES", "firma.unaPorFichero", "N", "img2pdf.conf.width", "148.0",
				"img2pdf.conf.height", "210.0", "img2pdf.conf.auto", "S");
		Ventanas.cerrar(Ventanas.dialogo("Todos los documentos son imágenes"), "OK");
		Ventanas.contrasena("12345678");
		Ventanas.esperar("Usuario Prueba (CA Prueba)");
		Ventanas.pulsar(c.getContentPane(), "Firmar");
		Ventanas.cerrar(Ventanas.dialogo("imagenes.xsig"), "OK");
		// The PDF sits base64-encoded in the element whose Nombre attribute names a
		// DocumentoImagenes...pdf file.
		Matcher m = Pattern.compile("Nombre=\"DocumentoImagenes[^\"]*[.]pdf\">([^<]*)<")
				.matcher(Files.readString(new File(d, "imagenes.xsig").toPath()));
		assertTrue(m.find());
		// The MIME decoder accepts line breaks inside the base64 text.
		try (PDDocument pdf = PDDocument.load(Base64.getMimeDecoder().decode(m.group(1)))) {
			assertEquals(2, pdf.getNumberOfPages());
			// 210 mm x 72/25.4 gives about 595 points for the wide page, and 148 mm gives about
			// 420 for the tall one, each checked within 1 point.
			assertEquals(595, pdf.getPage(0).getMediaBox().getWidth(), 1);
			assertEquals(420, pdf.getPage(1).getMediaBox().getWidth(), 1);
		}
		c.dispose();
	}

	/** Una imagen que no se lee, o la pregunta cerrada sin contestar: se firman las imágenes sin unir. */
	@Test
	public void imagenesSinUnir() throws Exception {
		File d = tmp.newFolder("sinunir");
		Selector s = new Selector();
		s.documentos = new File[] {new File(d, "ancha.png"), new File(d, "falsa.png")};
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", s.documentos[0]);
		// A file with a .png name that is not an image stops the joining, so both files go to
		// signing without the question.
		Files.writeString(s.documentos[1].toPath(), "no es una imagen");
		ClienteDeFirma c = abrir(s, "firma.formato", "XAdES_BES", "firma.unaPorFichero", "N");
		Ventanas.contrasena("12345678");
		Ventanas.esperar("Documentos a firmar: 2");
		c.dispose();

		// Second run: both files now read as images, so the question appears and is closed without
		// an answer.
		ImageIO.write(new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB), "png", s.documentos[1]);
		c = abrir(s, "firma.formato", "XAdES_BES", "firma.unaPorFichero", "N");
		JDialog pregunta = Ventanas.dialogo("Todos los documentos son imágenes");
		// Sends a window-closing event on the event thread, as closing the window from its title
		// bar would.
		EventQueue.invokeLater(() -> pregunta.dispatchEvent(new WindowEvent(pregunta, WindowEvent.WINDOW_CLOSING)));
		Ventanas.contrasena("12345678");
		// Still two documents, so closing the question without an answer keeps the images apart.
		Ventanas.esperar("Documentos a firmar: 2");
		c.dispose();
	}

	@Test
	public void avisosYErroresDeLaFirma() throws Exception {
		// XAdES-T sin servicio de sellado de tiempo: aviso y no se empieza
		Configuracion.guardarValores(Map.of("firma.formato", "XAdES_T", "tsa.activo", "N"));
		ClienteDeFirma c = Ventanas.arrancar();
		Ventanas.pulsar(c.getContentPane(), "Firmar");
		Ventanas.cerrar(Ventanas.dialogo("sellado de tiempo"), "OK");
		assertNull(c.pasoActual);
		c.dispose();

		Selector s = new Selector();
		// With an empty document list the wizard warns and stays on the first step.
		s.documentos = new File[0];
		c = abrir(s, "firma.formato", "XAdES_BES");
		Ventanas.cerrar(Ventanas.dialogo(I18n.getResource("cliente.firasist1.text11")), "OK");
		assertTrue(c.pasoActual instanceof FirmarAsistente1);
		c.dispose();

		// Contraseña mala: se avisa y se vuelve a pedir; cancelar vuelve al menú
		c = abrir(new Selector());
		Ventanas.contrasena("mala");
		Ventanas.cerrar(Ventanas.dialogo("Compruebe la contraseña"), "OK");
		Ventanas.cerrar(Ventanas.dialogo("Contraseña de usuario.p12"), "Cancel");
		Thread.sleep(300);
		assertNull(c.pasoActual);
		c.dispose();

		int puerto;
		// Takes a free port and then closes it, so nothing listens at the TSA URL.
		try (ServerSocket ss = new ServerSocket(0)) {
			puerto = ss.getLocalPort();
		}
		File salida = new File(tmp.getRoot(), "t.xsig");
		c = firmar(new Selector(salida), "firma.formato", "XAdES_T", "firma.unaPorFichero", "N", "tsa.activo", "S",
				"tsa.url", "http://127.0.0.1:" + puerto + "/tsa");
		Ventanas.cerrar(Ventanas.dialogo("No se pudo firmar"), "OK");
		// The failure leaves the wizard on the signing step, and no output file is written.
		assertTrue(c.pasoActual instanceof FirmarAsistente2);
		assertFalse(salida.exists());
		c.dispose();
	}
}
