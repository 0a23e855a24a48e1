package es.dranodor.firmaJava.configuracion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Configuración del cliente: los valores por defecto (/Cliente.properties del class path) y encima
 * los del usuario (Cliente.properties en su directorio de configuración).
 */
public class Configuracion {

	private static Log logger = LogFactory.getLog(Configuracion.class);

	public static final String NOMBRE_FICHERO = "Cliente.properties";

	private Properties valores = new Properties();

	/**
	 * Carga los valores por defecto y después los del fichero del usuario, si existe.
	 */
	public void cargarConfiguracion() {
		try {
			cargar(new InputStreamReader(getClass().getResourceAsStream("/" + NOMBRE_FICHERO), "UTF-8"));
			File fichero = new File(getDirectorioUsuario(), NOMBRE_FICHERO);
			// El fichero del usuario se lee y escribe con la codificación del sistema, como hacen los plugins.
			if (fichero.exists()) {
				cargar(new FileReader(fichero));
			}
		} catch (IOException e) {
			logger.error("No se puede leer la configuración: " + e.getMessage(), e);
		}
	}

	private void cargar(Reader r) throws IOException {
		try {
			valores.load(r);
		} finally {
			r.close();
		}
	}

	public String getValor(String clave) {
		String valor = valores.getProperty(clave);
		return valor == null ? null : valor.trim();
	}

	public void setValor(String clave, String valor) {
		valores.setProperty(clave, valor == null ? "" : valor);
	}

	/**
	 * @return directorio de configuración del usuario (ConfigExternDir bajo user.home), que se crea
	 * si no existe
	 */
	public static File getDirectorioUsuario() {
		String nombreDir = DespliegueConfiguracionMng.getInstance().getString("ConfigExternDir");
		File dir = new File(System.getProperty("user.home"), nombreDir);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Guarda los valores indicados en el Cliente.properties del usuario: reescribe las líneas de esas
	 * claves, añade al final las que faltan y deja intactas las demás líneas.
	 */
	public static void guardarValores(Map<String, String> nuevos) {
		File fichero = new File(getDirectorioUsuario(), NOMBRE_FICHERO);
		Map<String, String> pendientes = new HashMap<String, String>(nuevos);
		StringBuffer paraGrabar = new StringBuffer();
		try {
			if (fichero.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(fichero));
				for (String linea = br.readLine(); linea != null; linea = br.readLine()) {
					int igual = linea.indexOf('=');
					String clave = igual < 0 ? null : linea.substring(0, igual).trim();
					if (clave != null && pendientes.containsKey(clave)) {
						linea = clave + "=" + escapar(pendientes.remove(clave));
					}
					paraGrabar.append(linea).append("\n");
				}
				br.close();
			}
			for (Map.Entry<String, String> e : pendientes.entrySet()) {
				paraGrabar.append(e.getKey()).append("=").append(escapar(e.getValue())).append("\n");
			}
			Writer w = new FileWriter(fichero);
			w.write(paraGrabar.toString());
			w.close();
		} catch (IOException e) {
			logger.error("No se puede salvar la configuración: " + e.getMessage(), e);
		}
	}

	/** Las barras invertidas de las rutas de Windows se doblan para que Properties las lea bien. */
	private static String escapar(String valor) {
		return valor == null ? "" : valor.replace("\\", "\\\\");
	}
}
