/*
 * Simulates drops on the main window the way Swing would, by calling the panel's TransferHandler
 * directly. Text is refused, PDFs open step 1 of the signing wizard, and an oversized file
 * triggers a warning but leaves no descriptor open. A non-signature .xsig raises a notice, and a
 * certificate shows its details.
 */
package es.dranodor.firmaJava.cliente.plugin;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.FirmarAsistente1;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.pruebas.Ficheros;
import es.dranodor.pruebas.PkiPrueba;
import es.dranodor.pruebas.Ventanas;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Ficheros soltados sobre los botones de la ventana principal. */
public class PluginDragDropTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Suelta en el panel de botones del programa lo indicado, como hace Swing al arrastrar. */
	static boolean soltar(ClienteDeFirma c, Transferable t) {
		// Uses the first content-pane child that has a TransferHandler, and each child is assumed
		// to be a JComponent.
		for (Component h : c.getContentPane().getComponents()) {
			JComponent panel = (JComponent) h;
			if (panel.getTransferHandler() != null) {
				return panel.getTransferHandler().importData(panel, t);
			}
		}
		throw new AssertionError("Sin panel que acepte lo que se suelta");
	}

	static Transferable ficheros(File... f) {
		// Only the file-list flavour is advertised, and the given files are returned for any
		// requested flavour.
		return new StringSelection("") {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}

			public Object getTransferData(DataFlavor flavor) {
				return List.of(f);
			}
		};
	}

	@Test
	public void textoNoYFicherosSegunSuTipo() throws Exception {
		ClienteDeFirma c = Ventanas.arrancar();
		assertFalse(soltar(c, new StringSelection("hola")));

		File a = tmp.newFile("a.pdf"), b = tmp.newFile("b.pdf");
		assertTrue(soltar(c, ficheros(a, b)));
		Ventanas.esperar("Paso 1");
		JTable tabla = Ventanas.buscar(c, JTable.class);
		assertEquals(2, tabla.getRowCount());
		// Rows keep the drop order, so the second row holds b.pdf.
		assertEquals(b.getPath(), ((FirmarAsistente1.FileToSignDataModel) tabla.getValueAt(1, 0)).getUri());
		// Uno grande soltado en la lista del paso 1: se avisa de su tamaño y ninguno queda abierto
		File grande = tmp.newFile("grande.pdf");
		try (RandomAccessFile r = new RandomAccessFile(grande, "rw")) {
			// Sets the file's length without writing content, which makes the file large enough to
			// trigger the wizard's size warning.
			r.setLength(10485760);
		}
		FirmarAsistente1 paso = Ventanas.buscar(c, FirmarAsistente1.class);
		// importData opens a modal warning, so it is queued on the event thread, leaving this
		// thread free to find and close the dialog.
		EventQueue.invokeLater(() -> paso.getTransferHandler().importData(paso, ficheros(grande)));
		Ventanas.cerrar(Ventanas.dialogo("superan el tamaño máximo"), "OK");
		// Despite the warning, the large file is still added as a third row.
		assertEquals(3, tabla.getRowCount());
		for (File f : new File[] {a, b, grande}) {
			// Ficheros.abierto reads /proc/self/fd, so this check needs Linux.
			assertFalse(f.getName(), Ficheros.abierto(f));
		}
		c.dispose();

		c = Ventanas.arrancar();
		File xsig = tmp.newFile("nofirma.xsig");
		Files.writeString(xsig.toPath(), "<a/>");
		assertTrue(soltar(c, ficheros(xsig)));
		Ventanas.cerrar(Ventanas.dialogo("no contiene una firma"), "OK");
		c.dispose();

		// OCSP is switched on before launching, and the dropped certificate's subject must then
		// appear in the window.
		Configuracion.guardarValores(Map.of("ocsp.activo", "S"));
		c = Ventanas.arrancar();
		PkiPrueba pki = PkiPrueba.crear(tmp.newFolder("pki"));
		assertTrue(soltar(c, ficheros(pki.usuarioCer)));
		Ventanas.esperar("CN=Usuario Prueba");
		c.dispose();
	}
}
