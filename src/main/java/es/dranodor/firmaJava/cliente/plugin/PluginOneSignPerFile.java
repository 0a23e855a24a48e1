/*
 * Stores a single yes/no choice under firma.unaPorFichero as "S" or "N". getSignData copies it
 * into SignData, reading the saved configuration afresh on each call.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.SignData;
import es.dranodor.firmaJava.configuracion.Configuracion;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Map;

import javax.swing.JCheckBox;

/**
 * Plugin para elegir si se genera una firma por cada fichero o una sola firma con todos.
 */
public class PluginOneSignPerFile extends PluginConfiguracion {

	private static final String CLAVE = "firma.unaPorFichero";

	final JCheckBox unaPorFichero = new JCheckBox("Generar una firma por cada fichero");

	public PluginOneSignPerFile() {
		super("Una firma por fichero", KeyEvent.VK_U);
		fila(unaPorFichero);
	}

	void cargar(Configuracion c) {
		// Only an exact "S" (after trimming) checks the box, so missing, "N" or "s" leave it off.
		unaPorFichero.setSelected(esS(c.getValor(CLAVE)));
	}

	Map<String, String> valores() {
		return Collections.singletonMap(CLAVE, sn(unaPorFichero.isSelected()));
	}

	public SignData getSignData(SignData sd) {
		sd.setOneSignPerFile(esS(configuracion().getValor(CLAVE)));
		return sd;
	}
}
