/*
 * SUSTITUTO PARA PRUEBAS: base HTTP de los servidores de prueba que sustituyen al respondedor OCSP
 * y a la autoridad de sellado de tiempo (TSA) reales de un prestador de servicios de certificación.
 * Solo para pruebas locales (escucha únicamente en 127.0.0.1).
 */
package stubs.servidores;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.sun.net.httpserver.HttpServer;

/** Servidor HTTP en 127.0.0.1 que responde a peticiones POST binarias en una ruta. */
public abstract class ServidorHttp {
	static Log logger = LogFactory.getLog(ServidorHttp.class);
	private final HttpServer servidor;

	protected ServidorHttp(int puerto, String ruta, String tipoRespuesta) {
		try {
			servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		servidor.createContext(ruta, ex -> {
			byte[] r;
			int codigo = 200;
			try {
				r = responder(ex.getRequestBody().readAllBytes());
				ex.getResponseHeaders().set("Content-Type", tipoRespuesta);
			} catch (Exception e) {
				logger.error("Petición errónea en " + ruta, e);
				r = ("Petición errónea: " + e).getBytes("UTF-8");
				// Failures get HTTP 400 and text here, whereas OCSP responders and TSAs return an
				// encoded error status.
				codigo = 400;
			}
			ex.sendResponseHeaders(codigo, r.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(r);
			}
		});
	}

	/** Calcula la respuesta (DER) a la petición recibida. */
	protected abstract byte[] responder(byte[] peticion) throws Exception;

	public void start() {
		servidor.start();
	}

	/** Puerto real de escucha (útil cuando se pidió el 0). */
	public int getPuerto() {
		return servidor.getAddress().getPort();
	}

	public void stop() {
		servidor.stop(0);
	}
}
