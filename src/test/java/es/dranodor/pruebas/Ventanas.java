package es.dranodor.pruebas;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Ayudas de las pruebas para manejar las ventanas del cliente como lo haría el usuario.
 */
public class Ventanas {

	/** Arranca el programa con ClienteDeFirma.main y devuelve su ventana, ya visible. */
	public static ClienteDeFirma arrancar(String... args) throws Exception {
		List<Frame> antes = Arrays.asList(Frame.getFrames());
		ClienteDeFirma.main(args);
		for (int i = 0; i < 200; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof ClienteDeFirma && f.isVisible() && !antes.contains(f)) {
					return (ClienteDeFirma) f;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se abrió la ventana del cliente");
	}

	/** Espera a un diálogo visible que contenga el texto y lo devuelve. */
	public static JDialog dialogo(String texto) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && textos(w).toString().contains(texto)) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No apareció el diálogo con: " + texto);
	}

	/** Todos los textos visibles del contenedor (etiquetas, botones, campos, menús). */
	public static List<String> textos(Component c) {
		List<String> lista = new ArrayList<String>();
		if (c instanceof JLabel) {
			lista.add(((JLabel) c).getText());
		} else if (c instanceof AbstractButton) {
			lista.add(((AbstractButton) c).getText());
		} else if (c instanceof JTextComponent) {
			lista.add(((JTextComponent) c).getText());
		}
		for (Component h : hijos(c)) {
			lista.addAll(textos(h));
		}
		return lista;
	}

	/** Busca el primer componente de la clase indicada dentro del contenedor. */
	public static <T> T buscar(Component c, Class<T> clase) {
		if (clase.isInstance(c)) {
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

	/** Pulsa, en el hilo de eventos y sin esperar, el botón o menú con ese texto. */
	public static void pulsar(Component c, String texto) {
		final AbstractButton b = boton(c, texto);
		if (b == null) {
			throw new AssertionError("No hay botón " + texto + " en " + textos(c));
		}
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	private static AbstractButton boton(Component c, String texto) {
		if (c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText())) {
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
	public static void menu(ClienteDeFirma cliente, String texto) {
		pulsar(cliente.getJMenuBar(), texto);
	}

	/** Cierra el diálogo pulsando el botón indicado y espera a que desaparezca. */
	public static void cerrar(JDialog d, String boton) throws Exception {
		pulsar(d, boton);
		for (int i = 0; i < 100 && d.isShowing(); i++) {
			Thread.sleep(50);
		}
	}

	private static Component[] hijos(Component c) {
		if (c instanceof JMenu) {
			return ((JMenu) c).getMenuComponents();
		}
		return c instanceof Container ? ((Container) c).getComponents() : new Component[0];
	}
}
