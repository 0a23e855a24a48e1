package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.javasign.pdf.ImageInfo.PAGE_SIZE;

/**
 * Preferencias de la conversión de imágenes a PDF antes de firmar.
 */
public interface IImg2PdfPlugin {

	boolean autoDetectPosition();

	/**
	 * Page size chosen; getWidth and getHeight give measures in centimetres.
	 */
	PAGE_SIZE getSize();

	/** Ancho de página en centímetros. */
	float getWidth();

	/** Alto de página en centímetros. */
	float getHeight();

	boolean isTakeAllSelected();

	boolean isVerticalPage();
}
