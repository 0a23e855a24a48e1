package es.dranodor.javasign.i18n;

/**
 * Gestor de mensajes de un conjunto de recursos.
 */
public interface II18nManager {

	String getLocalMessage(String clave);

	/**
	 * Message for the key with its {0}, {1}… placeholders filled in order.
	 */
	String getLocalMessage(String clave, Object[] argumentos);
}
