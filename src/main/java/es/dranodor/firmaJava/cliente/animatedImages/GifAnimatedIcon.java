/*
 * Loads every frame of an image stream into memory and shows them in turn. A Swing timer, started
 * at construction, advances the shared frame index and repaints each component this icon has
 * painted on. Painting records the component and draws the current frame, so the animation reaches
 * only components that have painted the icon at least once.
 */
package es.dranodor.firmaJava.cliente.animatedImages;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Icono animado a partir de un GIF: pasa de un fotograma al siguiente cada cierto intervalo y
 * repinta los componentes en los que se ha pintado.
 */
public class GifAnimatedIcon implements Icon {

	private static Log logger = LogFactory.getLog(GifAnimatedIcon.class);

	private static final int INTERVALO_POR_DEFECTO = 100;

	private final List<BufferedImage> fotogramas;
	private final List<Component> componentes = new ArrayList<Component>();
	private int actual = 0;
	private final Timer timer;

	private GifAnimatedIcon(List<BufferedImage> fotogramas) {
		this.fotogramas = fotogramas;
		// Every frame gets the same delay, 100 ms unless setFrameInterval changes it. The index
		// wraps, so with 4 frames it runs 0, 1, 2, 3, 0.
		timer = new Timer(INTERVALO_POR_DEFECTO, e -> {
			actual = (actual + 1) % this.fotogramas.size();
			for (Component c : componentes) {
				c.repaint();
			}
		});
		timer.start();
	}

	/**
	 * @return el icono animado, o null si el flujo no es un GIF legible
	 */
	public static GifAnimatedIcon getAnimatedIcon(InputStream is) {
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(is);
			// The first reader ImageIO offers is used, whatever the format; if there is no reader,
			// the result is null.
			Iterator<ImageReader> lectores = ImageIO.getImageReaders(iis);
			if (!lectores.hasNext()) {
				return null;
			}
			ImageReader lector = lectores.next();
			lector.setInput(iis);
			List<BufferedImage> fotogramas = new ArrayList<BufferedImage>();
			// Passing true lets the reader scan the whole stream to count the frames.
			int n = lector.getNumImages(true);
			for (int i = 0; i < n; i++) {
				fotogramas.add(lector.read(i));
			}
			lector.dispose();
			// An empty frame list gives null, which keeps the modulo in the timer and get(0) in
			// the size methods from failing.
			return fotogramas.isEmpty() ? null : new GifAnimatedIcon(fotogramas);
		} catch (IOException e) {
			logger.error("No se pudo leer la imagen animada: " + e.getMessage(), e);
			return null;
		} finally {
			// The caller's stream is closed on every path, and a failure to close is ignored.
			try { is.close(); } catch (IOException e) {}
		}
	}

	/**
	 * @param milisegundos tiempo entre fotogramas
	 */
	public void setFrameInterval(int milisegundos) {
		timer.setDelay(milisegundos);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (!componentes.contains(c)) {
			componentes.add(c);
		}
		g.drawImage(fotogramas.get(actual), x, y, null);
	}

	public int getIconWidth() {
		// The size comes from the first frame only.
		return fotogramas.get(0).getWidth();
	}

	public int getIconHeight() {
		return fotogramas.get(0).getHeight();
	}
}
