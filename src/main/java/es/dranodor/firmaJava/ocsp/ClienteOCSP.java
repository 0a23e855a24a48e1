/*
 * Queries an OCSP responder over HTTP POST for one certificate and turns the answer into a
 * RespuestaOCSP. It also finds a certificate's issuer in a list of candidates. consultar builds a
 * request with a random nonce, sends it, and then checks in turn the HTTP code, the OCSP status,
 * the response signature (firmaValida), the nonce and the entry matching the request's
 * CertificateID. Any failed check throws an exception with a localised message. buscarEmisor is
 * also used by the XAdES validator to build chains.
 */
package es.dranodor.firmaJava.ocsp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Cliente OCSP (RFC 6960) sobre HTTP.
 */
public class ClienteOCSP {

	static Log logger = LogFactory.getLog(ClienteOCSP.class);

	/**
	 * Consulta el estado de un certificado.
	 * @param cert certificado consultado
	 * @param emisor certificado del emisor de cert
	 * @param url dirección del servidor OCSP
	 */
	public RespuestaOCSP consultar(X509Certificate cert, X509Certificate emisor, String url) throws Exception {
		// The ID hashes the issuer's name and key with SHA-1 and carries cert's serial number. The
		// same object is later compared with each SingleResp to find the answer.
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new JcaX509CertificateHolder(emisor), cert.getSerialNumber());
		// A 16-byte random nonce, sent as a non-critical extension whose value is the DER OCTET
		// STRING encoding of those bytes.
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		OCSPReqBuilder rb = new OCSPReqBuilder().addRequest(id);
		byte[] valorNonce = new DEROctetString(nonce).getEncoded();
		rb.setRequestExtensions(new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, valorNonce)));
		byte[] peticion = rb.build().getEncoded();

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each wait at most 15 seconds.
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/ocsp-request");
		con.setRequestProperty("Accept", "application/ocsp-response");
		try (OutputStream os = con.getOutputStream()) {
			os.write(peticion);
		}
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception(I18n.getResource("ocsp.error.http") + " " + con.getResponseCode());
		}
		OCSPResp resp;
		try (InputStream is = con.getInputStream()) {
			resp = new OCSPResp(is.readAllBytes());
		}
		if (resp.getStatus() != OCSPResp.SUCCESSFUL) {
			throw new Exception(I18n.getResource("ocsp.error.estado") + " " + resp.getStatus());
		}
		BasicOCSPResp basica = (BasicOCSPResp) resp.getResponseObject();
		if (!firmaValida(basica, emisor)) {
			throw new Exception(I18n.getResource("ocsp.error.firma"));
		}
		Extension ext = basica.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		// A response without a nonce is accepted. One that carries a nonce must echo it either
		// DER-encoded or as the raw 16 bytes.
		if (ext != null && !Arrays.equals(ext.getExtnValue().getOctets(), valorNonce)
				&& !Arrays.equals(ext.getExtnValue().getOctets(), nonce)) {
			throw new Exception(I18n.getResource("ocsp.error.nonce"));
		}
		for (SingleResp s : basica.getResponses()) {
			if (s.getCertID().equals(id)) {
				Object st = s.getCertStatus();
				// In BouncyCastle a null status means good. Revoked carries the revocation time,
				// and any other status maps to DESCONOCIDO.
				EstadoCertificado estado = st == null ? EstadoCertificado.VALIDO
						: st instanceof RevokedStatus ? EstadoCertificado.REVOCADO : EstadoCertificado.DESCONOCIDO;
				Date fecha = st instanceof RevokedStatus ? ((RevokedStatus) st).getRevocationTime() : null;
				logger.debug("OCSP " + cert.getSerialNumber() + ": " + estado);
				// The full encoded response is kept in the result.
				return new RespuestaOCSP(estado, fecha, resp.getEncoded());
			}
		}
		throw new Exception(I18n.getResource("ocsp.error.sinrespuesta"));
	}

	/** La respuesta la firma el emisor o un respondedor con certificado emitido por él para OCSP. */
	private static boolean firmaValida(BasicOCSPResp b, X509Certificate emisor) throws Exception {
		JcaContentVerifierProviderBuilder vb = new JcaContentVerifierProviderBuilder();
		// The issuer's own key is tried first. Otherwise a responder certificate from the response
		// must have the OCSPSigning extended key usage, be signed by the issuer, and have a key
		// that verifies the response.
		if (b.isSignatureValid(vb.build(emisor.getPublicKey()))) {
			return true;
		}
		for (X509CertificateHolder h : b.getCerts()) {
			ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(h.getExtensions());
			if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
					&& h.isSignatureValid(vb.build(emisor.getPublicKey())) && b.isSignatureValid(vb.build(h))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Busca entre los candidatos el certificado emisor de c.
	 * @return el emisor o null si no está
	 */
	public static X509Certificate buscarEmisor(X509Certificate c, List<X509Certificate> candidatos) {
		if (candidatos == null) {
			return null;
		}
		for (X509Certificate k : candidatos) {
			// Candidates are matched by subject name and confirmed by signature verification, so a
			// certificate with the same name but a different key is skipped.
			if (k.getSubjectX500Principal().equals(c.getIssuerX500Principal())) {
				try {
					c.verify(k.getPublicKey());
					return k;
				} catch (Exception e) {
					// no es este
				}
			}
		}
		return null;
	}
}
