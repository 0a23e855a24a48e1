/*
 * Holds the signing and validation settings. The constructor reads them from a Configuracion by
 * fixed keys, setters let callers change them, and particulariza writes every field back under the
 * same keys. Flags travel as "S"/"N" strings through esSi and sn, so a value that is read and
 * written back keeps its meaning. Writing back, and setting the proxy password, also push the
 * proxy settings into JVM-wide system properties and the default Authenticator, which every HTTP
 * connection in the process then shares.
 */
package es.dranodor.firmaJava.cliente;

import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;
import es.dranodor.firmaJava.role.IClaimedRole;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;

/**
 * Datos con los que se firma y valida: los toma de la configuración y los plugins los cambian.
 */
public class SignData {

	/**
	 * Format value that selects PKCS#7 instead of a XAdES level; it is never passed to
	 * EnumFormatoFirma.valueOf.
	 */
	private static final String PKCS7 = "PKCS7";

	private EnumFormatoFirma tipoFirmaXades = EnumFormatoFirma.XAdES_BES;
	private boolean firmaPkcs7 = false;
	/**
	 * The constructor overwrites this, so a missing firma.unaPorFichero key yields false, not
	 * true.
	 */
	private boolean oneSignPerFile = true;
	private String almacenTipo = null;
	private String almacenRuta = null;
	private boolean ocsp = false;
	private String ocspURL = null;
	private boolean tsa = false;
	private String servTsaURL = null;
	private boolean proxy = false;
	private String proxyHost = null;
	private String proxyPort = null;
	private boolean proxyAuth = false;
	private String proxyUser = null;
	private String proxyPass = null;
	private ArrayList<IClaimedRole> lista = new ArrayList<IClaimedRole>();

	public SignData(Configuracion conf) {
		String formato = conf.getValor("firma.formato");
		// A missing or empty format leaves XAdES_BES. "PKCS7" sets the flag and also keeps
		// XAdES_BES. Any other text must exactly match a constant name, or Enum.valueOf throws
		// IllegalArgumentException out of the constructor.
		firmaPkcs7 = PKCS7.equals(formato);
		if (formato != null && !firmaPkcs7 && !"".equals(formato)) {
			tipoFirmaXades = EnumFormatoFirma.valueOf(formato);
		}
		oneSignPerFile = esSi(conf.getValor("firma.unaPorFichero"));
		almacenTipo = conf.getValor("almacen.tipo");
		almacenRuta = conf.getValor("almacen.ruta");
		ocsp = esSi(conf.getValor("ocsp.activo"));
		ocspURL = conf.getValor("ocsp.url");
		tsa = esSi(conf.getValor("tsa.activo"));
		servTsaURL = conf.getValor("tsa.url");
		proxy = esSi(conf.getValor("proxy.activo"));
		proxyHost = conf.getValor("proxy.host");
		proxyPort = conf.getValor("proxy.puerto");
		proxyAuth = esSi(conf.getValor("proxy.auth"));
		proxyUser = conf.getValor("proxy.usuario");
		proxyPass = conf.getValor("proxy.password");
	}

	private static boolean esSi(String valor) {
		// Only "S" in either case is true: "s" gives true, while "N", "Si" or null give false.
		return "S".equalsIgnoreCase(valor);
	}

	private static String sn(boolean valor) {
		return valor ? "S" : "N";
	}

	/**
	 * Escribe los datos de firma en la configuración y aplica el proxy a las conexiones del cliente.
	 */
	public Configuracion particulariza(Configuracion conf) {
		// The format is written as PKCS7 or as the enum name, the same text the constructor
		// accepts, so a saved configuration reads back into equal settings.
		conf.setValor("firma.formato", firmaPkcs7 ? PKCS7 : tipoFirmaXades.name());
		conf.setValor("firma.unaPorFichero", sn(oneSignPerFile));
		conf.setValor("almacen.tipo", almacenTipo);
		conf.setValor("almacen.ruta", almacenRuta);
		conf.setValor("ocsp.activo", sn(ocsp));
		conf.setValor("ocsp.url", ocspURL);
		conf.setValor("tsa.activo", sn(tsa));
		conf.setValor("tsa.url", servTsaURL);
		conf.setValor("proxy.activo", sn(proxy));
		conf.setValor("proxy.host", proxyHost);
		conf.setValor("proxy.puerto", proxyPort);
		conf.setValor("proxy.auth", sn(proxyAuth));
		conf.setValor("proxy.usuario", proxyUser);
		conf.setValor("proxy.password", proxyPass);
		// Runs after all values are written, so the proxy in force matches what was just saved.
		aplicarProxy();
		return conf;
	}

