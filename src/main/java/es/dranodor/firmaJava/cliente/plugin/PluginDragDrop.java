/*
 * Handles files dropped onto the signing client, choosing one action from the first file's
 * extension. For a certificate or a signature, only that first file is validated, on a new thread.
 * For any other extension, every dropped path is handed to signing on the event thread. canImport
 * accepts only file-list drops, and importData finds the owning ClienteDeFirma window from the
 * drop target.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Plugin de arrastrar y soltar ficheros sobre el cliente: un certificado (.cer/.crt) se valida,
 * una firma (.xsig/.xml) se valida y cualquier otro fichero se firma.
 */
public class PluginDragDrop implements IDragDropPlugin {

	static Log logger = LogFactory.getLog(PluginDragDrop.class);

	public boolean canImport(JComponent comp, DataFlavor[] flavors) {
		// Any transfer that offers a file list among its flavors is accepted, whatever other
		// flavors it has.
		for (DataFlavor f : flavors)
			if (DataFlavor.javaFileListFlavor.equals(f))
				return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	public boolean importData(JComponent comp, Transferable t) {
		List<File> ficheros;
		try {
			ficheros = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
		} catch (Exception e) {
			logger.debug("No se han soltado ficheros: " + e.getMessage());
			return false;
		}
		// getAncestorOfClass starts from the parent, so a drop on the client frame itself needs
		// the fallback to comp.
		Component c = SwingUtilities.getAncestorOfClass(ClienteDeFirma.class, comp);
		if (c == null)
			c = comp;
		if (ficheros.isEmpty() || !(c instanceof ClienteDeFirma))
			return false;
		final ClienteDeFirma cliente = (ClienteDeFirma) c;
		final File primero = ficheros.get(0);
		// Lower-casing lets names like A.CER or firma.XML match.
		String nombre = primero.getName().toLowerCase();
		if (nombre.endsWith(".cer") || nombre.endsWith(".crt")) {
			// Validation runs off the event thread and ignores every file after the first.
			new Thread(() -> cliente.comienzaValidarCertificado(primero)).start();
		} else if (nombre.endsWith(".xsig") || nombre.endsWith(".xml")) {
			new Thread(() -> cliente.comienzaValidaFirma(primero)).start();
		} else {
			final ArrayList<String> rutas = new ArrayList<String>();
			for (File f : ficheros)
				rutas.add(f.getAbsolutePath());
			// For example, dropping a.pdf then b.cer signs both paths, while dropping b.cer first
			// only validates b.cer.
			SwingUtilities.invokeLater(() -> cliente.comienzaFirma(rutas));
		}
		// Returning true accepts the drop even though the work finishes later.
		return true;
	}
}
