package es.dranodor.firmaJava.libreria.xades;

import java.io.File;
import java.util.List;

/**
 * Valida firmas XAdES y CMS.
 */
public class ValidarFirmaXML {

	public List<ResultadoValidacion> validar(File firma, ExtraValidators v) throws Exception {
		throw new UnsupportedOperationException("validar");
	}
}
