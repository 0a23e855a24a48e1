/*
 * Builds the signature-validation result step entirely in its constructor. It takes the given file
 * or asks for one, validates it with ValidarFirmaXML using the client's validators, and turns each
 * result into a tree node that NodoRenderer paints by validity. On success the panel becomes the
 * client's current step and is added to its content pane. When no file is chosen or validation
 * throws, the client is reset with inicializa and the panel is left unused. Anterior removes the
 * panel and hands control to the given IBtnAnt, or back to the main panel.
 */
package es.dranodor.firmaJava.cliente;

import es.dranodor.firmaJava.cliente.plugin.IBtnAnt;
import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin.Operation;
import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin.Target;
import es.dranodor.firmaJava.libreria.xades.ResultadoValidacion;
import es.dranodor.firmaJava.libreria.xades.ValidarFirmaXML;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Paso del asistente que valida un fichero de firma y muestra en un árbol el resultado
 * de cada firma y contrafirma que contiene.
 */
public class ValidarFirma1 extends JPanel implements PasoAsistente {

	static Log logger = LogFactory.getLog(ValidarFirma1.class);

	private static final String TITULO = "Resultado de la validación de ";
	private static final String BARRA = "Resultado de la validación de la firma";
	private static final String ANTERIOR = "Anterior";
	private static final String ERROR = "Error";
	private static final String NO_FIRMA = "El fichero no contiene una firma válida o no se pudo validar: ";

	private final ClienteDeFirma cliente;
	private final IBtnAnt btnAnt;

	/**
	 * Valida el fichero (o el que elija el usuario si es null) y muestra el resultado.
	 * @param btnAnt acción del botón Anterior; null vuelve al panel principal.
	 */
	public ValidarFirma1(ClienteDeFirma cliente, File fichero, IBtnAnt btnAnt) {
		this.cliente = cliente;
		this.btnAnt = btnAnt;
		if (fichero == null) {
			try {
				// A failure of the file selector is logged and treated like a cancel.
				fichero = cliente.fileDialog.getPathFile(Operation.cargar, Target.firmaXades, null, cliente);
			} catch (Exception e) {
				logger.debug("No se pudo recuperar el fichero", e);
			}
			if (fichero == null) {
				cliente.inicializa();
				return;
			}
		}
		List<ResultadoValidacion> resultados;
		try {
			resultados = new ValidarFirmaXML().validar(fichero, cliente.getValidators());
		} catch (Exception e) {
			logger.error(NO_FIRMA + fichero.getName(), e);
			JOptionPane.showMessageDialog(cliente, NO_FIRMA + fichero.getName() + "\n" + e.getMessage(), ERROR,
					JOptionPane.ERROR_MESSAGE);
			cliente.inicializa();
			return;
		}
		DefaultMutableTreeNode raiz = new DefaultMutableTreeNode(fichero.getName());
		// Signatures and countersignatures are numbered separately in result order: the results
		// signature, countersignature, signature give Firma 1, Contrafirma 1, Firma 2.
		int firmas = 0, contrafirmas = 0;
		for (ResultadoValidacion r : resultados) {
			String nombre = r.isContrafirma() ? "Contrafirma " + (++contrafirmas) : "Firma " + (++firmas);
			// Without a signer certificate the node shows Desconocido; otherwise it shows the
			// subject CN, or the full DN if there is none.
			String firmante = r.getFirmante() == null ? "Desconocido" : ValidarCertificado1.cn(r.getFirmante());
			DefaultMutableTreeNode nodo = new DefaultMutableTreeNode(
					new NodoRenderer.Firma(nombre + ": " + firmante, r.isValidate()));
			nodo.add(new DefaultMutableTreeNode("Nivel: " + (r.getNivelValido() == null ? "-" : r.getNivelValido())));
			nodo.add(new DefaultMutableTreeNode("Resultado: " + (r.isValidate() ? "Válida" : "No válida")));
			// The reason line appears only for invalid results.
			if (!r.isValidate()) {
				nodo.add(new DefaultMutableTreeNode("Motivo: " + r.getLog()));
			}
			nodo.add(new DefaultMutableTreeNode("Fecha de firma: " + ValidarCertificado1.fecha(r.getFechaFirma())));
			nodo.add(new DefaultMutableTreeNode("Estado del certificado: "
					+ (r.getCertStatus() == null ? "No consultado" : ValidarCertificado1.estado(r.getCertStatus()))));
			raiz.add(nodo);
		}
		JTree arbol = new JTree(raiz);
		arbol.setCellRenderer(new NodoRenderer());
		// getRowCount grows as rows open. Expanding row 0 (the file) exposes one row per
		// signature, and later iterations expand each of those in turn, so the whole two-level
		// tree ends up open.
		for (int i = 0; i < arbol.getRowCount(); i++) {
			arbol.expandRow(i);
		}
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(TITULO + fichero.getName()));
		add(new JScrollPane(arbol), BorderLayout.CENTER);

		cliente.pasoActual = this;
		setBounds(10, 90, 637, 300);
		cliente.getContentPane().add(this);
		cliente.ponTextoBarra(BARRA, null, ANTERIOR, null, null);
		validate();
		cliente.repaint();
	}

	/** No hay paso siguiente. */
	public void siguientePaso() {
	}

	public void anteriorPaso() {
		// The panel is removed before either path runs, so the next step starts from a content
		// pane without it.
		cliente.getContentPane().remove(this);
		if (btnAnt != null) {
			btnAnt.anterior(cliente);
		} else {
			cliente.inicializa();
		}
	}
}
