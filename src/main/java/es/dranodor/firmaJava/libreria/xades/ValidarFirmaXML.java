/*
 * Validates every signature in a file. It tries XML first and, when the bytes do not parse as XML,
 * falls back to CMS signed data. Each XML ds:Signature is checked on its own parse of the file:
 * nivelAmpliado checks the C, X and XL elements, quitarPropiedades removes them together with this
 * signature's countersignatures, and xades4j verifies what remains with Validador as its
 * certificate provider. Both paths produce one ResultadoValidacion per signature and turn any
 * exception into INVALID with a readable message through invalida. Both end with an optional OCSP
 * query in estadoCertificado.
 */
package es.dranodor.firmaJava.libreria.xades;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.security.c14n.Canonicalizer;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import es.dranodor.firmaJava.ocsp.ClienteOCSP;
import es.dranodor.firmaJava.ocsp.EstadoCertificado;
import xades4j.properties.SigningTimeProperty;
import xades4j.providers.CannotBuildCertificationPathException;
import xades4j.providers.CannotSelectCertificateException;
import xades4j.providers.CertificateValidationException;
import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.ValidationData;
import xades4j.providers.impl.DefaultMessageDigestProvider;
import xades4j.providers.impl.DefaultTimeStampVerificationProvider;
import xades4j.verification.ReferenceValueException;
import xades4j.verification.SignatureSpecificVerificationOptions;
import xades4j.verification.SignatureValueException;
import xades4j.verification.TimeStampVerificationException;
import xades4j.verification.XAdESVerificationResult;
import xades4j.verification.XadesVerificationProfile;

/**
 * Valida firmas XAdES (con sus contrafirmas) y CMS. xades4j valida la firma hasta el nivel T; los
 * elementos de los niveles C, X y XL (con referencias OCSP) se comprueban aquí.
 */
public class ValidarFirmaXML {

	static Log logger = LogFactory.getLog(ValidarFirmaXML.class);
	private static final String MODIFICADO = "El contenido firmado ha sido modificado";
	private static final String VALOR_FIRMA = "El valor de la firma no corresponde con los datos firmados";
	private static final String NO_CONFIANZA = "El certificado no pertenece a ninguna autoridad de confianza";
	private static final String CERTIFICADO = "No se pudo validar el certificado firmante";
	private static final String SELLO = "El sello de tiempo no es válido";
	private static final String SELLO_X = "El sello de tiempo de las referencias (XAdES-X) no es válido";
	private static final String VALORES_XL = "Los valores OCSP no corresponden con las referencias de la firma";
	private static final String NO_VALIDA = "La firma no es válida: ";
	private static final String SIN_CERT = "La firma no incluye el certificado firmante";
	private static final String REVOCADO = "El certificado firmante está revocado";
	private static final String SIN_OCSP = "No se pudo consultar el estado del certificado por OCSP: ";
	private static final String SIN_EMISOR = "no se encuentra el certificado emisor";
	/** Propiedades que xades4j no sabe verificar (se comprueban aquí y se quitan antes). */
	private static final List<String> NIVEL_C_X_XL = List.of("CompleteCertificateRefs", "CompleteRevocationRefs",
			"SigAndRefsTimeStamp", "CertificateValues", "RevocationValues");
	/**
	 * The unsigned properties with these names, taken in document order after SignatureValue, form
	 * the canonical input covered by the SigAndRefsTimeStamp token.
	 */
	private static final List<String> ENTRADA_X = List.of("SignatureTimeStamp", "CompleteCertificateRefs",
			"CompleteRevocationRefs", "AttributeCertificateRefs", "AttributeRevocationRefs");

	static {
		// Apache Santuario must be initialised before Canonicalizer.getInstance or xades4j
		// verification can be used.
		org.apache.xml.security.Init.init();
	}

