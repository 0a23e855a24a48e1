/*
 * Checks that the configured keystore's key can make a XAdES-BES signature. test opens the store
 * through ClaveAlmacen and passes its key and chain to firmarPrueba, which TestValidation also
 * calls with a throwaway key. firmarPrueba signs a short text held in a temporary file and returns
 * the signature bytes without storing them.
 */
package es.dranodor.analizer;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;
import es.dranodor.firmaJava.libreria.xades.FirmaXML;
import es.dranodor.firmaJava.role.IClaimedRole;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Hace una firma XAdES-BES en memoria con la clave del almacén configurado. */
public class TestSign implements ITester {

	static Log logger = LogFactory.getLog(TestSign.class);

	private final ClienteDeFirma cliente;

	public TestSign(ClienteDeFirma cliente) {
		this.cliente = cliente;
	}

	public String getTestName() {
		return "Firma";
	}

	public boolean test() throws AnalizerException {
		ClaveAlmacen ca = ClaveAlmacen.abrir(cliente);
		if (ca == null)
			return false;
		try {
			firmarPrueba(ca.clave, ca.cadena);
			return true;
		} catch (Exception e) {
			logger.error("Error al firmar: " + e.getMessage(), e);
			return false;
		}
	}

	/** Firma en XAdES-BES un documento temporal de prueba y devuelve la firma. */
	static byte[] firmarPrueba(PrivateKey clave, X509Certificate[] cadena) throws Exception {
		File doc = File.createTempFile("analizer", ".txt");
		try {
			Files.write(doc.toPath(), "Documento de prueba del análisis".getBytes("UTF-8"));
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			// The empty role list and the two nulls take the positions where FirmarAsistente2
			// passes the TSA URL and the validators, so no timestamp is requested.
			new FirmaXML(clave, cadena).firmar(Collections.singletonList(doc), EnumFormatoFirma.XAdES_BES,
					new ArrayList<IClaimedRole>(), null, null, salida);
			logger.info("Firma XAdES-BES generada con " + cadena[0].getSubjectX500Principal() + " (" + salida.size() + " bytes)");
			return salida.toByteArray();
		} finally {
			// Deleting in finally removes the temporary document even when signing throws.
			doc.delete();
		}
	}
}
