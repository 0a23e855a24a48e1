package es.dranodor.pruebas;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

/**
 * Ayudas de las pruebas para manejar las ventanas del cliente como lo haría el usuario.
 */
public class Ventanas {

	/** Arranca el programa con ClienteDeFirma.main y devuelve su ventana, ya visible. */
	public static ClienteDeFirma arrancar(String... args) throws Exception {
		// Frames open before the start are skipped, so a client window left from an earlier test
		// is not returned.
		List<Frame> antes = Arrays.asList(Frame.getFrames());
		// main runs on its own thread so this one can poll; 300 tries of 50 ms give up after about
		// 15 seconds.
		new Thread(() -> ClienteDeFirma.main(args)).start();
		for (int i = 0; i < 300; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof ClienteDeFirma && f.isVisible() && !antes.contains(f)) {
					return (ClienteDeFirma) f;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se abrió la ventana del cliente");
	}

	/** Cierra todas las ventanas del programa. */
	public static void cerrarTodo() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Espera a que alguna ventana visible muestre el texto y devuelve todo lo que muestran. */
	public static String esperar(String texto) throws Exception {
		String todo = "";
		for (int i = 0; i < 300 && !todo.contains(texto); i++) {
			Thread.sleep(50);
			StringBuilder sb = new StringBuilder();
			// Texts are read on the event thread so the component tree doesn't change during the
			// walk.
			EventQueue.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					sb.append(textos(w));
				}
			});
			todo = sb.toString();
		}
		if (!todo.contains(texto)) {
			throw new AssertionError("No apareció «" + texto + "» en: " + todo);
		}
		return todo;
	}

	/** Espera a un diálogo visible que contenga el texto y lo devuelve. */
	public static JDialog dialogo(String texto) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && textos(w).contains(texto)) {
					// Mostrarlo pone en cola, con este cerrojo, el aviso con el que JOptionPane borra
					// su respuesta: pulsar antes de que pase perdería lo pulsado
					synchronized (w.getTreeLock()) {
					}
					// This empty task returns only after every event queued before it has run.
					EventQueue.invokeAndWait(() -> {});
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No apareció el diálogo con: " + texto);
	}

	/** Espera a que se pida la contraseña del almacén, la escribe y pulsa OK. */
	public static void contrasena(String password) throws Exception {
		JDialog d = dialogo("Contraseña de ");
		JPasswordField campo = buscar(d, JPasswordField.class);
		EventQueue.invokeAndWait(() -> campo.setText(password));
		cerrar(d, "OK");
	}

	/** Textos de los componentes visibles (etiquetas, botones, campos, listas, árboles, menús). */
	public static String textos(Component c) {
		StringBuilder sb = new StringBuilder();
		if (!visible(c)) {
			return "";
		}
		if (c instanceof JLabel) {
			sb.append(((JLabel) c).getText()).append('\n');
		} else if (c instanceof AbstractButton) {
			sb.append(((AbstractButton) c).getText()).append('\n');
		} else if (c instanceof JTextComponent) {
			sb.append(((JTextComponent) c).getText()).append('\n');
		} else if (c instanceof JList) {
			for (int i = 0; i < ((JList<?>) c).getModel().getSize(); i++) {
				sb.append(((JList<?>) c).getModel().getElementAt(i)).append('\n');
			}
		} else if (c instanceof JTree) {
			for (int i = 0; i < ((JTree) c).getRowCount(); i++) {
				sb.append(((JTree) c).getPathForRow(i).getLastPathComponent()).append('\n');
			}
		}
		for (Component h : hijos(c)) {
			sb.append(textos(h));
		}
		return sb.toString();
	}

	/** Busca el primer componente visible de la clase indicada dentro del contenedor. */
	public static <T> T buscar(Component c, Class<T> clase) {
		if (clase.isInstance(c) && c.isShowing()) {
			return clase.cast(c);
		}
		for (Component h : hijos(c)) {
			T t = buscar(h, clase);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Espera al botón o menú visible con ese texto y lo pulsa en el hilo de eventos, sin esperar. */
	public static void pulsar(Component c, String texto) throws Exception {
		for (int i = 0; i < 300; i++) {
			AbstractButton b = boton(c, texto);
			if (b != null) {
				// invokeLater, not invokeAndWait: a click that opens a modal dialog would
				// otherwise block the test until that dialog closes.
				EventQueue.invokeLater(() -> b.doClick());
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No hay botón " + texto + " en " + textos(c));
	}

	private static AbstractButton boton(Component c, String texto) {
		// Only an exact text on an enabled button matches; pulsar keeps retrying a disabled one
		// until it is enabled or time runs out.
		if (c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText())
				&& visible(c) && c.isEnabled()) {
			return (AbstractButton) c;
		}
		for (Component h : hijos(c)) {
			AbstractButton b = boton(h, texto);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Pulsa una entrada del menú de la ventana. */
	public static void menu(ClienteDeFirma cliente, String texto) throws Exception {
		pulsar(cliente.getJMenuBar(), texto);
	}

	/** Cierra el diálogo pulsando el botón indicado y espera a que desaparezca. */
	public static void cerrar(JDialog d, String boton) throws Exception {
		pulsar(d, boton);
		// Waits at most about 5 seconds, and returns without error if the dialog is still showing.
		for (int i = 0; i < 100 && d.isShowing(); i++) {
			Thread.sleep(50);
		}
	}

	/** Visible en pantalla, o entrada de un menú aunque esté cerrado. */
	private static boolean visible(Component c) {
		// Menu items sit in a popup that isn't showing while the menu is closed; isVisible lets
		// them still be read and found.
		return c.isShowing() || c.getParent() instanceof JPopupMenu && c.isVisible();
	}

	private static Component[] hijos(Component c) {
		// A JMenu keeps its items in its popup, not among its own components, so they are fetched
		// separately.
		if (c instanceof JMenu) {
			return ((JMenu) c).getMenuComponents();
		}
		return c instanceof Container ? ((Container) c).getComponents() : new Component[0];
	}
}
