/*
 * Paints every cell of the files-to-sign table with this one label, reconfigured on each call from
 * the row's FileToSignDataModel. Column 0 shows the file name, 1 the size, 2 a view text, 3 a
 * folder icon and any other column a remove text.
 */
package es.dranodor.firmaJava.cliente;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Pinta las celdas de la tabla de ficheros a firmar a partir del
 * {@link FirmarAsistente1.FileToSignDataModel} de la fila.
 */
public class FilesToSignRenderer extends JLabel implements TableCellRenderer {

	private static final ImageIcon CARPETA =
		new ImageIcon(FilesToSignRenderer.class.getResource("/es/dranodor/firmaJava/cliente/graficos/carpeta.png"));

	public FilesToSignRenderer() {
		// A JLabel paints its background only when opaque, which the selection colours below rely
		// on.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable tabla, Object valor, boolean seleccionado,
			boolean foco, int fila, int col) {
		File f = new File(((FirmarAsistente1.FileToSignDataModel) valor).getUri());
		// The same label serves every cell, so leftovers from the previous cell are cleared first.
		setIcon(null);
		setToolTipText(null);
		setText(null);
		setHorizontalAlignment(col == 0 ? SwingConstants.LEFT : SwingConstants.CENTER);
		setFont(col == 4 ? tabla.getFont().deriveFont(10f) : tabla.getFont());
		switch (col) {
		case 0: setText(f.getName()); setToolTipText(f.getPath()); break;
		// The size is rounded up to whole kilobytes: 1 or 1024 bytes show 1 KB, 1025 bytes show 2
		// KB, and an empty or missing file shows 0 KB.
		case 1: setText(((f.length() + 1023) / 1024) + " KB"); break;
		case 2: setText("ver"); setToolTipText("Ver el documento"); break;
		case 3: setIcon(CARPETA); setToolTipText("Abrir la carpeta"); break;
		default: setText("Quitar"); setToolTipText("Quitar de la lista");
		}
		setBackground(seleccionado ? tabla.getSelectionBackground() : tabla.getBackground());
		setForeground(seleccionado ? tabla.getSelectionForeground() : tabla.getForeground());
		return this;
	}
}
