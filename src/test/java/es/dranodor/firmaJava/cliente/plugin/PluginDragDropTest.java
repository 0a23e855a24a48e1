package es.dranodor.firmaJava.cliente.plugin;

import static org.junit.Assert.*;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.FirmarAsistente1;

import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PluginDragDropTest {

	@Test
	public void rechazaTextoYFirmaDosPdf() throws Exception {
		PluginDragDrop p = new PluginDragDrop();
		StringSelection texto = new StringSelection("hola");
		assertFalse(p.canImport(null, texto.getTransferDataFlavors()));
		assertFalse(p.importData(null, texto));

		ClienteDeFirma.main(new String[0]);
		ClienteDeFirma cliente = null;
		for (int i = 0; i < 100 && cliente == null; i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f instanceof ClienteDeFirma && f.isVisible())
					cliente = (ClienteDeFirma) f;
		}
		cliente.fileDialog = new FileDialog() {
			public File[] getPathFiles(Target t, String n, Component c) {
				return null;
			}
		};
		File dir = Files.createTempDirectory("dragdrop").toFile();
		final List<File> pdfs = Arrays.asList(new File(dir, "a.pdf"), new File(dir, "b.pdf"));
		for (File f : pdfs)
			Files.write(f.toPath(), "%PDF-1.4".getBytes());
		Transferable t = new StringSelection("") {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}
			public Object getTransferData(DataFlavor f) {
				return pdfs;
			}
		};
		assertTrue(p.canImport(null, t.getTransferDataFlavors()));
		assertTrue(p.importData((JComponent) cliente.getContentPane(), t));
		final FirmarAsistente1[] paso = new FirmarAsistente1[1];
		final ClienteDeFirma c = cliente;
		for (int i = 0; i < 50 && paso[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Component h : c.getContentPane().getComponents())
					if (h instanceof FirmarAsistente1)
						paso[0] = (FirmarAsistente1) h;
			});
		}
		assertEquals(Arrays.asList(pdfs.get(0).getAbsolutePath(), pdfs.get(1).getAbsolutePath()), paso[0].getListaFicheros());
		cliente.dispose();
	}
}
