package es.dranodor.firmaJava.cliente;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Modelo de la tabla de ficheros a firmar: nombre, tamaño, ver, carpeta y quitar.
 * Cada celda devuelve el {@link FirmarAsistente1.FileToSignDataModel} de su fila.
 */
public class FilesToSignModel extends AbstractTableModel {

	private final ArrayList<FirmarAsistente1.FileToSignDataModel> ficheros;

	public FilesToSignModel(ArrayList<FirmarAsistente1.FileToSignDataModel> ficheros) {
		this.ficheros = ficheros;
	}

	public int getRowCount() {
		return ficheros == null ? 0 : ficheros.size();
	}

	public int getColumnCount() {
		// Five columns are assumed by setTableColumnWidths and by the renderer's column switch.
		return 5;
	}

	public String getColumnName(int col) {
		// Columns 2 to 4 have no header; the renderer draws their content.
		return col == 0 ? "Nombre" : col == 1 ? "Tamaño" : "";
	}

	public Object getValueAt(int fila, int col) {
		// The column is ignored: every cell of a row returns that row's entry.
		return ficheros.get(fila);
	}
}
