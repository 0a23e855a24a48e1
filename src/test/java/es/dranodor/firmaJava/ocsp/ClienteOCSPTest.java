/*
 * Queries the stub OCSP server directly with ClienteOCSP for a good and a revoked certificate,
 * after checking how buscarEmisor picks an issuer from a list of candidates.
 */
package es.dranodor.firmaJava.ocsp;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import es.dranodor.pruebas.PkiPrueba;
import stubs.servidores.ServidorOCSP;

public class ClienteOCSPTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void consultar() throws Exception {
		PkiPrueba p = PkiPrueba.crear(tmp.getRoot());
		ServidorOCSP s = new ServidorOCSP(0, p.ca, p.caKey, Set.of(p.revocado.getSerialNumber()));
		s.start();
		try {
			String url = "http://127.0.0.1:" + s.getPuerto() + "/ocsp";
			// buscarEmisor returns the matching candidate instance itself, or null when no
			// candidate issued the certificate.
			assertSame(p.ca, ClienteOCSP.buscarEmisor(p.usuario, List.of(p.tsa, p.ca)));
			assertNull(ClienteOCSP.buscarEmisor(p.usuario, List.of(p.tsa)));
			ClienteOCSP c = new ClienteOCSP();
			RespuestaOCSP r = c.consultar(p.usuario, p.ca, url);
			assertEquals(EstadoCertificado.VALIDO, r.getStatus());
			assertTrue(r.getEncoded().length > 0);
			r = c.consultar(p.revocado, p.ca, url);
			assertEquals(EstadoCertificado.REVOCADO, r.getStatus());
			// A revoked answer also carries the revocation date.
			assertNotNull(r.getFechaRevocacion());
			try {
				// la respuesta la firma la CA, no el supuesto emisor
				c.consultar(p.usuario, p.tsa, url);
				fail();
			} catch (Exception e) {
				// The failure surfaces with the localized signature error text.
				assertEquals(I18n.getResource("ocsp.error.firma"), e.getMessage());
			}
		} finally {
			s.stop();
		}
	}
}
