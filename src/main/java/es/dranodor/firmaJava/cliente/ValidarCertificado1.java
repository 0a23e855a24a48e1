package es.dranodor.firmaJava.cliente;

import es.dranodor.firmaJava.libreria.xades.ExtraValidators;
import es.dranodor.firmaJava.ocsp.ClienteOCSP;
import es.dranodor.firmaJava.ocsp.EstadoCertificado;
import es.dranodor.firmaJava.ocsp.RespuestaOCSP;

import java.awt.BorderLayout;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Paso del asistente que valida un certificado por OCSP: uno del almacén elegido
 * de una lista o uno leído de un fichero (X.509, DER o PEM).
 */
public class ValidarCertificado1 extends JPanel implements PasoAsistente {

	static Log logger = LogFactory.getLog(ValidarCertificado1.class);

	private static final String TITULO = "Validación de certificado";
	private static final String ELEGIR = "Seleccione el certificado a validar y pulse Validar";
	private static final String RESULTADO = "Resultado de la validación del certificado";
	private static final String VALIDAR = "Validar";
	private static final String ANTERIOR = "Anterior";
	private static final String NO_ELEGIDO = "No ha seleccionado ningún certificado";
	private static final String NO_LEIDO = "No se pudo leer el certificado: ";
	private static final String SIN_EMISOR = "Error: emisor no encontrado entre los certificados de confianza";
	private static final String ERROR_OCSP = "Error en la consulta OCSP: ";

	private final ClienteDeFirma cliente;
	private final JTextArea texto = new JTextArea();
	private KeyStore almacen;
	private List<String> alias;
	private JList<String> lista;

