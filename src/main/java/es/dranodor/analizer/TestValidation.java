/*
 * Checks signature validation without the user's keystore. test makes a 2048-bit RSA key and a
 * self-signed certificate, signs a sample document with TestSign.firmarPrueba, writes the
 * signature to a temporary file and validates that file with ValidarFirmaXML. The temporary file
 * is deleted in finally on every path.
 */
package es.dranodor.analizer;

import es.dranodor.firmaJava.libreria.xades.ResultadoEnum;
import es.dranodor.firmaJava.libreria.xades.ResultadoValidacion;
import es.dranodor.firmaJava.libreria.xades.ValidarFirmaXML;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Firma un documento con una clave autofirmada de usar y tirar y valida la firma obtenida. */
public class TestValidation implements ITester {

	static Log logger = LogFactory.getLog(TestValidation.class);

	public String getTestName() {
		return "Validación de firma";
	}

	public boolean test() throws AnalizerException {
		File firma = null;
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			X500Name dn = new X500Name("CN=Prueba de análisis");
			// The current time in milliseconds is both the serial number and the base of the
			// validity period. The period runs from 60000 ms before to 3600000 ms after, so the
			// certificate is already valid at signing and stays valid for an hour.
			long ahora = System.currentTimeMillis();
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
					BigInteger.valueOf(ahora), new Date(ahora - 60000), new Date(ahora + 3600000), dn, kp.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
			firma = File.createTempFile("analizer", ".xsig");
			Files.write(firma.toPath(), TestSign.firmarPrueba(kp.getPrivate(), new X509Certificate[] {cert}));
			List<ResultadoValidacion> res = new ValidarFirmaXML().validar(firma, null);
			// An empty result list fails, so validating nothing never passes. After that, every
			// result must be VALID for ok to stay true.
			boolean ok = !res.isEmpty();
			for (ResultadoValidacion r : res) {
				logger.info("Resultado de la validación: " + r.getResultado() + " " + (r.getLog() == null ? "" : r.getLog()));
				ok &= r.getResultado() == ResultadoEnum.VALID;
			}
			if (!ok)
				logger.error("La firma de prueba no es válida");
			return ok;
		} catch (Exception e) {
			logger.error("Error al firmar o validar: " + e.getMessage(), e);
			return false;
		} finally {
			if (firma != null)
				firma.delete();
		}
	}
}
