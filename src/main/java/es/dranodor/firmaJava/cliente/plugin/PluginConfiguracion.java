package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.I18n;
import es.dranodor.firmaJava.configuracion.Configuracion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base de los plugins de configuración: una entrada de menú que abre un diálogo modal con
 * Aceptar/Cancelar; los valores se leen de la configuración y se guardan en el Cliente.properties
 * del usuario.
 */
abstract class PluginConfiguracion implements IPlugin {

	static Log logger = LogFactory.getLog(PluginConfiguracion.class);

	private static final String ACEPTAR = I18n.getResource("cliente.clidefirma.text17");
	private static final String CANCELAR = I18n.getResource("cliente.clidefirma.text22");
	private static final String AVISO = I18n.getResource("cliente.clidefirma.text9");
	private static final String TITULO = "Configuración - ";

	private final String nombre;
	private final int atajo;
	/**
	 * Next free grid row; each call to fila takes one.
	 */
	private int filas = 0;
	/**
	 * Set through setOwner. While it is null, the dialog has no owner and is centred on the
	 * screen.
	 */
	JFrame owner = null;
	JDialog dialogo = null;
	final JPanel panel = new JPanel(new GridBagLayout());

	PluginConfiguracion(String nombre, int atajo) {
		this.nombre = nombre;
		this.atajo = atajo;
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10),
				BorderFactory.createTitledBorder(nombre)));
	}

	/** Pone en los campos del diálogo los valores de la configuración. */
	abstract void cargar(Configuracion c);

	/** @return valores de los campos del diálogo, por clave de Cliente.properties */
	abstract Map<String, String> valores();

	/** @return texto del error de los campos, o null si son correctos */
	String validar() {
		return null;
	}

	public void setOwner(JFrame owner) {
		this.owner = owner;
	}

	public ArrayList<JMenuItem> getMenuItems() {
		ArrayList<JMenuItem> lista = new ArrayList<JMenuItem>();
		JMenuItem item = new JMenuItem(nombre);
		item.setAccelerator(KeyStroke.getKeyStroke(atajo, InputEvent.ALT_DOWN_MASK));
		item.addActionListener(e -> mostrar());
		lista.add(item);
		return lista;
	}

	/** Muestra el diálogo con los valores actuales; vuelve al cerrarse. */
	void mostrar() {
		// Fields are reloaded on every opening, so values left by a cancelled edit are not shown
		// again.
		cargar(configuracion());
		// The dialog is built once and reused. After cerrar has disposed it, setVisible shows it
		// again.
		if (dialogo == null) {
			dialogo = new JDialog(owner, TITULO + nombre, true);
			JButton aceptar = new JButton(ACEPTAR);
			JButton cancelar = new JButton(CANCELAR);
			aceptar.addActionListener(e -> aceptar());
			cancelar.addActionListener(e -> cerrar());
			JPanel botones = new JPanel();
			botones.add(aceptar);
			botones.add(cancelar);
			dialogo.add(panel, BorderLayout.CENTER);
			dialogo.add(botones, BorderLayout.SOUTH);
			dialogo.setResizable(false);
			dialogo.getRootPane().setDefaultButton(aceptar);
		}
		dialogo.pack();
		dialogo.setLocationRelativeTo(owner);
		// The dialog is modal, so this call returns only after Aceptar, Cancelar or the window is
		// closed.
		dialogo.setVisible(true);
	}

	/**
	 * Guarda los valores si son correctos, refresca los datos de firma del cliente y cierra.
	 * @return false si hubo un error (se avisa y no se guarda nada)
	 */
	boolean aceptar() {
		// Validation runs before anything is saved. On error the dialog stays open with the user's
		// input.
		String error = validar();
		if (error != null) {
			avisar(error);
			return false;
		}
		// Saved before refreshing, so refreshSignData reads the new values.
		Configuracion.guardarValores(valores());
		// Only a ClienteDeFirma owner gets its signing data refreshed.
		if (owner instanceof ClienteDeFirma)
			((ClienteDeFirma) owner).refreshSignData();
		cerrar();
		return true;
	}

	void avisar(String mensaje) {
		JOptionPane.showMessageDialog(dialogo, mensaje, AVISO, JOptionPane.WARNING_MESSAGE);
	}

	private void cerrar() {
		if (dialogo != null) {
			dialogo.setVisible(false);
			dialogo.dispose();
		}
	}

	/** Añade una fila al panel: a la izquierda un texto o componente, a la derecha los campos. */
	void fila(Object izquierda, JComponent... campos) {
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = filas++;
		g.anchor = GridBagConstraints.WEST;
		g.insets = new Insets(2, 5, 2, 5);
		// With no fields, the left item spans the whole row and takes the spare width.
		g.gridwidth = campos.length == 0 ? GridBagConstraints.REMAINDER : 1;
		g.weightx = campos.length == 0 ? 1 : 0;
		// izquierda must be a JComponent or a String; any other type fails the cast.
		panel.add(izquierda instanceof JComponent ? (JComponent) izquierda : new JLabel((String) izquierda), g);
		for (int i = 0; i < campos.length; i++) {
			// The first field takes the spare width and stretches; the rest keep their size. The
			// last field closes the row. For example, ("Fichero", ruta, examinar) puts ruta in
			// column 1, stretched, and examinar in column 2.
			g.gridx = i + 1;
			g.gridwidth = i == campos.length - 1 ? GridBagConstraints.REMAINDER : 1;
			g.weightx = i == 0 ? 1 : 0;
			g.fill = i == 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
			panel.add(campos[i], g);
		}
	}

	/** @return configuración por defecto más la del usuario, leída ahora */
	static Configuracion configuracion() {
		// A new instance on each call, so values saved a moment ago are read.
		Configuracion c = new Configuracion();
		c.cargarConfiguracion();
		return c;
	}

	static String sn(boolean valor) {
		// Yes/no values are stored as "S"/"N".
		return valor ? "S" : "N";
	}

	static boolean esS(String valor) {
		// Anything but "S", including null, counts as no.
		return "S".equals(valor);
	}

	static String texto(String valor) {
		return valor == null ? "" : valor;
	}

	/**
	 * Pide un fichero con el selector del cliente de firma (si lo hay) o con FileDialog.
	 * @return el fichero elegido, o null si se cancela
	 */
	static File elegirFichero(Object cliente, Component padre, IFileSelectorPlugin.Target destino) {
		// Uses the client's file selector when there is one. Any other owner, including null, gets
		// a FileDialog.
		IFileSelectorPlugin selector = cliente instanceof ClienteDeFirma ? ((ClienteDeFirma) cliente).fileDialog : new FileDialog();
		try {
			return selector.getPathFile(IFileSelectorPlugin.Operation.cargar, destino, null, padre);
		} catch (NoFileReturnedException e) {
			logger.debug("No se ha elegido fichero", e);
			return null;
		}
	}
}
