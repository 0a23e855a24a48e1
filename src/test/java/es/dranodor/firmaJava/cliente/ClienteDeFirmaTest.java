/*
 * GUI tests that start the client through Ventanas and check several things: the buttons and menus
 * of the main window, the About and Help entries, and the warning shown for a missing file given
 * with -open. They also check that the signer-role, image-to-PDF and signature-format dialogs
 * store their choices where the matching plugin or SignData reads them back.
 */
package es.dranodor.firmaJava.cliente;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.plugin.PluginImg2Pdf;
import es.dranodor.firmaJava.cliente.plugin.UCCDPlugin;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.javasign.pdf.ImageInfo.PAGE_SIZE;
import es.dranodor.pruebas.Ventanas;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Arranque del programa, sus menús, la ayuda y los plugins de configuración del primer nivel.
 */
public class ClienteDeFirmaTest {

	@Test
	public void arrancaConBotonesYMenus() throws Exception {
		ClienteDeFirma cliente = Ventanas.arrancar();
		String textos = Ventanas.textos(cliente);
		for (String t : List.of("Firmar", "Validar firma", "Validar certificado", "Contrafirmar", "Menú", "Configuración",
				"Ayuda", "Almacén de certificados", "Formato de firma", "Red", "Una firma por fichero", "Rol de Firma",
				"Conversión de imágenes a PDF", "Certificados de confianza", "Mostrar ayuda", "Acerca de", "Test del entorno")) {
			// Each text must end a line in the collected window texts, not just appear inside a
			// longer label.
			assertTrue(t, textos.contains(t + "\n"));
		}

		Ventanas.menu(cliente, "Acerca de");
		Ventanas.cerrar(Ventanas.dialogo("Security - Cliente de firma electrónica 1.0"), "Aceptar");

		// Help is written as ayuda.pdf in the system temp directory. Deleting it first means that
		// the later check proves this run wrote it.
		File ayuda = new File(System.getProperty("java.io.tmpdir"), "ayuda.pdf");
		ayuda.delete();
		Ventanas.menu(cliente, "Mostrar ayuda");
		// Polls up to 100 times at 50 ms, so about 5 seconds, for the file to appear.
		for (int i = 0; i < 100 && !ayuda.exists(); i++) {
			Thread.sleep(50);
		}
		// ISO-8859-1 maps each byte to one char, so the PDF header can be compared as text.
		assertTrue(new String(Files.readAllBytes(ayuda.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// Las pruebas corren en Xvfb sin visor de PDF: el cliente lo dice en un diálogo.
		Ventanas.cerrar(Ventanas.dialogo("ayuda.pdf"), "OK");
		cliente.dispose();
	}

	@Test
	public void ficheroInexistenteAvisa() throws Exception {
		ClienteDeFirma cliente = Ventanas.arrancar("-open", "/no/existe.xsig");
		// The expected text comes from the same message bundle the client uses.
		Ventanas.cerrar(Ventanas.dialogo(I18n.getResource("cliente.clidefirma.text101")), "OK");
		cliente.dispose();
	}

	@Test
	public void rolDeFirmaSeGuardaYSeRecupera() throws Exception {
		ClienteDeFirma cliente = Ventanas.arrancar();
		Ventanas.menu(cliente, "Rol de Firma");
		JDialog d = Ventanas.dialogo("Creador de Copias Digitalizadas");
		Ventanas.pulsar(d, "Creador de Copias Digitalizadas");
		Ventanas.cerrar(d, "Aceptar");
		File uccd = new File(Configuracion.getDirectorioUsuario(), "UCCD.properties");
		// The role picked in the dialog is saved in UCCD.properties in the user directory, and
		// UCCDPlugin puts it first in the SignData role list.
		assertTrue(new String(Files.readAllBytes(uccd.toPath())).contains("SignerRoles = Creador de Copias Digitalizadas"));
		SignData sd = new UCCDPlugin().getSignData(cliente.getSignData());
		assertEquals("Creador de Copias Digitalizadas", sd.getLista().get(0).getRole());
		uccd.delete();
		cliente.dispose();
	}

	@Test
	public void conversionDeImagenesGuardaA5YAvisaDeTamanoNoNumerico() throws Exception {
		ClienteDeFirma cliente = Ventanas.arrancar();
		Ventanas.menu(cliente, "Conversión de imágenes a PDF");
		JDialog d = Ventanas.dialogo("Personalizado");
		Ventanas.pulsar(d, "A5");
		Ventanas.cerrar(d, "Aceptar");
		// A new plugin instance reads the stored setting, so this checks what was saved, not the
		// dialog's state.
		assertEquals(PAGE_SIZE.A5, new PluginImg2Pdf().getSize());

		Ventanas.menu(cliente, "Conversión de imágenes a PDF");
		d = Ventanas.dialogo("Personalizado");
		Ventanas.pulsar(d, "Personalizado");
		// A short wait after choosing Personalizado, before text is typed into the field.
		Thread.sleep(300);
		Ventanas.buscar(d, JTextField.class).setText("abc");
		Ventanas.pulsar(d, "Aceptar");
		Ventanas.cerrar(Ventanas.dialogo("Escriba un número válido"), "OK");
		Ventanas.cerrar(d, "Cancelar");
		assertEquals(PAGE_SIZE.A5, new PluginImg2Pdf().getSize());
		// Lo cancelado no vuelve a aparecer: se muestra lo guardado
		Ventanas.menu(cliente, "Conversión de imágenes a PDF");
		d = Ventanas.dialogo("Personalizado");
		// 148.0 is the A5 width in mm, taken from the setting saved earlier.
		assertEquals("148.0", Ventanas.buscar(d, JTextField.class).getText());
		Ventanas.cerrar(d, "Cancelar");
		cliente.dispose();
	}

	@Test
	public void formatoDeFirmaElegidoEnElMenuLlegaALaFirma() throws Exception {
		ClienteDeFirma cliente = Ventanas.arrancar();
		for (String formato : new String[] {"PKCS#7", "XAdES-BES"}) {
			Ventanas.menu(cliente, "Formato de firma");
			JDialog d = Ventanas.dialogo("XAdES-XL");
			Ventanas.pulsar(d, formato);
			Ventanas.cerrar(d, "Aceptar");
			// Only PKCS#7 makes isFirmaPkcs7 true, so choosing XAdES-BES afterwards must set it
			// back to false.
			assertEquals("PKCS#7".equals(formato), cliente.getSignData().isFirmaPkcs7());
		}
		cliente.dispose();
	}
}
