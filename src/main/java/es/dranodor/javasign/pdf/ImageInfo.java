package es.dranodor.javasign.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** Imagen a incluir en un PDF junto con la configuración de su página. */
public class ImageInfo {

	/** Tamaños de página (los normalizados, en vertical). */
	public enum PAGE_SIZE { A3, A4, A5, CUSTOM }

	/** Orientación de la página: automática según la imagen o forzada. */
	public enum PAGE_STYLE { AUTO, PORTRAIT, LANDSCAPE }

	/**
	 * Points per millimetre: 72 points per inch over 25.4 mm per inch. For example, 210 mm is
	 * about 595.3 points.
	 */
	private static final float PUNTOS_MM = 72f / 25.4f;

	private final File fichero;
	private final int ancho, alto;
	/** Imagen de 1 bit (con paleta), que PDFBox no convierte bien por sí mismo. */
	final boolean unBit;
	private PAGE_SIZE size = PAGE_SIZE.A4;
	/**
	 * Used only for CUSTOM. The defaults match A4.
	 */
	private float anchoMm = 210, altoMm = 297;
	private PAGE_STYLE style = PAGE_STYLE.AUTO;
	private boolean fullresize = false;

	/** Lee la imagen; lanza PDFException cuando el fichero no es una imagen legible. */
	public ImageInfo(File fichero) throws PDFException {
		BufferedImage img;
		try {
			img = ImageIO.read(fichero);
		} catch (IOException e) {
			throw new PDFException("No se puede leer la imagen " + fichero, e);
		}
		// ImageIO.read returns null rather than throwing when no reader recognises the file.
		if (img == null)
			throw new PDFException("El fichero no es una imagen legible: " + fichero);
		this.fichero = fichero;
		this.ancho = img.getWidth();
		this.alto = img.getHeight();
		// Only TYPE_BYTE_BINARY counts as one bit. Other paletted types take the ordinary path in
		// PDFTools.
		this.unBit = img.getType() == BufferedImage.TYPE_BYTE_BINARY;
	}

	public void setPageSize(PAGE_SIZE size) {
		this.size = size;
	}

	/** Tamaño de página para {@link PAGE_SIZE#CUSTOM}, en centímetros. */
	public void setCustomPageSize(float anchoCm, float altoCm) {
		// Kept in millimetres, so 14.8 cm becomes 148 mm.
		this.anchoMm = anchoCm * 10;
		this.altoMm = altoCm * 10;
	}

	/** true: la imagen ocupa toda la página; false: conserva su tamaño si cabe. */
	public void setFullresize(boolean full) {
		this.fullresize = full;
	}

	public void setPageStyle(PAGE_STYLE style) {
		this.style = style;
	}

	File getFichero() {
		return fichero;
	}

	/** Página en puntos, con la orientación ya aplicada. */
	PDRectangle getPagina() {
		float[] mm;
		switch (size) {
		case A3: mm = new float[] {297, 420}; break;
		case A4: mm = new float[] {210, 297}; break;
		case A5: mm = new float[] {148, 210}; break;
		default: mm = new float[] {anchoMm, altoMm};
		}
		// AUTO turns the page landscape only when the image is wider than tall. A square image
		// stays portrait.
		boolean apaisada = style == PAGE_STYLE.LANDSCAPE || (style == PAGE_STYLE.AUTO && ancho > alto);
		// The sides are reordered, so the order of the configured width and height does not
		// matter. Orientation comes only from apaisada.
		float corto = Math.min(mm[0], mm[1]) * PUNTOS_MM, largo = Math.max(mm[0], mm[1]) * PUNTOS_MM;
		return apaisada ? new PDRectangle(largo, corto) : new PDRectangle(corto, largo);
	}

	/** Zona {x, y, ancho, alto} en puntos donde se dibuja la imagen, centrada en la página. */
	float[] getArea(PDRectangle pag) {
		// Largest scale at which both sides fit. A 400x200 image on A4 (595.3x841.9) gives
		// min(1.49, 4.21) = 1.49.
		float escala = Math.min(pag.getWidth() / ancho, pag.getHeight() / alto);
		// Without fullresize the image is only shrunk, never enlarged, so it takes at most one
		// point per pixel.
		if (!fullresize)
			escala = Math.min(escala, 1f);
		float w = ancho * escala, h = alto * escala;
		// The margins are split evenly on both axes, which centres the image.
		return new float[] {(pag.getWidth() - w) / 2, (pag.getHeight() - h) / 2, w, h};
	}
}
