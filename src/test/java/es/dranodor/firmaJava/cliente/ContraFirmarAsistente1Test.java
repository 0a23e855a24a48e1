package es.dranodor.firmaJava.cliente;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;
import es.dranodor.firmaJava.libreria.xades.FirmaXML;
import es.dranodor.firmaJava.libreria.xades.ResultadoEnum;
import es.dranodor.firmaJava.libreria.xades.ResultadoValidacion;
import es.dranodor.firmaJava.libreria.xades.ValidarFirmaXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.List;

import static es.dranodor.firmaJava.cliente.FirmarAsistente2Test.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Contrafirma desde la ventana del cliente. */
public class ContraFirmarAsistente1Test {

	@BeforeClass
	public static void preparar() throws Exception {
		FirmarAsistente2Test.preparar();
	}

	@Test
	public void contrafirmaUnaFirmaXades() throws Exception {
		Selector s = new Selector();
		File d = carpeta("contrafirma", s);
		File firma = new File(d, "doc.xsig");
		try (OutputStream out = new FileOutputStream(firma)) {
			new FirmaXML(pki.usuarioKey, new X509Certificate[] {pki.usuario, pki.ca})
				.firmar(List.of(s.documentos[0]), EnumFormatoFirma.XAdES_BES, null, null, null, out);
		}
		s.salida = new File(d, "salida.xsig");
		ClienteDeFirma c = cliente(s);
		c.comienzaContraFirma(firma);
		assertTrue(c.pasoActual instanceof ContraFirmarAsistente1);
		c.pasoActual.siguientePaso();
		assertNull(c.pasoActual);
		assertEquals(IFileSelectorPlugin.Target.firmaXades, s.destino);
		assertEquals("doc-contrafirma.xsig", s.sugerido);
		List<ResultadoValidacion> r = new ValidarFirmaXML().validar(s.salida, null);
		assertEquals(2, r.size());
		assertEquals(ResultadoEnum.VALID, r.get(0).getResultado());
		assertEquals(ResultadoEnum.VALID, r.get(1).getResultado());
		assertFalse(r.get(0).isContrafirma());
		assertTrue(r.get(1).isContrafirma());
	}
}
