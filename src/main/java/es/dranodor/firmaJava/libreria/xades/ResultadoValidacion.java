/*
 * Holds the outcome of checking one signature. ValidarFirmaXML fills the package-visible fields
 * directly, and callers read them through the getters. The result starts as UNKNOWN and log starts
 * as an empty string. The other fields stay null or false until validation sets them.
 */
package es.dranodor.firmaJava.libreria.xades;

import java.security.cert.X509Certificate;
import java.util.Date;

import es.dranodor.firmaJava.ocsp.RespuestaOCSP;

/**
 * Resultado de la validación de una firma.
 */
public class ResultadoValidacion {

	ResultadoEnum resultado = ResultadoEnum.UNKNOWN;
	String log = "";
	EnumFormatoFirma nivelValido;
	RespuestaOCSP certStatus;
	X509Certificate firmante;
	boolean contrafirma;
	Date fechaFirma;

	public boolean isValidate() {
		return resultado == ResultadoEnum.VALID;
	}

	public ResultadoEnum getResultado() {
		return resultado;
	}

	public String getLog() {
		return log;
	}

	public EnumFormatoFirma getNivelValido() {
		return nivelValido;
	}

	public RespuestaOCSP getCertStatus() {
		return certStatus;
	}

	public X509Certificate getFirmante() {
		return firmante;
	}

	public boolean isContrafirma() {
		return contrafirma;
	}

	public Date getFechaFirma() {
		return fechaFirma;
	}
}
