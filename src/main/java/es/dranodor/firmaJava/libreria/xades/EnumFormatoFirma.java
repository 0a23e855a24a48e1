package es.dranodor.firmaJava.libreria.xades;

/**
 * Niveles de firma XAdES soportados.
 */
public enum EnumFormatoFirma {
	XAdES_BES, XAdES_T, XAdES_C, XAdES_X, XAdES_XL;

	@Override
	public String toString() {
		return name().replace('_', '-');
	}
}
