package es.dranodor.firmaJava.libreria.xades;

import java.io.File;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import es.dranodor.firmaJava.role.IClaimedRole;

/**
 * Firma XAdES envolvente y contrafirma.
 */
public class FirmaXML {

	private final PrivateKey clave;
	private final X509Certificate[] cadena;

	public FirmaXML(PrivateKey clave, X509Certificate[] cadena) {
		this.clave = clave;
		this.cadena = cadena;
	}

	public void firmar(List<File> documentos, EnumFormatoFirma formato, List<IClaimedRole> roles,
			String urlTsa, ExtraValidators v, OutputStream salida) throws Exception {
		throw new UnsupportedOperationException("firmar");
	}

	public void contraFirmar(File firma, EnumFormatoFirma formato, List<IClaimedRole> roles,
			String urlTsa, ExtraValidators v, OutputStream salida) throws Exception {
		throw new UnsupportedOperationException("contraFirmar");
	}
}
