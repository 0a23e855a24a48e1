/*
 * Looks up OCSP client messages in a resource bundle, using a locale that starts as Spanish
 * (Spain) and that setLocaleCountry changes for all later lookups.
 */
package es.dranodor.firmaJava.ocsp;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Mensajes del cliente OCSP.
 */
public class I18n {

	private static final String BUNDLE = "es.dranodor.firmaJava.ocsp.ocsp";
	private static Locale locale = new Locale("es", "ES");

	public static void setLocaleCountry(String lang, String country) {
		locale = new Locale(lang, country);
	}

	public static String getResource(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
		} catch (MissingResourceException e) {
			// An unknown key comes back as itself, so callers always get some text.
			return key;
		}
	}
}
