/*
 * Builds PDFs from generated blank images with PDFTools.createPDFFromImages and reloads them with
 * PDFBox. It checks the page count and media box for automatic orientation and for a custom size
 * in centimetres, and checks that a non-image file is rejected.
 */
package es.dranodor.javasign.pdf;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ImageInfo imagen(String nombre, String formato, int w, int h) throws Exception {
		File f = tmp.newFile(nombre);
		// Writes an all-black image of that size in the given format, which ImageInfo then reads
		// back from disk.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), formato, f);
		return new ImageInfo(f);
	}

	private PDDocument crear(ImageInfo... imgs) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFTools.createPDFFromImages(Arrays.asList(imgs), out);
		return PDDocument.load(out.toByteArray());
	}

	@Test
	public void autoOrientaSegunLaImagen() throws Exception {
		ImageInfo ancha = imagen("a.png", "png", 300, 100), alta = imagen("b.jpg", "jpg", 100, 300);
		for (ImageInfo i : new ImageInfo[] {ancha, alta}) {
			i.setPageSize(ImageInfo.PAGE_SIZE.A5);
			i.setPageStyle(ImageInfo.PAGE_STYLE.AUTO);
		}
		try (PDDocument doc = crear(ancha, alta)) {
			assertEquals(2, doc.getNumberOfPages());
			PDRectangle p1 = doc.getPage(0).getMediaBox(), p2 = doc.getPage(1).getMediaBox();
			// The wide image gets a landscape A5 page, while the tall one keeps portrait A5 within
			// half a point.
			assertTrue(p1.getWidth() > p1.getHeight());
			assertEquals(PDRectangle.A5.getWidth(), p2.getWidth(), 0.5);
			assertEquals(PDRectangle.A5.getHeight(), p2.getHeight(), 0.5);
		}
	}

	@Test
	public void tamanoPersonalizadoEnCm() throws Exception {
		ImageInfo i = imagen("c.png", "png", 2000, 1000);
		i.setPageSize(ImageInfo.PAGE_SIZE.CUSTOM);
		i.setCustomPageSize(10, 15);
		i.setPageStyle(ImageInfo.PAGE_STYLE.PORTRAIT);
		i.setFullresize(true);
		try (PDDocument doc = crear(i)) {
			PDRectangle p = doc.getPage(0).getMediaBox();
			// 10 cm is 10 / 2.54 × 72 ≈ 283.46 points and 15 cm is ≈ 425.2. PORTRAIT keeps that
			// shape even though the image is twice as wide as it is tall.
			assertEquals(283.46, p.getWidth(), 0.01);
			assertEquals(425.2, p.getHeight(), 0.01);
		}
	}

	@Test(expected = PDFException.class)
	public void noImagen() throws Exception {
		File f = tmp.newFile("x.png");
		Files.write(f.toPath(), "texto".getBytes());
		// Text bytes under a .png name make the constructor throw PDFException.
		new ImageInfo(f);
	}
}
