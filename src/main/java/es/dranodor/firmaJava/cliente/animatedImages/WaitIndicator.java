/*
 * Lays a translucent white panel over the whole layered pane, in the drag layer above normal
 * content, and shows it at once. setVisible hides or shows it, and dispose removes it.
 */
package es.dranodor.firmaJava.cliente.animatedImages;

import java.awt.Color;
import java.awt.event.MouseAdapter;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Capa que cubre la ventana mientras dura un trabajo, sin dejar pulsar lo que hay debajo.
 */
public class WaitIndicator {

	protected final JPanel capa = new JPanel();
	private final JLayeredPane panelCapas;

	public WaitIndicator(JLayeredPane panelCapas) {
		this.panelCapas = panelCapas;
		capa.setBackground(new Color(255, 255, 255, 220));
		// An empty listener makes the panel take mouse clicks, so they do not reach the components
		// beneath.
		capa.addMouseListener(new MouseAdapter() {});
		capa.setBounds(0, 0, panelCapas.getWidth(), panelCapas.getHeight());
		panelCapas.add(capa, JLayeredPane.DRAG_LAYER);
		capa.setVisible(true);
		panelCapas.repaint();
	}

	public void setVisible(boolean visible) {
		capa.setVisible(visible);
		panelCapas.repaint();
	}

	public boolean isVisible() {
		return capa.isVisible();
	}

	public void dispose() {
		panelCapas.remove(capa);
		panelCapas.repaint();
	}
}
