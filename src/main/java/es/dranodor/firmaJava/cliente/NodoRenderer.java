package es.dranodor.firmaJava.cliente;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Dibuja los nodos del árbol de resultados de validación: las firmas con una marca
 * verde (válida) o un aspa roja (no válida) y el texto del mismo color; las hojas, sin más.
 */
public class NodoRenderer extends DefaultTreeCellRenderer {

	private static final Color VERDE = new Color(0, 128, 0);

	/** Dato de un nodo de firma: su texto y si es válida. */
	static class Firma {
		final String texto;
		final boolean valida;

		Firma(String texto, boolean valida) {
			this.texto = texto;
			this.valida = valida;
		}

		public String toString() {
			return texto;
		}
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// super sets the text, the selection colours and the default icons. Everything below
		// overrides them.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Object dato = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (dato instanceof Firma) {
			final boolean valida = ((Firma) dato).valida;
			// This also replaces the selected-row text colour, so validity stays visible on
			// selected rows.
			setForeground(valida ? VERDE : Color.RED);
			setIcon(new Icon() {
				public void paintIcon(Component c, Graphics g, int x, int y) {
					// Draws on a copy so the stroke and hints don't leak into the tree. The copy
					// is disposed at the end.
					Graphics2D g2 = (Graphics2D) g.create();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setStroke(new BasicStroke(3));
					g2.setColor(valida ? VERDE : Color.RED);
					if (valida) {
						// Check mark inside the 16x16 icon: (2,8) to (6,13) to (14,3).
						g2.drawPolyline(new int[] {x + 2, x + 6, x + 14}, new int[] {y + 8, y + 13, y + 3}, 3);
					} else {
						g2.drawLine(x + 3, y + 3, x + 13, y + 13);
						g2.drawLine(x + 13, y + 3, x + 3, y + 13);
					}
					g2.dispose();
				}

				public int getIconWidth() {
					return 16;
				}

				public int getIconHeight() {
					return 16;
				}
			});
		} else if (leaf) {
			setIcon(null);
		}
		return this;
	}
}
