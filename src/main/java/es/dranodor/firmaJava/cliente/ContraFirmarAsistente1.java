/*
 * Wizard step that counter-signs an existing XAdES signature file. The constructor reuses
 * FirmarAsistente2.Certificados to open the configured keystore and place the certificate list in
 * the client window. If the store does not open, abrir has already returned the client to the menu
 * and this panel stays empty. siguientePaso asks where to save, reads the chosen key and chain,
 * and counter-signs into memory with the client's XAdES type, role list, optional TSA and
 * validators. It then writes the file and returns to the menu.
 */
package es.dranodor.firmaJava.cliente;

import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin.Operation;
import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin.Target;
import es.dranodor.firmaJava.libreria.xades.FirmaXML;
import es.dranodor.firmaJava.libreria.xades.ResultadoValidacion;

import java.awt.Cursor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asistente de contrafirma: elección del certificado y contrafirma de una firma XAdES ya validada.
 */
public class ContraFirmarAsistente1 extends JPanel implements PasoAsistente {

	static Log logger = LogFactory.getLog(ContraFirmarAsistente1.class);

	private static final String TITULO = "Certificado de contrafirma";
	private static final String PASO = "Contrafirma: elija el certificado";
	private static final String CONTRAFIRMAR = "Contrafirmar";
	private static final String ETIQUETA = "<html>Firma a contrafirmar: %s<br>Elija el certificado de la contrafirma:</html>";
	private static final String GUARDADA = "Se ha guardado la contrafirma en:\n";
	private static final String ERROR = "No se pudo contrafirmar: ";

	private final ClienteDeFirma cliente;
	private final File firma;
	private final FirmarAsistente2.Certificados certificados;

	/**
	 * @param firma fichero de firma XAdES a contrafirmar
	 * @param resultados validación previa de la firma; no se usa (el cliente pasa null)
	 */
	public ContraFirmarAsistente1(ClienteDeFirma cliente, File firma, List<ResultadoValidacion> resultados) {
		this.cliente = cliente;
		this.firma = firma;
		this.certificados = FirmarAsistente2.Certificados.abrir(cliente);
		if (certificados != null) {
			certificados.montar(cliente, this, TITULO, String.format(ETIQUETA, firma.getName()), PASO, CONTRAFIRMAR);
		}
	}

	/** Contrafirma la firma con el certificado elegido y la guarda donde diga el usuario. */
	public void siguientePaso() {
		SignData sd = cliente.getSignData();
		// Only the last extension is dropped before the suffix is added: "contrato.xsig" gives
		// "contrato-contrafirma.xsig", and "contrato" gives "contrato-contrafirma.xsig".
		String nombre = firma.getName().replaceFirst("\\.[^.]*$", "") + "-contrafirma.xsig";
		try {
			File salida = cliente.fileDialog.getPathFile(Operation.salvar, Target.firmaXades, nombre, cliente);
			// Cancelling the save dialog leaves the step unchanged, because the certificate is
			// read only after a destination is chosen.
			if (salida == null) return;
			// elegir switches to the wait cursor. The success path restores the cursor before the
			// message, and Certificados.error restores it on failure.
			certificados.elegir(cliente);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new FirmaXML(certificados.clave, certificados.cadena).contraFirmar(firma, sd.getTipoFirmaXades(), sd.getLista(),
					sd.isTSA() ? sd.getServTsaURL() : null, certificados.validadores, out);
			Files.write(salida.toPath(), out.toByteArray());
			logger.info("Contrafirma guardada en " + salida);
			cliente.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(cliente, GUARDADA + salida.getPath(), CONTRAFIRMAR, JOptionPane.INFORMATION_MESSAGE);
			cliente.inicializa();
		} catch (Exception e) {
			FirmarAsistente2.Certificados.error(cliente, ERROR, e);
		}
	}

	/** Vuelve al menú principal. */
	public void anteriorPaso() {
		cliente.inicializa();
	}
}
