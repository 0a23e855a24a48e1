/*
 * Edits proxy, OCSP and timestamp-service settings in one dialog and copies the saved values into
 * SignData. Each widget maps to one Cliente.properties key, and check boxes are stored as "S"/"N".
 * aceptar calls validar before saving, so a bad port blocks saving every field. getSignData reads
 * the saved configuration, not the widgets.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.SignData;
import es.dranodor.firmaJava.configuracion.Configuracion;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Plugin para configurar la red: proxy, servicio OCSP y servicio de sellado de tiempo (TSA).
 */
public class PluginRed extends PluginConfiguracion {

	static final String ERROR_PUERTO = "El puerto del proxy debe ser un número entre 1 y 65535.";

	/**
	 * The check boxes do not enable or disable their text fields, and those fields are saved
	 * whatever the box state.
	 */
	final JCheckBox proxy = new JCheckBox("Usar un proxy");
	final JTextField host = new JTextField(25);
	final JTextField puerto = new JTextField(6);
	final JCheckBox auth = new JCheckBox("El proxy requiere autenticación");
	final JTextField usuario = new JTextField(15);
	final JPasswordField password = new JPasswordField(15);
	final JCheckBox ocsp = new JCheckBox("Consultar el estado de los certificados (OCSP)");
	final JTextField ocspUrl = new JTextField(25);
	final JCheckBox tsa = new JCheckBox("Usar un servicio de sellado de tiempo (TSA)");
	final JTextField tsaUrl = new JTextField(25);

	public PluginRed() {
		super("Red", KeyEvent.VK_R);
		// Rows appear in call order because fila numbers them with its own counter. Rows with no
		// label take the full width.
		fila(proxy);
		fila("Servidor proxy", host);
		fila("Puerto", puerto);
		fila(auth);
		fila("Usuario", usuario);
		fila("Contraseña", password);
		fila(ocsp);
		fila("URL OCSP", ocspUrl);
		fila(tsa);
		fila("URL TSA", tsaUrl);
	}

	void cargar(Configuracion c) {
		proxy.setSelected(esS(c.getValor("proxy.activo")));
		host.setText(texto(c.getValor("proxy.host")));
		// The port stays as text here and is checked only when the user accepts.
		puerto.setText(texto(c.getValor("proxy.puerto")));
		auth.setSelected(esS(c.getValor("proxy.auth")));
		usuario.setText(texto(c.getValor("proxy.usuario")));
		password.setText(texto(c.getValor("proxy.password")));
		ocsp.setSelected(esS(c.getValor("ocsp.activo")));
		ocspUrl.setText(texto(c.getValor("ocsp.url")));
		tsa.setSelected(esS(c.getValor("tsa.activo")));
		tsaUrl.setText(texto(c.getValor("tsa.url")));
	}

	/** El puerto puede quedar vacío sólo si no se usa proxy. */
	String validar() {
		// Trimming first lets " 8080 " pass, since parseInt would reject the spaces.
		String p = puerto.getText().trim();
		// An empty port is allowed only with the proxy off. With the proxy on, an empty port
		// reaches parseInt and gives the error. With the proxy off, a non-empty value such as
		// "abc" or "0" is still rejected.
		if (p.isEmpty() && !proxy.isSelected())
			return null;
		try {
			int n = Integer.parseInt(p);
			// The valid range is 1 to 65535, so 0 and 65536 both return the message.
			return n > 0 && n < 65536 ? null : ERROR_PUERTO;
		} catch (NumberFormatException e) {
			return ERROR_PUERTO;
		}
	}

	Map<String, String> valores() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("proxy.activo", sn(proxy.isSelected()));
		m.put("proxy.host", host.getText().trim());
		m.put("proxy.puerto", puerto.getText().trim());
		m.put("proxy.auth", sn(auth.isSelected()));
		m.put("proxy.usuario", usuario.getText().trim());
		// Unlike the other text fields, the password is saved exactly as typed, without trimming.
		m.put("proxy.password", new String(password.getPassword()));
		m.put("ocsp.activo", sn(ocsp.isSelected()));
		m.put("ocsp.url", ocspUrl.getText().trim());
		m.put("tsa.activo", sn(tsa.isSelected()));
		m.put("tsa.url", tsaUrl.getText().trim());
		return m;
	}

	public SignData getSignData(SignData sd) {
		Configuracion c = configuracion();
		sd.setProxy(esS(c.getValor("proxy.activo")));
		sd.setProxyHost(c.getValor("proxy.host"));
		// The port goes on as a string, which may be empty or null.
		sd.setProxyPort(c.getValor("proxy.puerto"));
		sd.setProxyAuth(esS(c.getValor("proxy.auth")));
		sd.setProxyUser(c.getValor("proxy.usuario"));
		sd.setProxyPass(c.getValor("proxy.password"));
		sd.setOCSP(esS(c.getValor("ocsp.activo")));
		sd.setOcspURL(c.getValor("ocsp.url"));
		sd.setTSA(esS(c.getValor("tsa.activo")));
		sd.setServTsaURL(c.getValor("tsa.url"));
		return sd;
	}
}
