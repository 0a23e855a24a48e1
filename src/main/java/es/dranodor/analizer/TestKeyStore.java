package es.dranodor.analizer;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;

/** Comprueba que el almacén configurado se abre y tiene alguna clave privada. */
public class TestKeyStore implements ITester {

	private final ClienteDeFirma cliente;

	public TestKeyStore(ClienteDeFirma cliente) {
		this.cliente = cliente;
	}

	public String getTestName() {
		return "Almacén de certificados";
	}

	public boolean test() throws AnalizerException {
		// Passes only when the store opens and holds a private key. A cancelled password dialog
		// counts as a failure.
		return ClaveAlmacen.abrir(cliente) != null;
	}
}
