package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.libreria.xades.ExtraValidators;

/**
 * Plugin que da los validadores (confianza y OCSP) de las firmas.
 */
public interface IValidatePlugin {

	/**
	 * Its trust certificates are where a certificate's issuer is looked up for OCSP.
	 */
	ExtraValidators getValidator();
}
