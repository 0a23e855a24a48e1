package es.dranodor.javasign.utils;

/**
 * Datos del sistema operativo en el que se ejecuta el cliente.
 */
public class OSTool {

	private static final OSTool SO = new OSTool();

	/**
	 * Read once when the class loads and lower-cased, so the prefix test ignores case.
	 */
	private final String nombre = System.getProperty("os.name", "").toLowerCase();

	public static OSTool getSO() {
		return SO;
	}

	public boolean isWindows() {
		return nombre.startsWith("windows");
	}
}
