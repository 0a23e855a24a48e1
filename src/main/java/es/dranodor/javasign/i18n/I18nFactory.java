/*
 * Builds and caches one message manager per bundle name. The first request loads the bundle and
 * later requests return the same manager. Unknown keys come back unchanged, and the variant with
 * arguments formats that text with MessageFormat.
 */
package es.dranodor.javasign.i18n;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Da un gestor de mensajes por nombre de recurso (es/dranodor/javasign/i18n/NOMBRE.properties).
 */
public class I18nFactory {

	private static Map<String, II18nManager> gestores = new HashMap<String, II18nManager>();

	public static synchronized II18nManager getI18nManager(String nombre) {
		II18nManager gestor = gestores.get(nombre);
		if (gestor == null) {
			// A missing bundle throws MissingResourceException here, and nothing is cached for
			// that name.
			final ResourceBundle mensajes = ResourceBundle.getBundle("es.dranodor.javasign.i18n." + nombre);
			gestor = new II18nManager() {
				public String getLocalMessage(String clave) {
					try {
						return mensajes.getString(clave);
					} catch (MissingResourceException e) {
						return clave;
					}
				}

				public String getLocalMessage(String clave, Object[] argumentos) {
					return MessageFormat.format(getLocalMessage(clave), argumentos);
				}
			};
			gestores.put(nombre, gestor);
		}
		return gestor;
	}
}
