/*
 * SUSTITUTO PARA PRUEBAS: arranca el respondedor OCSP y la TSA de prueba que sustituyen a los reales
 * de un prestador de servicios de certificación. Solo para pruebas locales.
 */
package stubs.servidores;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.stream.Collectors;

/** Uso: ServidoresPrueba DIR (carpeta creada por stubs/crear-certificados.sh). */
public class ServidoresPrueba {
	private static final char[] CLAVE = "12345678".toCharArray();

	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		KeyStore ca = cargar(new File(dir, "ca.p12")), tsa = cargar(new File(dir, "tsa.p12"));
		X509Certificate caCert = (X509Certificate) ca.getCertificate("ca");
		Set<BigInteger> revocados = Files.readAllLines(new File(dir, "revocados.txt").toPath()).stream()
				.map(String::trim).filter(s -> !s.isEmpty()).map(s -> new BigInteger(s, 16))
				.collect(Collectors.toSet());
		new ServidorOCSP(8889, caCert, (PrivateKey) ca.getKey("ca", CLAVE), revocados).start();
		new ServidorTSA(8890, (X509Certificate) tsa.getCertificate("tsa"), (PrivateKey) tsa.getKey("tsa", CLAVE),
				caCert).start();
		System.out.println("OCSP: http://127.0.0.1:8889/ocsp");
		System.out.println("TSA:  http://127.0.0.1:8890/tsa");
	}

	private static KeyStore cargar(File f) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, CLAVE);
		}
		return ks;
	}
}
