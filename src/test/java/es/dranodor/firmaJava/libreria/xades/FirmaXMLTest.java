/*
 * Exercises XAdES signing and validation without the GUI. A generated PKI, a stub OCSP server that
 * reports the revoked user, and a stub TSA are started once per class. Two documents are signed
 * together at various levels and read back through ValidarFirmaXML, either with v, which trusts
 * the CA and queries the stub, or with no validators. Tampering, levels BES to XL,
 * counter-signatures, PKCS7 and a wrong trust list are covered.
 */
package es.dranodor.firmaJava.libreria.xades;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import es.dranodor.firmaJava.ocsp.EstadoCertificado;
import es.dranodor.firmaJava.role.IClaimedRole;
import es.dranodor.firmaJava.role.SimpleClaimedRole;
import es.dranodor.pruebas.PkiPrueba;
import stubs.servidores.ServidorOCSP;
import stubs.servidores.ServidorTSA;

public class FirmaXMLTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static PkiPrueba pki;
	static ServidorOCSP ocsp;
	static ServidorTSA tsa;
	static String urlTsa;
	static ExtraValidators v;
	static List<File> docs;

	@BeforeClass
	public static void arrancar() throws Exception {
		pki = PkiPrueba.crear(tmp.newFolder("pki"));
		ocsp = new ServidorOCSP(0, pki.ca, pki.caKey, Set.of(pki.revocado.getSerialNumber()));
		// The TSA stub signs with the TSA key, whose certificate carries the time-stamping usage,
		// and it is also given the CA certificate.
		tsa = new ServidorTSA(0, pki.tsa, pki.tsaKey, pki.ca);
		ocsp.start();
		tsa.start();
		urlTsa = "http://127.0.0.1:" + tsa.getPuerto() + "/tsa";
		v = new ExtraValidators(List.of(pki.ca), "http://127.0.0.1:" + ocsp.getPuerto() + "/ocsp");
		// Both documents live in the temporary root and are signed together in every firmar call.
		docs = List.of(fichero("a.txt", "Hola mundo"), fichero("b.bin", "Otro documento"));
	}

	@AfterClass
	public static void parar() {
		ocsp.stop();
		tsa.stop();
	}

	static File fichero(String nombre, String texto) throws Exception {
		File f = new File(tmp.getRoot(), nombre);
		Files.writeString(f.toPath(), texto);
		return f;
	}

	static File firmar(EnumFormatoFirma formato, ExtraValidators ev) throws Exception {
		File f = tmp.newFile();
		try (OutputStream os = new FileOutputStream(f)) {
			// Every signature claims the Director role and gets a stamp from the stub TSA. The XL
			// test passes v here so the signature can embed OCSP data.
			new FirmaXML(pki.usuarioKey, new X509Certificate[] { pki.usuario, pki.ca }).firmar(docs, formato,
					List.<IClaimedRole>of(new SimpleClaimedRole("Director")), urlTsa, ev, os);
		}
		return f;
	}

	static ResultadoValidacion unico(File f, ExtraValidators ev) throws Exception {
		List<ResultadoValidacion> r = new ValidarFirmaXML().validar(f, ev);
		// Apart from the counter-signature case, each file here yields exactly one result.
		assertEquals(1, r.size());
		return r.get(0);
	}

	@Test
	public void besValidaYManipulada() throws Exception {
		File f = firmar(EnumFormatoFirma.XAdES_BES, null);
		String xml = Files.readString(f.toPath());
		assertTrue(xml.contains("Nombre=\"a.txt\"") && xml.contains("Director"));
		ResultadoValidacion r = unico(f, null);
		assertEquals(ResultadoEnum.VALID, r.getResultado());
		assertEquals(EnumFormatoFirma.XAdES_BES, r.getNivelValido());
		assertEquals(pki.usuario, r.getFirmante());
		assertNotNull(r.getFechaFirma());
		// No OCSP status is looked up when no validators are given.
		assertNull(r.getCertStatus());
		// "Hola mundo" en base64 empieza por SG9s
		Files.writeString(f.toPath(), xml.replace(">SG9s", ">SG9t"));
		r = unico(f, null);
		assertEquals(ResultadoEnum.INVALID, r.getResultado());
		assertTrue(r.getLog(), r.getLog().contains("modificado"));
	}

	@Test
	public void niveles() throws Exception {
		// A T signature validated with v is reported at level T.
		assertEquals(EnumFormatoFirma.XAdES_T, unico(firmar(EnumFormatoFirma.XAdES_T, null), v).getNivelValido());
		File xl = firmar(EnumFormatoFirma.XAdES_XL, v);
		assertTrue(Files.readString(xl.toPath()).contains("EncapsulatedOCSPValue"));
		ResultadoValidacion r = unico(xl, v);
		assertEquals(r.getLog(), ResultadoEnum.VALID, r.getResultado());
		assertEquals(EnumFormatoFirma.XAdES_XL, r.getNivelValido());
		assertEquals(EstadoCertificado.VALIDO, r.getCertStatus().getStatus());
		// The XL signature is still valid without validators, relying only on what it embeds.
		assertEquals(ResultadoEnum.VALID, unico(xl, null).getResultado());
	}

	/** Sin OCSP en la validación, cuenta el estado de la respuesta OCSP que lleva la firma XL. */
	@Test
	public void xlConRevocadoSinOcsp() throws Exception {
		File f = tmp.newFile();
		try (OutputStream os = new FileOutputStream(f)) {
			new FirmaXML(pki.revocadoKey, new X509Certificate[] { pki.revocado, pki.ca }).firmar(docs,
					EnumFormatoFirma.XAdES_XL, List.of(), urlTsa, v, os);
		}
		ResultadoValidacion r = unico(f, null);
		assertEquals(ResultadoEnum.INVALID, r.getResultado());
		assertEquals("El certificado firmante está revocado", r.getLog());
		assertEquals(pki.revocado, r.getFirmante());
	}

	@Test
	public void contrafirma() throws Exception {
		File f = firmar(EnumFormatoFirma.XAdES_BES, null), cf = tmp.newFile();
		try (OutputStream os = new FileOutputStream(cf)) {
			// The revoked user counter-signs at level X. Read back without validators, both
			// results are valid, with the counter-signature second.
			new FirmaXML(pki.revocadoKey, new X509Certificate[] { pki.revocado, pki.ca }).contraFirmar(f,
					EnumFormatoFirma.XAdES_X, List.of(), urlTsa, v, os);
		}
		List<ResultadoValidacion> r = new ValidarFirmaXML().validar(cf, null);
		assertEquals(2, r.size());
		assertEquals(ResultadoEnum.VALID, r.get(0).getResultado());
		assertFalse(r.get(0).isContrafirma());
		assertEquals(r.get(1).getLog(), ResultadoEnum.VALID, r.get(1).getResultado());
		assertTrue(r.get(1).isContrafirma());
		assertEquals(EnumFormatoFirma.XAdES_X, r.get(1).getNivelValido());
		assertEquals(pki.revocado, r.get(1).getFirmante());
	}

	@Test
	public void pkcs7ConRevocado() throws Exception {
		File f = tmp.newFile();
		try (OutputStream os = new FileOutputStream(f)) {
			FirmaPkcs7.firmar(docs, pki.revocadoKey, new X509Certificate[] { pki.revocado, pki.ca }, os);
		}
		ResultadoValidacion r = unico(f, null);
		assertEquals(ResultadoEnum.VALID, r.getResultado());
		// A PKCS7 signature reports no XAdES level, and the revocation only shows up when v
		// queries OCSP.
		assertNull(r.getNivelValido());
		r = unico(f, v);
		assertEquals(ResultadoEnum.INVALID, r.getResultado());
		assertEquals(EstadoCertificado.REVOCADO, r.getCertStatus().getStatus());
	}

	@Test
	public void confianzaDistinta() throws Exception {
		// The trust list holds only the TSA certificate, which did not issue the signer, so
		// validation fails with a trust message in the log.
		ResultadoValidacion r = unico(firmar(EnumFormatoFirma.XAdES_BES, null), new ExtraValidators(List.of(pki.tsa), null));
		assertEquals(ResultadoEnum.INVALID, r.getResultado());
		assertTrue(r.getLog(), r.getLog().contains("confianza"));
	}

	@Test(expected = Exception.class)
	public void noEsFirma() throws Exception {
		// A plain text document is not a signature, so validar throws.
		new ValidarFirmaXML().validar(docs.get(0), null);
	}
}
