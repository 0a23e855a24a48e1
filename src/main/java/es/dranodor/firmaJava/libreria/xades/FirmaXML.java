/*
 * Produces enveloping XAdES signatures and counter-signatures with xades4j, then extends them to
 * levels C, X and XL, partly by writing revocation elements into the DOM directly. firmar and
 * contraFirmar both build a signer with firmante, sign, and then call ampliar. For C and above,
 * ampliar queries OCSP about the signer certificate and adds certificate refs, OCSP refs, a
 * SigAndRefs timestamp for X and XL, and certificate and OCSP values for XL. The key and chain are
 * fixed per instance and used by every call.
 */
package es.dranodor.firmaJava.libreria.xades;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.security.signature.XMLSignature;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import es.dranodor.firmaJava.ocsp.ClienteOCSP;
import es.dranodor.firmaJava.ocsp.RespuestaOCSP;
import es.dranodor.firmaJava.role.IClaimedRole;
import xades4j.production.BasicSignatureOptions;
import xades4j.production.EnvelopedXmlObject;
import xades4j.production.SignedDataObjects;
import xades4j.production.SigningCertificateMode;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesFormatExtenderProfile;
import xades4j.production.XadesSignatureFormatExtender;
import xades4j.production.XadesSigner;
import xades4j.production.XadesSigningProfile;
import xades4j.production.XadesTSigningProfile;
import xades4j.properties.CertificateValuesProperty;
import xades4j.properties.CompleteCertificateRefsProperty;
import xades4j.properties.CounterSignatureProperty;
import xades4j.properties.SigAndRefsTimeStampProperty;
import xades4j.properties.SignerRoleProperty;
import xades4j.properties.SigningTimeProperty;
import xades4j.properties.UnsignedProperties;
import xades4j.properties.UnsignedSignatureProperty;
import xades4j.providers.KeyingDataProvider;
import xades4j.providers.TimeStampTokenProvider;
import xades4j.providers.impl.DefaultMessageDigestProvider;
import xades4j.providers.impl.HttpTimeStampTokenProvider;
import xades4j.providers.impl.HttpTsaConfiguration;

/**
 * Firma XAdES envolvente (BES, T, C, X y XL) y contrafirma. Los datos de revocación de los niveles
 * C, X y XL son respuestas OCSP, que se añaden al DOM porque xades4j sólo maneja CRL.
 */
public class FirmaXML {

	static Log logger = LogFactory.getLog(FirmaXML.class);
	static final String DS = "http://www.w3.org/2000/09/xmldsig#";
	/**
	 * Elements created by nuevo use this namespace, with the prefix taken from their parent.
	 */
	static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * Written as the DigestMethod of the OCSP ref, matching the SHA-256 digest computed in
	 * ampliar.
	 */
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
	private static final String ERROR_TSA = "Las firmas XAdES-T y superiores necesitan un servidor de sellado de tiempo";
	private static final String ERROR_OCSP = "Las firmas XAdES-C, XAdES-X y XAdES-XL necesitan un servidor OCSP";
	private static final String ERROR_EMISOR = "No se encuentra el certificado emisor del firmante";
	static final String SIN_FIRMA = "El fichero no contiene ninguna firma";

	private final PrivateKey clave;
	/**
	 * cadena[0] is treated as the signing certificate and the last entry as the top of the chain.
	 */
	private final X509Certificate[] cadena;

	public FirmaXML(PrivateKey clave, X509Certificate[] cadena) {
		this.clave = clave;
		this.cadena = cadena;
	}

