package es.dranodor.firmaJava.libreria.xades;

import java.io.File;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Firma CMS (PKCS#7) con contenido encapsulado.
 */
public class FirmaPkcs7 {

	public static void firmar(List<File> documentos, PrivateKey clave, X509Certificate[] cadena,
			OutputStream salida) throws Exception {
		throw new UnsupportedOperationException("firmar");
	}
}
