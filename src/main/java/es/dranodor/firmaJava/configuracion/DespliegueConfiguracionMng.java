package es.dranodor.firmaJava.configuracion;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gestor de las propiedades de despliegue del cliente (/despliegue/despliegue.properties en el
 * class path).
 */
public class DespliegueConfiguracionMng {

	private static Log logger = LogFactory.getLog(DespliegueConfiguracionMng.class);

	private static final String FICHERO_DESPLIEGUE = "/despliegue/despliegue.properties";

	private static DespliegueConfiguracionMng instancia = null;

	private Properties propiedades = new Properties();

	private DespliegueConfiguracionMng() {
		InputStream is = getClass().getResourceAsStream(FICHERO_DESPLIEGUE);
		try {
			propiedades.load(new InputStreamReader(is, "UTF-8"));
		} catch (IOException e) {
			logger.error("No se pudo leer la configuración de despliegue: " + e.getMessage(), e);
		} finally {
			try { is.close(); } catch (IOException e) {}
		}
	}

	public static synchronized DespliegueConfiguracionMng getInstance() {
		if (instancia == null) {
			instancia = new DespliegueConfiguracionMng();
		}
		return instancia;
	}

	/**
	 * @return valor de la clave, o null si no está definida
	 */
	public String getString(String clave) {
		String valor = propiedades.getProperty(clave);
		return valor == null ? null : valor.trim();
	}

	/**
	 * @return true si la clave vale "true" o "S"
	 */
	public boolean getBoolean(String clave) {
		String valor = getString(clave);
		return "true".equalsIgnoreCase(valor) || "S".equalsIgnoreCase(valor);
	}
}
