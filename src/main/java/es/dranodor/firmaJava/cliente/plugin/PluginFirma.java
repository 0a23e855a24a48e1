/*
 * Offers one radio button per signature format, stores the choice under firma.formato and turns it
 * into SignData settings. FORMATOS, TEXTOS and botones are parallel arrays indexed by the same
 * position, so a new format must be added to both string arrays at the same index. cargar and
 * valores translate between button index and stored value. getSignData reads the saved
 * configuration, not the buttons.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.SignData;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Plugin para elegir el formato de firma: XAdES (BES, T, C, X, XL) o PKCS#7.
 */
public class PluginFirma extends PluginConfiguracion {

	private static final String FORMATO = "firma.formato";
	static final String PKCS7 = "PKCS7";
	/** Valores de firma.formato, en el orden de los botones. */
	private static final String[] FORMATOS = {"XAdES_BES", "XAdES_T", "XAdES_C", "XAdES_X", "XAdES_XL", PKCS7};
	/**
	 * Must keep the length and order of FORMATOS, because the constructor reads both with the same
	 * index.
	 */
	private static final String[] TEXTOS = {"XAdES-BES", "XAdES-T", "XAdES-C", "XAdES-X", "XAdES-XL", "PKCS#7"};

	final JRadioButton[] botones = new JRadioButton[FORMATOS.length];

	public PluginFirma() {
		super("Formato de firma", KeyEvent.VK_O);
		ButtonGroup grupo = new ButtonGroup();
		for (int i = 0; i < FORMATOS.length; i++) {
			botones[i] = new JRadioButton(TEXTOS[i]);
			grupo.add(botones[i]);
			// Called with no fields, each button takes a whole row.
			fila(botones[i]);
		}
	}

	void cargar(Configuracion c) {
		// Preselecting BES means a missing or unknown stored value still leaves one button
		// selected. A later match replaces it because the buttons share a ButtonGroup.
		botones[0].setSelected(true);
		for (int i = 0; i < FORMATOS.length; i++)
			if (FORMATOS[i].equals(c.getValor(FORMATO)))
				botones[i].setSelected(true);
	}

	Map<String, String> valores() {
		// This fallback is used only if no button is selected.
		String formato = FORMATOS[0];
		for (int i = 0; i < FORMATOS.length; i++)
			if (botones[i].isSelected())
				formato = FORMATOS[i];
		return Collections.singletonMap(FORMATO, formato);
	}

	/** PKCS#7 se indica con firmaPkcs7 y deja el tipo XAdES en BES. */
	public SignData getSignData(SignData sd) {
		String formato = configuracion().getValor(FORMATO);
		EnumFormatoFirma tipo = EnumFormatoFirma.XAdES_BES;
		// Matching uses name(), not toString(), so "XAdES_T" maps to XAdES_T. "PKCS7" matches no
		// constant, so tipo stays XAdES_BES.
		for (EnumFormatoFirma f : EnumFormatoFirma.values())
			if (f.name().equals(formato))
				tipo = f;
		sd.setFirmaPkcs7(PKCS7.equals(formato));
		sd.setTipoFirmaXades(tipo);
		return sd;
	}
}
