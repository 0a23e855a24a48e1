/*
 * Turns a list of images into a PDF with one page per image, in list order. Each ImageInfo gives
 * its page size, its orientation and the centred area the image is drawn in. Images of one bit are
 * redrawn as RGB before they are embedded. The finished document is written to the caller's
 * stream.
 */
package es.dranodor.javasign.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** Utilidades PDF. */
public class PDFTools {

	static Log logger = LogFactory.getLog(PDFTools.class);

	/** Crea un PDF con una página por imagen y lo escribe en salida. */
	public static void createPDFFromImages(List<ImageInfo> imagenes, OutputStream salida) throws PDFException {
		// A null or empty list fails before any document is created.
		if (imagenes == null || imagenes.isEmpty())
			throw new PDFException("No hay imágenes para crear el PDF");
		try (PDDocument doc = new PDDocument()) {
			for (ImageInfo ii : imagenes) {
				PDRectangle pag = ii.getPagina();
				PDPage pagina = new PDPage(pag);
				doc.addPage(pagina);
				PDImageXObject img = null;
				// The unBit flag, set when ImageInfo read the file, picks the path.
				if (!ii.unBit) {
					img = PDImageXObject.createFromFileByContent(ii.getFichero(), doc);
				} else {
					// PDFBox toma las imágenes de 1 bit como blanco y negro aunque tengan paleta de colores.
					BufferedImage leida = ImageIO.read(ii.getFichero());
					// Redrawing into an RGB buffer keeps the palette colours, and lossless
					// encoding keeps every pixel.
					BufferedImage color = new BufferedImage(leida.getWidth(), leida.getHeight(), BufferedImage.TYPE_INT_RGB);
					color.createGraphics().drawImage(leida, 0, 0, null);
					img = LosslessFactory.createFromImage(doc, color);
				}
				// The area is computed against the same rectangle that sized the page, so the
				// image stays centred on it.
				float[] r = ii.getArea(pag);
				try (PDPageContentStream cs = new PDPageContentStream(doc, pagina)) {
					cs.drawImage(img, r[0], r[1], r[2], r[3]);
				}
				logger.debug("Imagen añadida al PDF: " + ii.getFichero());
			}
			doc.save(salida);
		} catch (IOException | RuntimeException e) {
			throw new PDFException("Error al crear el PDF: " + e.getMessage(), e);
		}
	}
}
