package es.dranodor.firmaJava.ocsp;

import java.util.Date;

/**
 * Respuesta de un servidor OCSP para un certificado.
 */
public class RespuestaOCSP {

	private final EstadoCertificado status;
	/**
	 * Only meaningful for REVOCADO. The constructor takes any value, including null.
	 */
	private final Date fechaRevocacion;
	/**
	 * Held as given and returned by getEncoded without a copy, so a caller's changes are seen
	 * here.
	 */
	private final byte[] encoded;

	RespuestaOCSP(EstadoCertificado status, Date fechaRevocacion, byte[] encoded) {
		this.status = status;
		this.fechaRevocacion = fechaRevocacion;
		this.encoded = encoded;
	}

	public EstadoCertificado getStatus() {
		return status;
	}

	public Date getFechaRevocacion() {
		return fechaRevocacion;
	}

	/** @return la OCSPResponse codificada en DER */
	public byte[] getEncoded() {
		return encoded;
	}
}
