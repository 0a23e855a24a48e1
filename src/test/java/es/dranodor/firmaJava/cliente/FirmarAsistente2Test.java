package es.dranodor.firmaJava.cliente;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin;
import es.dranodor.firmaJava.cliente.plugin.IPlugin;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;
import es.dranodor.firmaJava.libreria.xades.ResultadoEnum;
import es.dranodor.firmaJava.libreria.xades.ResultadoValidacion;
import es.dranodor.firmaJava.libreria.xades.ValidarFirmaXML;
import es.dranodor.firmaJava.role.IClaimedRole;
import es.dranodor.firmaJava.role.SimpleClaimedRole;
import es.dranodor.pruebas.PkiPrueba;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;

import javax.swing.*;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** Asistente de firma desde la ventana del cliente hasta los ficheros de firma. */
public class FirmarAsistente2Test {

	static PkiPrueba pki;
	static File dir;
	/** Mensajes de los diálogos cerrados por la prueba. */
	static final List<String> mensajes = Collections.synchronizedList(new ArrayList<String>());

	/** Selector de ficheros de prueba: da lo preparado y anota lo que se le pide. */
	static class Selector implements IFileSelectorPlugin {
		File[] documentos;
		File salida;
		Target destino;
		String sugerido;
		public File getPathFile(Operation o, Target t, String n, Component p) { destino = t; sugerido = n; return salida; }
		public File[] getPathFiles(Target t, String n, Component p) { return documentos; }
	}

	@BeforeClass
	public static void preparar() throws Exception {
		if (pki != null) return;
		dir = Files.createTempDirectory("firma").toFile();
		pki = PkiPrueba.crear(dir);
		System.setProperty("almacen.password", "12345678");
		Configuracion.guardarValores(Map.of("ocsp.activo", "N", "validacion.confianza", ""));
		Set<Window> vistos = new HashSet<Window>();
		Thread t = new Thread(() -> {
			while (true) try {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						Component op = w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0 ? ((JDialog) w).getContentPane().getComponent(0) : null;
						// se cierra en la pasada siguiente, cuando ya está esperando al usuario
						if (op instanceof JOptionPane && !vistos.add(w)) {
							mensajes.add(String.valueOf(((JOptionPane) op).getMessage()));
							w.dispose();
						}
					}
				});
			} catch (Exception e) { /* sigue */ }
		});
		t.setDaemon(true);
		t.start();
	}

	static ClienteDeFirma cliente(Selector s) {
		ClienteDeFirma c = new ClienteDeFirma();
		c.listaPlugins = new ArrayList<IPlugin>();
		SignData sd = new SignData(c.configuracion);
		sd.setAlmacenTipo("PKCS12");
		sd.setAlmacenRuta(pki.usuarioP12.getPath());
		sd.setFirmaPkcs7(false);
		sd.setTipoFirmaXades(EnumFormatoFirma.XAdES_BES);
		sd.setTSA(false);
		sd.setOCSP(false);
		sd.setProxy(false);
		c.setSignData(sd);
		c.fileDialog = s;
		return c;
	}

	static File carpeta(String nombre, Selector s) throws Exception {
		File d = new File(dir, nombre);
		d.mkdirs();
		s.documentos = new File[] {new File(d, "a.txt"), new File(d, "b.txt")};
		for (File f : s.documentos) Files.writeString(f.toPath(), "Documento " + f.getName());
		return d;
	}

	/** Firmar en la ventana: paso 1 (documentos del selector), paso 2 y Siguiente. */
	static ClienteDeFirma firmar(ClienteDeFirma c) {
		c.comienzaFirma();
		c.pasoActual.siguientePaso();
		assertTrue(c.pasoActual instanceof FirmarAsistente2);
		c.pasoActual.siguientePaso();
		return c;
	}

	@Test
	public void unaFirmaXadesBesPorDocumentoConRol() throws Exception {
		Selector s = new Selector();
		File d = carpeta("bes", s);
		s.salida = d;
		ClienteDeFirma c = cliente(s);
		c.getSignData().setOneSignPerFile(true);
		c.getSignData().setLista(new ArrayList<IClaimedRole>(List.of(new SimpleClaimedRole("Creador de Copias Digitalizadas"))));
		firmar(c);
		assertEquals(IFileSelectorPlugin.Target.directorio, s.destino);
		assertNull(c.pasoActual);
		assertEquals(pki.usuario, c.cert);
		for (String n : new String[] {"a.txt.xsig", "b.txt.xsig"}) {
			File f = new File(d, n);
			assertTrue(Files.readString(f.toPath()).contains("Creador de Copias Digitalizadas"));
			List<ResultadoValidacion> r = new ValidarFirmaXML().validar(f, null);
			assertEquals(1, r.size());
			assertEquals(ResultadoEnum.VALID, r.get(0).getResultado());
			assertTrue(mensajes.toString().contains(f.getPath()));
		}
	}

	@Test
	public void unaFirmaPkcs7ParaTodos() throws Exception {
		Selector s = new Selector();
		File d = carpeta("p7", s);
		s.salida = new File(d, "todos.p7s");
		ClienteDeFirma c = cliente(s);
		c.getSignData().setFirmaPkcs7(true);
		c.getSignData().setOneSignPerFile(false);
		firmar(c);
		assertEquals(IFileSelectorPlugin.Target.firmaPkcs7, s.destino);
		assertEquals("a.txt.p7s", s.sugerido);
		CMSSignedData cms = new CMSSignedData(Files.readAllBytes(s.salida.toPath()));
		SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(pki.usuario)));
		assertEquals('P', ((byte[]) cms.getSignedContent().getContent())[0]);
	}

	@Test
	public void errorDeFirmaSeQuedaEnElPaso() throws Exception {
		Selector s = new Selector();
		File d = carpeta("error", s);
		s.salida = new File(d, "t.xsig");
		ClienteDeFirma c = cliente(s);
		ServerSocket ss = new ServerSocket(0);
		ss.close();
		c.getSignData().setTipoFirmaXades(EnumFormatoFirma.XAdES_T);
		c.getSignData().setTSA(true);
		c.getSignData().setServTsaURL("http://127.0.0.1:" + ss.getLocalPort() + "/tsa");
		firmar(c);
		assertTrue(c.pasoActual instanceof FirmarAsistente2);
		assertFalse(s.salida.exists());
		assertTrue(mensajes.toString().contains("No se pudo firmar"));
		c.pasoActual.anteriorPaso();
		assertTrue(c.pasoActual instanceof FirmarAsistente1);
	}

	@Test
	public void sinAlmacenVuelveAlMenu() throws Exception {
		Selector s = new Selector();
		carpeta("sinAlmacen", s);
		ClienteDeFirma c = cliente(s);
		c.getSignData().setAlmacenRuta(new File(dir, "no.p12").getPath());
		c.comienzaFirma();
		c.pasoActual.siguientePaso();
		assertNull(c.pasoActual);
	}
}
