/*
 * Sustituto local de la biblioteca de tipos MIME de.sty.io.mimetype, que no se distribuye por
 * ningún repositorio accesible: solo lo que usa el cliente.
 */
package de.sty.io.mimetype;

public class MimeType {

	private final String name;

	public MimeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