	/**
	 * Valida todas las firmas del fichero (contrafirmas detrás de su firma).
	 * @param v validaciones adicionales o null
	 * @throws Exception si el fichero no contiene ninguna firma
	 */
	public List<ResultadoValidacion> validar(File firma, ExtraValidators v) throws Exception {
		// The bytes are kept so that each signature can be parsed again and, if parsing fails,
		// passed to the CMS path.
		byte[] datos = Files.readAllBytes(firma.toPath());
		Document doc;
		try {
			doc = FirmaXML.leer(new ByteArrayInputStream(datos));
		} catch (SAXException e) {
			// Only a SAXException sends the file to the CMS path; any other parse error propagates
			// to the caller.
			return validarCms(datos, v);
		}
		// The count includes countersignatures, because getElementsByTagNameNS searches the whole
		// tree in document order, so a countersignature comes after the signature that contains
		// it.
		int n = doc.getElementsByTagNameNS(FirmaXML.DS, "Signature").getLength();
		if (n == 0) {
			throw new Exception(FirmaXML.SIN_FIRMA);
		}
		ArrayList<ResultadoValidacion> res = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// cada firma se valida sobre una copia limpia del documento
			Document d = i == 0 ? doc : FirmaXML.leer(new ByteArrayInputStream(datos));
			// Index i picks out the same signature in every fresh parse because document order is
			// identical. The first parse can be reused only for i = 0, since validation removes
			// nodes from it.
			res.add(validarXml((Element) d.getElementsByTagNameNS(FirmaXML.DS, "Signature").item(i), v));
		}
		return res;
	}

	/**
	 * Validates one XML signature; no exception escapes, and each one becomes an INVALID result.
	 */
	private ResultadoValidacion validarXml(Element sig, ExtraValidators v) {
		ResultadoValidacion r = new ResultadoValidacion();
		r.contrafirma = FirmaXML.esContrafirma(sig);
		Validador val = new Validador(v);
		try {
			// This must run before quitarPropiedades, because it reads the same elements that
			// quitarPropiedades then removes.
			EnumFormatoFirma nivel = nivelAmpliado(sig, val, r);
			quitarPropiedades(sig);
			// Validador performs path building during verification, so trust decisions follow the
			// trust list in v.
			XAdESVerificationResult x = new XadesVerificationProfile(val).newVerifier()
					.verify(sig, new SignatureSpecificVerificationOptions());
			r.firmante = x.getValidationCertificate();
			// If more than one SigningTime property is present, the last one read is kept.
			for (SigningTimeProperty p : x.getPropertiesFilter().getOfType(SigningTimeProperty.class)) {
				r.fechaFirma = p.getSigningTime().getTime();
			}
			// Any form other than BES or EPES is reported as T.
			switch (x.getSignatureForm()) {
			case BES:
			case EPES:
				r.nivelValido = EnumFormatoFirma.XAdES_BES;
				break;
			default:
				r.nivelValido = EnumFormatoFirma.XAdES_T;
			}
			// A level found by nivelAmpliado (C, X or XL) replaces the form reported by xades4j.
			if (nivel != null) {
				r.nivelValido = nivel;
			}
			// nivelAmpliado may already have set INVALID because RevocationValues holds a revoked
			// status. That verdict is kept, not overwritten with VALID.
			if (r.resultado == ResultadoEnum.UNKNOWN) {
				r.resultado = ResultadoEnum.VALID;
			}
			// The certificate list passed on is the chain that Validador returned to xades4j.
			estadoCertificado(r, x.getValidationData().getCerts(), v);
		} catch (Exception e) {
			invalida(r, e);
		}
		return r;
	}

	/**
	 * Comprueba los elementos de los niveles C, X y XL; null si la firma no los tiene. Una respuesta
	 * OCSP incluida que da el certificado por revocado deja r no válida.
	 */
	private EnumFormatoFirma nivelAmpliado(Element sig, Validador val, ResultadoValidacion r) throws Exception {
		// Levels are cumulative. C needs both reference elements, X adds SigAndRefsTimeStamp, and
		// XL adds both value elements. A missing step stops at the level below it.
		Element usp = FirmaXML.usp(sig);
		Element crr = FirmaXML.hijo(usp, "CompleteRevocationRefs");
		if (FirmaXML.hijo(usp, "CompleteCertificateRefs") == null || crr == null) {
			return null;
		}
		Element sat = FirmaXML.hijo(usp, "SigAndRefsTimeStamp");
		if (sat == null) {
			return EnumFormatoFirma.XAdES_C;
		}
		Element cm = FirmaXML.hijo(sat, "CanonicalizationMethod");
		// When there is no CanonicalizationMethod child, inclusive C14N without comments is used.
		String alg = cm == null ? Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS : cm.getAttribute("Algorithm");
		ByteArrayOutputStream entrada = new ByteArrayOutputStream();
		// SignatureValue is the first piece of the time-stamped input, followed by the ENTRADA_X
		// properties in document order.
		List<Element> nodos = new ArrayList<>(List.of(FirmaXML.hijo(sig, "SignatureValue")));
		for (Element e : FirmaXML.hijos(usp, null)) {
			if (ENTRADA_X.contains(e.getLocalName())) {
				nodos.add(e);
			}
		}
		for (Element e : nodos) {
			// un canonicalizador por nodo: guarda los espacios de nombres ya escritos
			Canonicalizer.getInstance(alg).canonicalizeSubtree(e, entrada);
		}
		// When invalida later handles the wrapping exception, it reports SELLO_X only if no cause
		// in the chain is a known type. A TimeStampVerificationException cause produces SELLO
		// instead.
		try {
			new DefaultTimeStampVerificationProvider(val, new DefaultMessageDigestProvider()).verifyToken(
					Base64.getMimeDecoder().decode(FirmaXML.hijo(sat, "EncapsulatedTimeStamp").getTextContent()),
					entrada.toByteArray());
		} catch (Exception e) {
			throw new Exception(SELLO_X, e);
		}
		Element rv = FirmaXML.hijo(usp, "RevocationValues");
		if (FirmaXML.hijo(usp, "CertificateValues") == null || rv == null) {
			return EnumFormatoFirma.XAdES_X;
		}
		// Each EncapsulatedOCSPValue must match the digest of at least one DigestAlgAndValue in
		// CompleteRevocationRefs, with each reference hashed using its own DigestMethod. One
		// unmatched value fails the signature. With no values at all, the loop is skipped and XL
		// is still returned.
		NodeList refs = crr.getElementsByTagNameNS(FirmaXML.XADES, "DigestAlgAndValue");
		NodeList valores = rv.getElementsByTagNameNS(FirmaXML.XADES, "EncapsulatedOCSPValue");
		for (int i = 0; i < valores.getLength(); i++) {
			byte[] ocsp = Base64.getMimeDecoder().decode(valores.item(i).getTextContent());
			boolean ok = false;
			for (int j = 0; j < refs.getLength() && !ok; j++) {
				Element ref = (Element) refs.item(j);
				ok = Arrays.equals(Base64.getMimeDecoder().decode(FirmaXML.hijo(ref, "DigestValue").getTextContent()),
						new DefaultMessageDigestProvider().getEngine(FirmaXML.hijo(ref, "DigestMethod")
								.getAttribute("Algorithm")).digest(ocsp));
			}
			if (!ok) {
				throw new Exception(VALORES_XL);
			}
			// A revoked entry does not throw. It marks r INVALID and the loop goes on, so the XL
			// level is still reported alongside that verdict.
			for (SingleResp s : ((BasicOCSPResp) new OCSPResp(ocsp).getResponseObject()).getResponses()) {
				if (s.getCertStatus() instanceof RevokedStatus) {
					r.resultado = ResultadoEnum.INVALID;
					r.log = REVOCADO;
				}
			}
		}
		return EnumFormatoFirma.XAdES_XL;
	}

	/** Quita las propiedades de nivel C, X y XL del documento y las contrafirmas de la firma. */
	private static void quitarPropiedades(Element sig) {
		// The search covers the whole document, so C, X and XL properties are removed from every
		// signature, not only this one. CounterSignature elements are removed only from this
		// signature's own UnsignedSignatureProperties.
		NodeList l = sig.getOwnerDocument().getElementsByTagNameNS(FirmaXML.XADES, "UnsignedSignatureProperties");
		// The elements are copied out of the live NodeList first, so the set stays fixed while
		// countersignatures, which hold their own UnsignedSignatureProperties, are removed.
		List<Element> usps = new ArrayList<>();
		for (int i = 0; i < l.getLength(); i++) {
			usps.add((Element) l.item(i));
		}
		Element propia = FirmaXML.usp(sig);
		for (Element usp : usps) {
			for (Element e : FirmaXML.hijos(usp, null)) {
				if (NIVEL_C_X_XL.contains(e.getLocalName()) || (usp == propia && "CounterSignature".equals(e.getLocalName()))) {
					usp.removeChild(e);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<ResultadoValidacion> validarCms(byte[] datos, ExtraValidators v) throws Exception {
		CMSSignedData cms;
		try {
			// Bytes that are neither XML nor CMS end up as SIN_FIRMA, with the parse error kept as
			// the cause.
			cms = new CMSSignedData(datos);
		} catch (Exception e) {
			throw new Exception(FirmaXML.SIN_FIRMA, e);
		}
		JcaX509CertificateConverter conv = new JcaX509CertificateConverter();
		List<X509Certificate> certs = new ArrayList<>();
		// A null selector matches every certificate in the store. This list is the pool used for
		// path building and issuer lookup.
		for (X509CertificateHolder h : cms.getCertificates().getMatches(null)) {
			certs.add(conv.getCertificate(h));
		}
		ArrayList<ResultadoValidacion> res = new ArrayList<>();
		for (SignerInformation si : cms.getSignerInfos().getSigners()) {
			ResultadoValidacion r = new ResultadoValidacion();
			// The result is added before checking, so a failing signer still appears in the list.
			res.add(r);
			try {
				// The certificate is found through the signer identifier, and only the first match
				// is used.
				Collection<X509CertificateHolder> m = cms.getCertificates().getMatches(si.getSID());
				if (m.isEmpty()) {
					throw new Exception(SIN_CERT);
				}
				r.firmante = conv.getCertificate(m.iterator().next());
				// signingTime is read only from the signed attributes. Without it, certificate
				// validity is checked at the current time.
				Attribute st = si.getSignedAttributes() == null ? null : si.getSignedAttributes().get(CMSAttributes.signingTime);
				if (st != null) {
					r.fechaFirma = Time.getInstance(st.getAttrValues().getObjectAt(0)).getDate();
				}
				// A digest mismatch shows up as CMSSignerDigestMismatchException, which invalida
				// reports as MODIFICADO.
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(r.firmante))) {
					throw new Exception(VALOR_FIRMA);
				}
				X509CertSelector sel = new X509CertSelector();
				sel.setCertificate(r.firmante);
				// The returned chain is not used here; only a thrown exception marks the signer
				// invalid.
				new Validador(v).validate(sel, r.fechaFirma == null ? new Date() : r.fechaFirma, certs);
				r.resultado = ResultadoEnum.VALID;
				estadoCertificado(r, certs, v);
			} catch (Exception e) {
				invalida(r, e);
			}
		}
		return res;
	}

	/** Consulta por OCSP el estado del firmante si hay servidor configurado. */
	private static void estadoCertificado(ResultadoValidacion r, List<X509Certificate> certs, ExtraValidators v) {
		// No options, no URL or a blank URL means no query, and certStatus stays null.
		if (v == null || v.getUrlOcsp() == null || v.getUrlOcsp().trim().isEmpty()) {
			return;
		}
		// The issuer candidates are the signature's certificates plus the trust list, copied into
		// a new list before the trust list is added.
		List<X509Certificate> candidatos = new ArrayList<>(certs);
		if (v.getConfianza() != null) {
			candidatos.addAll(v.getConfianza());
		}
		try {
			X509Certificate emisor = ClienteOCSP.buscarEmisor(r.firmante, candidatos);
			if (emisor == null) {
				throw new Exception(SIN_EMISOR);
			}
			r.certStatus = new ClienteOCSP().consultar(r.firmante, emisor, v.getUrlOcsp().trim());
			if (r.certStatus.getStatus() == EstadoCertificado.REVOCADO) {
				r.resultado = ResultadoEnum.INVALID;
				r.log = REVOCADO;
			}
		} catch (Exception e) {
			logger.warn(SIN_OCSP + e.getMessage(), e);
			r.log = SIN_OCSP + e.getMessage();
		}
	}

	private static void invalida(ResultadoValidacion r, Exception e) {
		logger.debug(e.getMessage(), e);
		r.resultado = ResultadoEnum.INVALID;
		// Walks the cause chain and stops at the first known type, so a wrapped xades4j or
		// BouncyCastle exception still gets a specific message.
		// CannotBuildCertificationPathException is checked before the more general
		// CertificateValidationException.
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof CannotBuildCertificationPathException) {
				r.log = NO_CONFIANZA;
			} else if (t instanceof ReferenceValueException || t instanceof CMSSignerDigestMismatchException) {
				r.log = MODIFICADO;
			} else if (t instanceof SignatureValueException) {
				r.log = VALOR_FIRMA;
			} else if (t instanceof TimeStampVerificationException) {
				r.log = SELLO;
			} else if (t instanceof CertificateValidationException) {
				r.log = CERTIFICADO;
			} else {
				continue;
			}
			return;
		}
		// When no known type is found, a plain Exception carries one of this class's own messages
		// and is shown as it is; any other type gets the NO_VALIDA prefix.
		r.log = e.getClass() == Exception.class ? e.getMessage() : NO_VALIDA + e.getMessage();
	}

	/**
	 * Construye la cadena con los certificados de la firma y los de confianza; si hay certificados
	 * de confianza la cadena debe llegar a uno de ellos.
	 */
	private static class Validador implements CertificateValidationProvider {

		/**
		 * The trust anchors. When this list is empty, any chain that can be built is accepted.
		 */
		private final List<X509Certificate> confianza = new ArrayList<>();

		Validador(ExtraValidators v) {
			if (v != null && v.getConfianza() != null) {
				confianza.addAll(v.getConfianza());
			}
		}

		public ValidationData validate(X509CertSelector sel, Date fecha, Collection<X509Certificate> otros)
				throws CertificateValidationException {
			// The pool holds the signature's certificates plus the anchors, and the first one
			// matching the selector is taken as the leaf.
			List<X509Certificate> pool = new ArrayList<>(otros);
			pool.addAll(confianza);
			X509Certificate c = pool.stream().filter(sel::match).findFirst().orElse(null);
			if (c == null) {
				throw new CannotSelectCertificateException(sel, null);
			}
			List<X509Certificate> cadena = new ArrayList<>();
			// Climbs from issuer to issuer, checking each certificate's validity at fecha. It
			// stops at an anchor, when no issuer is found in the pool, or at a certificate already
			// in the chain, such as a self-signed root.
			while (c != null && !cadena.contains(c)) {
				try {
					c.checkValidity(fecha);
				} catch (Exception e) {
					// An expired or not-yet-valid certificate anywhere in the chain fails
					// selection.
					throw new CannotSelectCertificateException(sel, e);
				}
				cadena.add(c);
				// Reaching an anchor ends the chain there, even if that anchor's own issuer is in
				// the pool.
				if (confianza.contains(c)) {
					return new ValidationData(cadena);
				}
				c = ClienteOCSP.buscarEmisor(c, pool);
			}
			// Example: leaf, intermediate and self-signed root with an empty trust list. The
			// root's issuer is itself, so the loop ends and the three-certificate chain is
			// accepted.
			if (confianza.isEmpty()) {
				return new ValidationData(cadena);
			}
			throw new CannotBuildCertificationPathException(sel, NO_CONFIANZA, null);
		}
	}
}
