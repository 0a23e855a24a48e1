/*
 * SUSTITUTO PARA PRUEBAS: sustituye a la autoridad de sellado de tiempo (TSA, RFC 3161) real de un
 * prestador de servicios de certificación. Solo para pruebas locales.
 */
package stubs.servidores;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/** TSA de prueba (SHA-256, política 1.2.3.4.1) en http://127.0.0.1:PUERTO/tsa. */
public class ServidorTSA extends ServidorHttp {
	private final TimeStampResponseGenerator generador;
	private final AtomicLong serie = new AtomicLong();

	public ServidorTSA(int puerto, X509Certificate tsaCert, PrivateKey tsaKey, X509Certificate ca) {
		super(puerto, "/tsa", "application/timestamp-reply");
		try {
			// The policy OID 1.2.3.4.1 is fixed here, whereas a real TSA issues tokens under its
			// own assigned policy.
			TimeStampTokenGenerator g = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKey, tsaCert),
					new JcaDigestCalculatorProviderBuilder().build()
							.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
					new ASN1ObjectIdentifier("1.2.3.4.1"));
			g.addCertificates(new JcaCertStore(Arrays.asList(tsaCert, ca)));
			generador = new TimeStampResponseGenerator(g, TSPAlgorithms.ALLOWED);
		} catch (Exception e) {
			throw new IllegalArgumentException("Certificado o clave de TSA no válidos", e);
		}
	}

	@Override
	protected byte[] responder(byte[] peticion) throws Exception {
		return generador.generate(new TimeStampRequest(peticion), BigInteger.valueOf(serie.incrementAndGet()),
				new Date()).getEncoded();
	}
}
