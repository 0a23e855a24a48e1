/*
 * Checks how PluginValidacion builds an ExtraValidators from the stored trust file and OCSP
 * switch. It covers DER and PEM trust files and an OCSP URL present only when OCSP is on. It also
 * checks that no validator exists when neither setting is present, even at client level.
 */
package es.dranodor.firmaJava.cliente.plugin;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.configuracion.DespliegueConfiguracionMng;
import es.dranodor.firmaJava.libreria.xades.ExtraValidators;
import es.dranodor.pruebas.PkiPrueba;
import es.dranodor.pruebas.Ventanas;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class PluginValidacionTest {

	private static void configurar(String confianza, String ocsp) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("validacion.confianza", confianza);
		m.put("ocsp.activo", ocsp);
		Configuracion.guardarValores(m);
	}

	@After
	public void restaurar() {
		// Resets trust and OCSP after each test, since Configuracion keeps its values between
		// tests.
		configurar("", "S");
	}

	@Test
	public void leeCertificadosDerYPem() throws Exception {
		File dir = Files.createTempDirectory("validacion").toFile();
		PkiPrueba pki = PkiPrueba.crear(dir);
		configurar(pki.caCer.getPath(), "N");
		ExtraValidators v = new PluginValidacion().getValidator();
		assertEquals(pki.ca, v.getConfianza().get(0));
		// With OCSP off, the validator carries no URL.
		assertNull(v.getUrlOcsp());

		File pem = new File(dir, "confianza.pem");
		Base64.Encoder b64 = Base64.getMimeEncoder();
		Files.writeString(pem.toPath(), "-----BEGIN CERTIFICATE-----\n" + b64.encodeToString(pki.ca.getEncoded())
				+ "\n-----END CERTIFICATE-----\n-----BEGIN CERTIFICATE-----\n" + b64.encodeToString(pki.usuario.getEncoded())
				+ "\n-----END CERTIFICATE-----\n");
		// elegirConfianza stores the PEM as the trust file. Both certificates in it are loaded in
		// file order, so the user certificate comes second.
		assertTrue(PluginValidacion.elegirConfianza(null, pem));
		Configuracion.guardarValores(Collections.singletonMap("ocsp.activo", "S"));
		v = new PluginValidacion().getValidator();
		assertEquals(2, v.getConfianza().size());
		assertEquals(pki.usuario, v.getConfianza().get(1));
		// The OCSP URL comes from the same configuration the plugin reads.
		assertEquals(PluginConfiguracion.configuracion().getValor("ocsp.url"), v.getUrlOcsp());
	}

	@Test
	public void sinConfianzaNiOcspNoHayValidador() throws Exception {
		configurar("", "N");
		assertNull(new PluginValidacion().getValidator());
		// Ni con un despliegue sin plugin de validación
		Field f = DespliegueConfiguracionMng.class.getDeclaredField("propiedades");
		f.setAccessible(true);
		Properties despliegue = (Properties) f.get(DespliegueConfiguracionMng.getInstance());
		Object plugin = despliegue.remove("plugin.validate");
		try {
			ClienteDeFirma c = Ventanas.arrancar();
			assertNull(c.getValidators());
			c.dispose();
		} finally {
			despliegue.put("plugin.validate", plugin);
		}
	}
}
