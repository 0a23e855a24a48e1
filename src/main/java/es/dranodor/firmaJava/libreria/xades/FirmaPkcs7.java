/*
 * Builds one CMS signed-data structure with the content encapsulated and writes its encoding to
 * the given stream. A single document is signed as its raw bytes, while several are first packed
 * into an in-memory ZIP. The first certificate of the chain is the signer, and every certificate
 * of the chain is embedded.
 */
package es.dranodor.firmaJava.libreria.xades;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Firma CMS (PKCS#7) con contenido encapsulado.
 */
public class FirmaPkcs7 {

	/**
	 * Firma un documento (o un ZIP con todos si son varios) con SHA-256, incluyendo la cadena.
	 */
	public static void firmar(List<File> documentos, PrivateKey clave, X509Certificate[] cadena,
			OutputStream salida) throws Exception {
		byte[] contenido;
		// An empty list takes the ZIP branch and signs a ZIP with no entries.
		if (documentos.size() == 1) {
			contenido = Files.readAllBytes(documentos.get(0).toPath());
		} else {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(zip)) {
				for (File f : documentos) {
					// Entries carry only the file name, so two files with the same name in
					// different folders make putNextEntry throw a ZipException.
					z.putNextEntry(new ZipEntry(f.getName()));
					z.write(Files.readAllBytes(f.toPath()));
					z.closeEntry();
				}
			}
			contenido = zip.toByteArray();
		}
		// The JCA name "EC" must become "ECDSA" to form SHA256withECDSA, while an RSA key gives
		// SHA256withRSA.
		String alg = "EC".equals(clave.getAlgorithm()) ? "ECDSA" : clave.getAlgorithm();
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256with" + alg).build(clave), cadena[0]));
		g.addCertificates(new JcaCertStore(Arrays.asList(cadena)));
		// Passing true encapsulates the content, so the output contains the document itself.
		salida.write(g.generate(new CMSProcessableByteArray(contenido), true).getEncoded());
	}
}