	/**
	 * Firma todos los documentos en una única firma XAdES envolvente.
	 */
	public void firmar(List<File> documentos, EnumFormatoFirma formato, List<IClaimedRole> roles,
			String urlTsa, ExtraValidators v, OutputStream salida) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		SignedDataObjects datos = new SignedDataObjects();
		for (File fichero : documentos) {
			// Each file becomes its own namespace-less Documento element, holding its name and its
			// Base64 content.
			Element e = doc.createElementNS(null, "Documento");
			e.setAttributeNS(null, "Nombre", fichero.getName());
			// MIME Base64 uses 76-character lines separated by a bare newline. For example, a
			// 100-byte file encodes to 136 characters, split into lines of 76 and 60.
			e.setTextContent(Base64.getMimeEncoder(76, new byte[] { '\n' })
					.encodeToString(Files.readAllBytes(fichero.toPath())));
			// Each enveloped object becomes a separate signed object of the single signature.
			datos.withSignedDataObject(new EnvelopedXmlObject(e, "application/octet-stream", null));
		}
		// The empty document is the parent, so the signature becomes its root element.
		Element firma = firmante(formato, roles, urlTsa).sign(datos, doc).getSignature().getElement();
		// ampliar must follow signing, because it extends the signature element that signing
		// produced.
		ampliar(firma, formato, urlTsa, v);
		escribir(doc, salida);
	}

	/**
	 * Añade una contrafirma a la última firma de primer nivel del fichero.
	 */
	public void contraFirmar(File firma, EnumFormatoFirma formato, List<IClaimedRole> roles,
			String urlTsa, ExtraValidators v, OutputStream salida) throws Exception {
		Document doc;
		try (InputStream is = new FileInputStream(firma)) {
			doc = leer(is);
		}
		Element objetivo = null;
		// The list is in document order, so the loop keeps the last signature that is not itself
		// inside a CounterSignature.
		NodeList l = doc.getElementsByTagNameNS(DS, "Signature");
		for (int i = 0; i < l.getLength(); i++) {
			if (!esContrafirma((Element) l.item(i))) {
				objetivo = (Element) l.item(i);
			}
		}
		if (objetivo == null) {
			throw new Exception(SIN_FIRMA);
		}
		XadesSigner cs = firmante(formato, roles, urlTsa);
		// Adding the CounterSignature property needs no TSA here, because the counter-signer built
		// above stamps itself when its format requires it.
		extensor(null).enrichSignature(new XMLSignature(objetivo, ""),
				new UnsignedProperties(List.of(new CounterSignatureProperty(cs))));
		// The new counter-signature is the last CounterSignature under the target's
		// UnsignedSignatureProperties, and its own Signature is extended to the requested level.
		List<Element> cfs = hijos(usp(objetivo), "CounterSignature");
		ampliar(hijo(cfs.get(cfs.size() - 1), "Signature"), formato, urlTsa, v);
		escribir(doc, salida);
	}

	private XadesSigner firmante(EnumFormatoFirma formato, List<IClaimedRole> roles, String urlTsa) throws Exception {
		KeyingDataProvider kp = new KeyingDataProvider() {
			// The whole chain is returned and FULL_CHAIN places it in KeyInfo.
			public List<X509Certificate> getSigningCertificateChain() {
				return Arrays.asList(cadena);
			}

			public PrivateKey getSigningKey(X509Certificate c) {
				return clave;
			}
		};
		// Every level above BES starts from the T profile, so C, X and XL also need a TSA URL, and
		// sellador throws before any signing starts.
		XadesSigningProfile p = formato == EnumFormatoFirma.XAdES_BES ? new XadesBesSigningProfile(kp)
				: new XadesTSigningProfile(kp).withTimeStampTokenProvider(sellador(urlTsa));
		return p.withBasicSignatureOptions(new BasicSignatureOptions().includeSigningCertificate(SigningCertificateMode.FULL_CHAIN))
				.withSignaturePropertiesProvider(c -> {
					c.setSigningTime(new SigningTimeProperty());
					// With null or empty roles, no SignerRole property is added.
					if (roles != null && !roles.isEmpty()) {
						SignerRoleProperty r = new SignerRoleProperty();
						roles.forEach(rol -> r.withClaimedRole(rol.getRole()));
						c.setSignerRole(r);
					}
				}).newSigner();
	}

	private static TimeStampTokenProvider sellador(String urlTsa) throws Exception {
		// A blank or whitespace-only URL is rejected, and otherwise the trimmed URL is used.
		if (urlTsa == null || urlTsa.trim().isEmpty()) {
			throw new Exception(ERROR_TSA);
		}
		return new HttpTimeStampTokenProvider(new DefaultMessageDigestProvider(), new HttpTsaConfiguration(urlTsa.trim()));
	}

	private static XadesSignatureFormatExtender extensor(String urlTsa) throws Exception {
		XadesFormatExtenderProfile p = new XadesFormatExtenderProfile();
		// A null URL gives an extender without a timestamp provider. Any non-null URL goes through
		// sellador's check.
		return (urlTsa == null ? p : p.withTimeStampTokenProvider(sellador(urlTsa))).getFormatExtender();
	}

	/** Añade a la firma las propiedades de los niveles C, X y XL. */
	private void ampliar(Element firma, EnumFormatoFirma formato, String urlTsa, ExtraValidators v) throws Exception {
		// Enum order is BES, T, C, X, XL, so BES and T return unchanged.
		if (formato.compareTo(EnumFormatoFirma.XAdES_C) < 0) {
			return;
		}
		// A blank OCSP URL counts as missing.
		if (v == null || v.getUrlOcsp() == null || v.getUrlOcsp().trim().isEmpty()) {
			throw new Exception(ERROR_OCSP);
		}
		List<X509Certificate> certs = new ArrayList<>(Arrays.asList(cadena));
		X509Certificate ultimo = certs.get(certs.size() - 1);
		// If the top certificate is not self-issued, its issuer is searched among the trusted
		// certificates and appended, so the refs and values can reach the root.
		if (!ultimo.getSubjectX500Principal().equals(ultimo.getIssuerX500Principal())) {
			X509Certificate raiz = ClienteOCSP.buscarEmisor(ultimo, v.getConfianza());
			if (raiz != null) {
				certs.add(raiz);
			}
		}
		// The issuer is searched in the extended list. For a one-certificate chain whose issuer is
		// trusted, certs becomes [signer, root] and emisor is that root.
		X509Certificate emisor = ClienteOCSP.buscarEmisor(cadena[0], certs);
		if (emisor == null) {
			throw new Exception(ERROR_EMISOR);
		}
		// Only the signer certificate's status is queried, not the intermediates.
		RespuestaOCSP ocsp = new ClienteOCSP().consultar(cadena[0], emisor, v.getUrlOcsp().trim());
		XadesSignatureFormatExtender ext = extensor(urlTsa);
		XMLSignature xs = new XMLSignature(firma, "");
		// subList(1) leaves out the signer certificate, so a lone self-issued signer gives an
		// empty list.
		enriquecer(ext, xs, new CompleteCertificateRefsProperty(certs.subList(1, certs.size())));
		Element usp = usp(firma);
		// The response is cast to a basic OCSP response, whose responder id and production time
		// are read below.
		BasicOCSPResp b = (BasicOCSPResp) new OCSPResp(ocsp.getEncoded()).getResponseObject();
		ResponderID rid = ResponderID.getInstance(b.getResponderId().toASN1Primitive());
		// Each nuevo appends a new child, building
		// CompleteRevocationRefs/OCSPRefs/OCSPRef/OCSPIdentifier in one step.
		Element id = nuevo(nuevo(nuevo(nuevo(usp, "CompleteRevocationRefs"), "OCSPRefs"), "OCSPRef"), "OCSPIdentifier");
		Element resp = nuevo(id, "ResponderID");
		// The responder is identified either by name or by key hash, whichever the response
		// carries.
		if (rid.getName() != null) {
			nuevo(resp, "ByName").setTextContent(rid.getName().toString());
		} else {
			nuevo(resp, "ByKey").setTextContent(Base64.getEncoder().encodeToString(rid.getKeyHash()));
		}
		// ISO_INSTANT writes the time in UTC with a trailing Z.
		nuevo(id, "ProducedAt").setTextContent(DateTimeFormatter.ISO_INSTANT.format(b.getProducedAt().toInstant()));
		// DigestAlgAndValue is placed under OCSPRef, after OCSPIdentifier.
		Element dav = nuevo((Element) id.getParentNode(), "DigestAlgAndValue");
		// DigestMethod and DigestValue go in the XML-DSig namespace with the signature's prefix,
		// not through nuevo.
		Element dm = (Element) dav.appendChild(usp.getOwnerDocument().createElementNS(DS, prefijo(firma) + "DigestMethod"));
		dm.setAttributeNS(null, "Algorithm", SHA256);
		// The digest covers the same encoded OCSP response that XL embeds below.
		dav.appendChild(usp.getOwnerDocument().createElementNS(DS, prefijo(firma) + "DigestValue")).setTextContent(
				Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(ocsp.getEncoded())));
		if (formato.compareTo(EnumFormatoFirma.XAdES_X) >= 0) {
			// X and XL add a timestamp over the signature and its refs, using the extender's TSA.
			enriquecer(ext, xs, new SigAndRefsTimeStampProperty());
		}
		if (formato == EnumFormatoFirma.XAdES_XL) {
			// Unlike the refs, the certificate values include the signer certificate.
			enriquecer(ext, xs, new CertificateValuesProperty(certs));
			// The OCSP response itself is written directly as RevocationValues, since only the
			// refs were added above.
			nuevo(nuevo(nuevo(usp, "RevocationValues"), "OCSPValues"), "EncapsulatedOCSPValue")
					.setTextContent(Base64.getEncoder().encodeToString(ocsp.getEncoded()));
		}
	}

	private static void enriquecer(XadesSignatureFormatExtender ext, XMLSignature xs, UnsignedSignatureProperty p) throws Exception {
		ext.enrichSignature(xs, new UnsignedProperties(List.of(p)));
	}

	private static Element nuevo(Element padre, String nombre) {
		// For example, under xades:UnsignedSignatureProperties this creates xades:OCSPRefs, and an
		// unprefixed parent gives an unprefixed child.
		return (Element) padre.appendChild(padre.getOwnerDocument().createElementNS(XADES, prefijo(padre) + nombre));
	}

	private static String prefijo(Element e) {
		return e.getPrefix() == null ? "" : e.getPrefix() + ":";
	}

	private static void escribir(Document doc, OutputStream salida) throws Exception {
		// An identity transform with default settings serialises the DOM unchanged.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(salida));
	}

	/** Lee un XML y registra los atributos Id para resolver las referencias. */
	static Document leer(InputStream is) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(is);
		NodeList l = doc.getElementsByTagName("*");
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			// Marking Id as an ID attribute lets same-document references such as #abc resolve
			// after parsing without a schema.
			if (e.hasAttributeNS(null, "Id")) {
				e.setIdAttributeNS(null, "Id", true);
			}
		}
		return doc;
	}

	static boolean esContrafirma(Element firma) {
		Node p = firma.getParentNode();
		// Only the direct parent is checked, by local name in any namespace.
		return p instanceof Element && "CounterSignature".equals(p.getLocalName());
	}

	/** @return las UnsignedSignatureProperties propias de la firma o null */
	static Element usp(Element firma) {
		// The first ds:Object holding QualifyingProperties decides the result, and it is null when
		// that object has no UnsignedProperties.
		for (Element o : hijos(firma, "Object")) {
			Element q = hijo(o, "QualifyingProperties");
			if (q != null) {
				Element u = hijo(q, "UnsignedProperties");
				return u == null ? null : hijo(u, "UnsignedSignatureProperties");
			}
		}
		return null;
	}

	static Element hijo(Element padre, String nombre) {
		List<Element> l = hijos(padre, nombre);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Hijos directos con ese nombre local (todos si nombre es null). */
	static List<Element> hijos(Element padre, String nombre) {
		List<Element> l = new ArrayList<>();
		// A null parent gives an empty list. Only direct children are checked, by local name in
		// any namespace.
		for (Node n = padre == null ? null : padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName()))) {
				l.add((Element) n);
			}
		}
		return l;
	}
}