	/**
	 * @param cliente cliente de firma que aloja este paso.
	 */
	public ValidarCertificado1(ClienteDeFirma cliente) {
		this.cliente = cliente;
		setLayout(new BorderLayout(5, 5));
		// el hueco inferior deja ver el panel por encima de la barra de botones
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0),
				BorderFactory.createTitledBorder(TITULO)));
		texto.setEditable(false);
		texto.setOpaque(false);
		texto.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Prepara la validación. Sin entrada muestra los certificados del almacén para elegir
	 * uno; con entrada lee el certificado, lo valida y muestra el panel.
	 * @return este mismo panel, que queda como paso actual (salvo si el usuario cancela).
	 */
	public ValidarCertificado1 validar(InputStream entrada) {
		if (entrada == null) {
			// Asks which certificate store to open; null means the user cancelled.
			almacen = AlmacenCertificados.pedirYAbrir(cliente, cliente.getSignData());
			if (almacen == null) {
				// Back to the main panel. This panel is still returned but is never shown.
				cliente.inicializa();
				return this;
			}
			List<String> descripciones = new ArrayList<String>();
			try {
				// Descriptions are added in alias order, so list row i stays matched to
				// alias.get(i).
				alias = AlmacenCertificados.aliasConClave(almacen);
				for (String a : alias) {
					descripciones.add(AlmacenCertificados.describir((X509Certificate) almacen.getCertificate(a)));
				}
			} catch (Exception e) {
				// A failure partway keeps the rows already added. The list may then be shorter
				// than the aliases, but each row still matches its alias.
				logger.error(e.getMessage(), e);
			}
			lista = new JList<String>(descripciones.toArray(new String[0]));
			// With an empty list, selecting index 0 selects nothing, so siguientePaso shows the
			// no-selection warning.
			lista.setSelectedIndex(0);
			add(new JScrollPane(lista), BorderLayout.CENTER);
			add(texto, BorderLayout.SOUTH);
			cliente.pasoActual = this;
			cliente.ponTextoBarra(ELEGIR, VALIDAR, ANTERIOR, null, null);
		} else {
			add(texto, BorderLayout.CENTER);
			try {
				X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(entrada);
				// A certificate read from a file has no chain, so its issuer is looked up among
				// the trusted certificates.
				comprobar(c, null);
			} catch (Exception e) {
				logger.error(NO_LEIDO + e.getMessage(), e);
				texto.setText(NO_LEIDO + e.getMessage());
			} finally {
				// The stream is closed whether reading worked or not. A close failure is only
				// logged.
				try {
					entrada.close();
				} catch (Exception e) {
					logger.debug(e.getMessage());
				}
			}
			cliente.pasoActual = this;
			// In this branch the panel places and adds itself to the window, because the result is
			// shown right away.
			setBounds(0, 80, 655, 330);
			cliente.getContentPane().add(this);
			cliente.ponTextoBarra(RESULTADO, null, ANTERIOR, null, null);
			validate();
			cliente.repaint();
		}
		return this;
	}

	/**
	 * Valida el certificado elegido en la lista.
	 */
	public void siguientePaso() {
		// -1 covers both "no list built" and "nothing selected".
		int i = lista == null ? -1 : lista.getSelectedIndex();
		if (i < 0) {
			JOptionPane.showMessageDialog(cliente, NO_ELEGIDO, TITULO, JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			Certificate[] cadena = almacen.getCertificateChain(alias.get(i));
			// The second element of the chain is taken as the issuer. A chain of one certificate
			// falls back to the trusted-certificate lookup.
			comprobar((X509Certificate) cadena[0], cadena.length > 1 ? (X509Certificate) cadena[1] : null);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			texto.setText(e.getMessage());
		}
	}

	public void anteriorPaso() {
		cliente.getContentPane().remove(this);
		cliente.inicializa();
	}

	/**
	 * Consulta el estado del certificado por OCSP y muestra sus datos y el resultado.
	 * @param emisor emisor conocido, o null para buscarlo entre los de confianza.
	 */
	private void comprobar(X509Certificate c, X509Certificate emisor) {
		StringBuilder sb = new StringBuilder();
		sb.append("Titular: ").append(c.getSubjectX500Principal().getName());
		sb.append("\nEmisor: ").append(c.getIssuerX500Principal().getName());
		sb.append("\nValidez: desde ").append(fecha(c.getNotBefore())).append(" hasta ").append(fecha(c.getNotAfter()));
		// An issuer is needed for the OCSP request. Without one, no query is made and only the
		// certificate data and the error are shown.
		if (emisor == null) {
			ExtraValidators v = cliente.getValidators();
			if (v != null && v.getConfianza() != null) {
				emisor = ClienteOCSP.buscarEmisor(c, v.getConfianza());
			}
		}
		if (emisor == null) {
			logger.error(SIN_EMISOR);
			sb.append("\n").append(SIN_EMISOR);
		} else {
			try {
				// Uses the OCSP address from the current signing data.
				sb.append("\nEstado: ").append(estado(new ClienteOCSP().consultar(c, emisor, cliente.getSignData().getOcspURL())));
			} catch (Exception e) {
				logger.error(ERROR_OCSP + e.getMessage(), e);
				sb.append("\n").append(ERROR_OCSP).append(e.getMessage());
			}
		}
		texto.setText(sb.toString());
	}

	/** Texto del estado de una respuesta OCSP: Válido, Revocado (fecha) o Desconocido. */
	static String estado(RespuestaOCSP r) {
		// Only a revoked status adds its date, for example "REVOCADO (dd/MM/yyyy HH:mm:ss)". The
		// revocation date may be null, which shows as "-".
		if (r.getStatus() == EstadoCertificado.REVOCADO) {
			return r.getStatus() + " (" + fecha(r.getFechaRevocacion()) + ")";
		}
		return r.getStatus().toString();
	}

	static String fecha(Date d) {
		// Null gives "-". The pattern is day/month/year with 24-hour time. A new formatter is
		// built on each call, so no instance is shared between threads.
		return d == null ? "-" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(d);
	}

	/** CN del titular del certificado (o el nombre completo si no tiene). */
	static String cn(X509Certificate c) {
		String dn = c.getSubjectX500Principal().getName();
		try {
			// LdapName lists RDNs from the end of the DN text backwards. If there are several CN,
			// the last one written wins. For example "CN=Nombre,O=Org" gives "Nombre".
			for (Rdn rdn : new LdapName(dn).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return rdn.getValue().toString();
				}
			}
		} catch (Exception e) {
			// A DN that cannot be parsed falls back to the full name.
			logger.debug(e.getMessage());
		}
		return dn;
	}
}