	/**
	 * Las conexiones HTTP del cliente (OCSP, TSA, análisis) usan el proxy configurado, también hacia
	 * este mismo equipo.
	 */
	private void aplicarProxy() {
		// Both http and https get the same host and port. The proxy applies only when it is active
		// and both host and port are set; otherwise any earlier values are removed.
		for (String protocolo : new String[] {"http", "https"}) {
			if (proxy && proxyHost != null && proxyPort != null) {
				System.setProperty(protocolo + ".proxyHost", proxyHost);
				System.setProperty(protocolo + ".proxyPort", proxyPort);
				System.setProperty("http.nonProxyHosts", "");
			} else {
				System.clearProperty(protocolo + ".proxyHost");
				System.clearProperty(protocolo + ".proxyPort");
				System.clearProperty("http.nonProxyHosts");
			}
		}
		// Copied into locals because the authenticator keeps these values. A later change to
		// proxyUser takes effect only at the next aplicarProxy call.
		final String usuario = proxyUser;
		final String password = proxyPass;
		// The default is reset to null unless the proxy and its authentication are both on.
		Authenticator.setDefault(!proxy || !proxyAuth ? null : new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				// Only proxy challenges get credentials; a server asking for authentication gets
				// null, so this authenticator does not hand it the proxy login.
				if (getRequestorType() != RequestorType.PROXY) {
					return null;
				}
				// A null password becomes an empty char array.
				return new PasswordAuthentication(usuario, password == null ? new char[0] : password.toCharArray());
			}
		});
	}

	public EnumFormatoFirma getTipoFirmaXades() { return tipoFirmaXades; }
	public void setTipoFirmaXades(EnumFormatoFirma tipoFirmaXades) { this.tipoFirmaXades = tipoFirmaXades; }
	public boolean isFirmaPkcs7() { return firmaPkcs7; }
	public void setFirmaPkcs7(boolean firmaPkcs7) { this.firmaPkcs7 = firmaPkcs7; }
	public boolean isOneSignPerFile() { return oneSignPerFile; }
	public void setOneSignPerFile(boolean oneSignPerFile) { this.oneSignPerFile = oneSignPerFile; }
	public String getAlmacenTipo() { return almacenTipo; }
	public void setAlmacenTipo(String almacenTipo) { this.almacenTipo = almacenTipo; }
	public String getAlmacenRuta() { return almacenRuta; }
	public void setAlmacenRuta(String almacenRuta) { this.almacenRuta = almacenRuta; }
	public boolean isOCSP() { return ocsp; }
	public void setOCSP(boolean ocsp) { this.ocsp = ocsp; }
	public String getOcspURL() { return ocspURL; }
	public void setOcspURL(String ocspURL) { this.ocspURL = ocspURL; }
	public boolean isTSA() { return tsa; }
	public void setTSA(boolean tsa) { this.tsa = tsa; }
	public String getServTsaURL() { return servTsaURL; }
	public void setServTsaURL(String servTsaURL) { this.servTsaURL = servTsaURL; }
	public boolean isProxy() { return proxy; }
	public void setProxy(boolean proxy) { this.proxy = proxy; }
	public String getProxyHost() { return proxyHost; }
	public void setProxyHost(String proxyHost) { this.proxyHost = proxyHost; }
	public String getProxyPort() { return proxyPort; }
	public void setProxyPort(String proxyPort) { this.proxyPort = proxyPort; }
	public boolean isProxyAuth() { return proxyAuth; }
	public void setProxyAuth(boolean proxyAuth) { this.proxyAuth = proxyAuth; }
	public String getProxyUser() { return proxyUser; }
	public void setProxyUser(String proxyUser) { this.proxyUser = proxyUser; }
	public String getProxyPass() { return proxyPass; }

	/** La contraseña tecleada pasa también a las conexiones a través del proxy. */
	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
		// Reinstalls the authenticator so that connections made from now on use the typed
		// password.
		aplicarProxy();
	}

	/**
	 * Returns the list itself, so callers that add roles change these settings directly.
	 */
	public ArrayList<IClaimedRole> getLista() { return lista; }
	public void setLista(ArrayList<IClaimedRole> lista) { this.lista = lista; }
}
