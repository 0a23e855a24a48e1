package es.dranodor.firmaJava.cliente.animatedImages;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;

/**
 * Indicador de espera que muestra la etiqueta indicada (texto e icono animado) sobre la ventana.
 */
public class GifWaitIndicator extends WaitIndicator {

	public GifWaitIndicator(JLayeredPane panelCapas, JLabel etiqueta) {
		super(panelCapas);
		// BorderLayout.CENTER lets the label take the whole layer.
		capa.setLayout(new BorderLayout());
		capa.add(etiqueta, BorderLayout.CENTER);
		// The layer is already on screen, so it is laid out again after the label is added.
		capa.validate();
	}
}
