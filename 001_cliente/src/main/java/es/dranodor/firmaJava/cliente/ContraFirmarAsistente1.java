package es.dranodor.firmaJava.cliente;

import java.io.File;
import java.util.List;

import javax.swing.JPanel;

import es.dranodor.firmaJava.libreria.xades.ResultadoValidacion;

/** Asistente de contrafirma. */
public class ContraFirmarAsistente1 extends JPanel implements PasoAsistente {

	public ContraFirmarAsistente1(ClienteDeFirma cliente, File firma, List<ResultadoValidacion> resultados) {
	}

	public void siguientePaso() {
		throw new UnsupportedOperationException("issue 8");
	}

	public void anteriorPaso() {
		throw new UnsupportedOperationException("issue 8");
	}
}
