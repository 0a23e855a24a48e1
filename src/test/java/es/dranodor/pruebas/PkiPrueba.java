/*
 * Generates a test PKI on each call. It creates fresh 2048-bit RSA keys and a self-signed CA that
 * issues a user, a second user meant to be treated as revoked, and a TSA. The user keys are
 * written to PKCS12 files and the CA and user certificates to DER files. Nothing in the
 * certificates marks revocation; the OCSP stubs are given that user's serial.
 */
package es.dranodor.pruebas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** PKI de pruebas: CA, usuario válido, usuario revocado y TSA. */
public class PkiPrueba {

	/**
	 * Certificates and keys stay in memory for signing and for the stub servers, while the File
	 * fields point at what crear wrote into dir.
	 */
	public X509Certificate ca, usuario, revocado, tsa;
	public PrivateKey caKey, usuarioKey, revocadoKey, tsaKey;
	public File usuarioP12, revocadoP12, caCer, usuarioCer, revocadoCer;

	public static PkiPrueba crear(File dir) throws Exception {
		dir.mkdirs();
		PkiPrueba p = new PkiPrueba();
		// New keys are made on every call, so two PKIs from separate calls share no keys.
		KeyPair kca = par(), ku = par(), kr = par(), kt = par();
		X500Name nca = new X500Name("CN=CA Prueba,O=Dranodor,C=ES");
		p.caKey = kca.getPrivate();
		// Serials 1 to 4 differ within one PKI, and the revoked set given to the OCSP stubs relies
		// on that.
		p.ca = cert(1, nca, nca, kca, kca, 0);
		p.usuario = cert(2, new X500Name("CN=Usuario Prueba,O=Dranodor,C=ES"), nca, ku, kca, 1);
		p.revocado = cert(3, new X500Name("CN=Usuario Revocado,O=Dranodor,C=ES"), nca, kr, kca, 1);
		p.tsa = cert(4, new X500Name("CN=TSA Prueba,O=Dranodor,C=ES"), nca, kt, kca, 2);
		p.usuarioKey = ku.getPrivate();
		p.revocadoKey = kr.getPrivate();
		p.tsaKey = kt.getPrivate();
		p.usuarioP12 = p12(new File(dir, "usuario.p12"), "usuario", p.usuarioKey, p.usuario, p.ca);
		p.revocadoP12 = p12(new File(dir, "revocado.p12"), "revocado", p.revocadoKey, p.revocado, p.ca);
		p.caCer = der(new File(dir, "ca.cer"), p.ca);
		p.usuarioCer = der(new File(dir, "usuario.cer"), p.usuario);
		p.revocadoCer = der(new File(dir, "revocado.cer"), p.revocado);
		return p;
	}

	private static KeyPair par() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** tipo: 0 CA, 1 usuario, 2 TSA */
	private static X509Certificate cert(long serie, X500Name sujeto, X500Name emisor, KeyPair kp,
			KeyPair kEmisor, int tipo) throws Exception {
		long ahora = System.currentTimeMillis();
		// The certificates are valid from one day before now (86400000 ms) until 3650 days later.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(emisor, BigInteger.valueOf(serie),
				new Date(ahora - 86400000L), new Date(ahora + 3650L * 86400000L), sujeto, kp.getPublic());
		// Only tipo 0 is marked as a CA and may sign certificates and CRLs, while the other types
		// get digital signature and non-repudiation.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(tipo == 0));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(tipo == 0
				? KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		// The TSA certificate also gets the time-stamping extended usage, marked critical.
		if (tipo == 2) {
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		// Each certificate, the CA's included, is signed with SHA256withRSA by the issuer's
		// private key.
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kEmisor.getPrivate())));
	}

	private static File p12(File f, String alias, PrivateKey k, X509Certificate... cadena) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// The key entry and the file share one fixed password, which the GUI tests type in when
		// the store is opened. The chain is stored user first, then CA.
		ks.setKeyEntry(alias, k, "12345678".toCharArray(), (Certificate[]) cadena);
		try (OutputStream os = new FileOutputStream(f)) {
			ks.store(os, "12345678".toCharArray());
		}
		return f;
	}

	private static File der(File f, X509Certificate c) throws Exception {
		Files.write(f.toPath(), c.getEncoded());
		return f;
	}
}
