/*
 * SUSTITUTO PARA PRUEBAS: sustituye al respondedor OCSP real de un prestador de servicios de
 * certificación. Solo para pruebas locales.
 */
package stubs.servidores;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** Respondedor OCSP de la CA de prueba: firma con la clave de la CA en http://127.0.0.1:PUERTO/ocsp. */
public class ServidorOCSP extends ServidorHttp {
	private final X509Certificate ca;
	private final PrivateKey caKey;
	private final Set<BigInteger> revocados;
	/** Fecha de revocación que se declara: una hora antes de crear el servidor. */
	private final Date fechaRevocacion = new Date(System.currentTimeMillis() - 3600000L);

	public ServidorOCSP(int puerto, X509Certificate ca, PrivateKey caKey, Set<BigInteger> revocados) {
		super(puerto, "/ocsp", "application/ocsp-response");
		this.ca = ca;
		this.caKey = caKey;
		this.revocados = revocados;
	}

	@Override
	protected byte[] responder(byte[] peticion) throws Exception {
		OCSPReq req = new OCSPReq(peticion);
		DigestCalculatorProvider dcp = new JcaDigestCalculatorProviderBuilder().build();
		X509CertificateHolder caH = new JcaX509CertificateHolder(ca);
		BasicOCSPRespBuilder b = new JcaBasicOCSPRespBuilder(ca.getPublicKey(), dcp.get(CertificateID.HASH_SHA1));
		for (Req r : req.getRequestList()) {
			CertificateID id = r.getCertID();
			CertificateStatus estado = new UnknownStatus();
			// Each revoked serial gets the same revocation time, an hour before the server was
			// built, and the same reason, keyCompromise, whereas a real OCSP responder reports the
			// time and reason the CA recorded for that certificate.
			if (id.matchesIssuer(caH, dcp))
				estado = revocados.contains(id.getSerialNumber())
						? new RevokedStatus(fechaRevocacion, CRLReason.keyCompromise) : CertificateStatus.GOOD;
			b.addResponse(id, estado);
		}
		Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		if (nonce != null)
			b.setResponseExtensions(new Extensions(nonce));
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, b.build(
				new JcaContentSignerBuilder("SHA256withRSA").build(caKey), new X509CertificateHolder[] { caH },
				new Date())).getEncoded();
	}
}
