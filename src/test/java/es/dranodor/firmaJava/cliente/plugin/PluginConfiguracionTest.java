/*
 * Checks that settings accepted in one plugin instance are stored and then read back by a fresh
 * instance through PluginConfiguracion.configuracion().
 */
package es.dranodor.firmaJava.cliente.plugin;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.SignData;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;

import org.junit.Test;

public class PluginConfiguracionTest {

	private static SignData datos() {
		return new SignData(PluginConfiguracion.configuracion());
	}

	@Test
	public void formatoGuardadoLlegaAOtraInstancia() {
		PluginFirma p = new PluginFirma();
		// Option 5 stores PKCS7 with XAdES-BES, and option 1 stores XAdES-T without PKCS7. The
		// final aceptar leaves option 0 stored.
		p.botones[5].setSelected(true);
		assertTrue(p.aceptar());
		SignData sd = new PluginFirma().getSignData(datos());
		assertTrue(sd.isFirmaPkcs7());
		assertEquals(EnumFormatoFirma.XAdES_BES, sd.getTipoFirmaXades());

		p.botones[1].setSelected(true);
		assertTrue(p.aceptar());
		sd = new PluginFirma().getSignData(datos());
		assertFalse(sd.isFirmaPkcs7());
		assertEquals(EnumFormatoFirma.XAdES_T, sd.getTipoFirmaXades());
		p.botones[0].setSelected(true);
		assertTrue(p.aceptar());
	}

	@Test
	public void puertoNoNumericoAvisaYNoGuarda() {
		final String[] aviso = new String[1];
		// avisar is overridden to record the message instead of showing it, so aceptar runs
		// without any dialog.
		PluginRed p = new PluginRed() {
			void avisar(String mensaje) {
				aviso[0] = mensaje;
			}
		};
		p.cargar(PluginConfiguracion.configuracion());
		p.proxy.setSelected(true);
		p.host.setText("127.0.0.1");
		p.puerto.setText("3128");
		assertTrue(p.aceptar());
		assertNull(aviso[0]);

		p.host.setText("otro");
		p.puerto.setText("31a8");
		// A non-numeric port makes aceptar return false and keeps the previously saved host and
		// port, as the fresh instance below shows.
		assertFalse(p.aceptar());
		assertEquals(PluginRed.ERROR_PUERTO, aviso[0]);
		SignData sd = new PluginRed().getSignData(datos());
		assertTrue(sd.isProxy());
		assertEquals("127.0.0.1", sd.getProxyHost());
		assertEquals("3128", sd.getProxyPort());

		p.proxy.setSelected(false);
		p.host.setText("");
		p.puerto.setText("");
		assertTrue(p.aceptar());
		assertFalse(new PluginRed().getSignData(datos()).isProxy());
	}
}
