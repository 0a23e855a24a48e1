package es.dranodor.firmaJava.cliente;

import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin.Operation;
import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin.Target;
import es.dranodor.firmaJava.libreria.xades.ExtraValidators;
import es.dranodor.firmaJava.libreria.xades.FirmaPkcs7;
import es.dranodor.firmaJava.libreria.xades.FirmaXML;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Segundo paso del asistente de firma: elección del certificado y firma de los documentos
 * elegidos en {@link FirmarAsistente1} (<code>cliente.listaFicheros</code>).
 */
public class FirmarAsistente2 extends JPanel implements PasoAsistente {

	static Log logger = LogFactory.getLog(FirmarAsistente2.class);

	private static final String TITULO = "Certificado de firma";
	private static final String PASO = "Paso 2: elija el certificado y firme";
	private static final String FIRMAR = "Firmar";
	private static final String ETIQUETA = "Documentos a firmar: %d. Elija el certificado de firma:";
	private static final String FIRMAS_GUARDADAS = "Se han guardado las firmas:\n";
	private static final String ERROR_FIRMA = "No se pudo firmar: ";
	private static final String ERROR = "Error";
	private static final String SIN_CLAVES = "El almacén no contiene ningún certificado con clave privada.";
	private static final String ERROR_ALMACEN = "No se pudo leer el almacén: ";

	private final ClienteDeFirma cliente;
	private final Certificados certificados;

	/**
	 * Abre el almacén del cliente y muestra sus certificados; si no se abre vuelve al menú.
	 */
	public FirmarAsistente2(ClienteDeFirma cliente) {
		this.cliente = cliente;
		this.certificados = Certificados.abrir(cliente);
		// Certificados.abrir returns null after showing why and sending the client back to the
		// menu, so this panel is then never mounted.
		if (certificados != null) {
			certificados.montar(cliente, this, TITULO, String.format(ETIQUETA, cliente.listaFicheros.size()), PASO, FIRMAR);
		}
	}

	/** Firma los documentos con el certificado elegido y guarda las firmas donde diga el usuario. */
	public void siguientePaso() {
		SignData sd = cliente.getSignData();
		// Each signature is named after its document plus this extension, e.g. "informe.pdf" gives
		// "informe.pdf.p7s".
		String ext = sd.isFirmaPkcs7() ? ".p7s" : ".xsig";
		List<File> docs = new ArrayList<File>();
		for (String f : cliente.listaFicheros) {
			docs.add(new File(f));
		}
		try {
			List<File> escritos = new ArrayList<File>();
			if (sd.isOneSignPerFile()) {
				// In one-signature-per-document mode the user picks a directory, and each
				// signature is written there under its document's name.
				File dir = cliente.fileDialog.getPathFile(Operation.salvar, Target.directorio, null, cliente);
				// Cancelling returns before the certificate is read, so no wait cursor is set and
				// the step stays open.
				if (dir == null) return;
				// The certificate is read only after a destination is chosen. elegir sets the wait
				// cursor, which is reset on success or error.
				certificados.elegir(cliente);
				for (File doc : docs) {
					// Signatures are written one by one. If one fails, those already written stay
					// on disk but are not listed.
					escritos.add(firmar(sd, Collections.singletonList(doc), new File(dir, doc.getName() + ext)));
				}
			} else {
				// One signature file for all documents. The suggested name comes from the first
				// document, so the list must not be empty.
				File salida = cliente.fileDialog.getPathFile(Operation.salvar,
						sd.isFirmaPkcs7() ? Target.firmaPkcs7 : Target.firmaXades, docs.get(0).getName() + ext, cliente);
				if (salida == null) return;
				certificados.elegir(cliente);
				escritos.add(firmar(sd, docs, salida));
			}
			StringBuilder sb = new StringBuilder(FIRMAS_GUARDADAS);
			for (File f : escritos) {
				sb.append(f.getPath()).append('\n');
			}
			// Restores the cursor set by elegir before the modal dialog blocks.
			cliente.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(cliente, sb.toString(), FIRMAR, JOptionPane.INFORMATION_MESSAGE);
			// Only success resets the client. On error the step stays, so the user can pick
			// another certificate and retry.
			cliente.inicializa();
		} catch (Exception e) {
			Certificados.error(cliente, ERROR_FIRMA, e);
		}
	}

