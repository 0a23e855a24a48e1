package es.dranodor.firmaJava.cliente;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textos del cliente de firma en el idioma configurado.
 */
public class I18n {

	private static final String BUNDLE = "es.dranodor.firmaJava.cliente.cliente";

	/**
	 * The default-locale bundle loads with the class. If it is missing, the class fails to
	 * initialise.
	 */
	private static ResourceBundle mensajes = ResourceBundle.getBundle(BUNDLE);

	public static void setLocale(String idioma, String pais) {
		// Only texts fetched after this call use the new language.
		mensajes = ResourceBundle.getBundle(BUNDLE, new Locale(idioma, pais));
	}

	/**
	 * @return el texto de la clave, o la propia clave si no existe
	 */
	public static String getResource(String clave) {
		try {
			return mensajes.getString(clave);
		} catch (MissingResourceException e) {
			// A missing key shows up as its own name on screen instead of throwing.
			return clave;
		}
	}
}