	/** Firma los documentos en un único fichero de firma. */
	private File firmar(SignData sd, List<File> docs, File salida) throws Exception {
		// The signature is built in memory and written only once it is complete, so a failed
		// signature leaves no partial file.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (sd.isFirmaPkcs7()) {
			FirmaPkcs7.firmar(docs, certificados.clave, certificados.cadena, out);
		} else {
			// The TSA URL is passed only when TSA is enabled, and null otherwise.
			new FirmaXML(certificados.clave, certificados.cadena).firmar(docs, sd.getTipoFirmaXades(), sd.getLista(),
					sd.isTSA() ? sd.getServTsaURL() : null, certificados.validadores, out);
		}
		// Creates the file, or overwrites an existing one at that path.
		Files.write(salida.toPath(), out.toByteArray());
		logger.info("Firma guardada en " + salida);
		return salida;
	}

	/** Vuelve a la lista de documentos, que se conserva. */
	public void anteriorPaso() {
		// Removes this panel before the previous step adds its own to the content pane.
		cliente.getContentPane().remove(this);
		new FirmarAsistente1(cliente);
		cliente.repaint();
	}

	/**
	 * Paso de elección de certificado del almacén configurado, compartido por los asistentes de
	 * firma y de contrafirma.
	 */
	static class Certificados {
		private final KeyStore ks;
		/**
		 * alias and the list model share indexes: entry i of the list describes the certificate of
		 * alias i.
		 */
		private final List<String> alias;
		private final JList<String> lista;
		PrivateKey clave;
		X509Certificate[] cadena;
		ExtraValidators validadores;

		private Certificados(KeyStore ks, List<String> alias, DefaultListModel<String> modelo) {
			this.ks = ks;
			this.alias = alias;
			this.lista = new JList<String>(modelo);
			lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The first certificate is preselected, so Next works without a click.
			lista.setSelectedIndex(0);
		}

		/** @return el almacén abierto con sus certificados, o null (el cliente vuelve al menú) */
		static Certificados abrir(ClienteDeFirma cliente) {
			KeyStore ks = AlmacenCertificados.pedirYAbrir(cliente, cliente.getSignData());
			try {
				if (ks != null) {
					// Only aliases with a private key are listed, since only they can sign.
					List<String> alias = AlmacenCertificados.aliasConClave(ks);
					DefaultListModel<String> modelo = new DefaultListModel<String>();
					for (String a : alias) {
						// Assumes every listed certificate is X.509; any other type makes this
						// cast throw.
						modelo.addElement(AlmacenCertificados.describir((X509Certificate) ks.getCertificate(a)));
					}
					if (!alias.isEmpty()) {
						return new Certificados(ks, alias, modelo);
					}
					JOptionPane.showMessageDialog(cliente, SIN_CLAVES, TITULO, JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception e) {
				error(cliente, ERROR_ALMACEN, e);
			}
			// Reached when the store is cancelled (ks null), holds no keyed certificate, or fails
			// to read.
			cliente.inicializa();
			return null;
		}

		/** Coloca el paso, con la lista de certificados, en la ventana del cliente. */
		void montar(ClienteDeFirma cliente, JPanel paso, String titulo, String etiqueta, String textoPaso, String siguiente) {
			// paso must implement PasoAsistente, because the bar's Next and Previous buttons call
			// it.
			cliente.pasoActual = (PasoAsistente) paso;
			paso.setLayout(new BorderLayout(5, 5));
			paso.setBorder(BorderFactory.createTitledBorder(titulo));
			paso.add(new JLabel(etiqueta), BorderLayout.NORTH);
			paso.add(new JScrollPane(lista), BorderLayout.CENTER);
			paso.setBounds(10, 90, 637, 300);
			cliente.getContentPane().add(paso);
			cliente.ponTextoBarra(textoPaso, siguiente, I18n.getResource("cliente.clidefirma.text3"), null, null);
			cliente.repaint();
		}

		/**
		 * Toma la clave y la cadena del certificado elegido, los validadores del cliente, y deja
		 * el certificado en <code>cliente.cert</code>.
		 */
		void elegir(ClienteDeFirma cliente) throws Exception {
			// With no selection (-1) the first certificate is used.
			String a = alias.get(Math.max(0, lista.getSelectedIndex()));
			cliente.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Certificate[] c = ks.getCertificateChain(a);
			// Copies the chain into an X509Certificate array. An element of another type throws
			// ArrayStoreException.
			cadena = Arrays.copyOf(c, c.length, X509Certificate[].class);
			clave = AlmacenCertificados.clave(ks, a);
			validadores = cliente.getValidators();
			// Element 0 of a KeyStore chain is the signer's own certificate.
			cliente.cert = cadena[0];
		}

		/** Muestra el error y deja el asistente en el paso actual. */
		static void error(ClienteDeFirma cliente, String mensaje, Exception e) {
			logger.error(mensaje, e);
			cliente.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(cliente, mensaje + e.getMessage(), ERROR, JOptionPane.ERROR_MESSAGE);
		}
	}
}
