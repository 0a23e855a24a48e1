/*
 * Main Swing window of a signing client. The constructor loads the configuration and locale and
 * builds a menu bar, a panel of four action buttons and a previous/next toolbar. The buttons and
 * menu items start wizards for signing, signature validation, certificate validation and
 * countersigning, plus a recursive directory validation that writes a log file. Before each
 * operation, every plugin in listaPlugins is asked in list order to update the shared signData,
 * and configuracion is then replaced by signData.particulariza. main builds the frame, loads the
 * plugins named in the deployment properties, adds their menu items to the configuration menu, and
 * then shows the window or starts an operation on a file given as an argument.
 */
package es.dranodor.firmaJava.cliente;

import es.dranodor.firmaJava.cliente.animatedImages.GifAnimatedIcon;
import es.dranodor.firmaJava.cliente.animatedImages.GifWaitIndicator;
import es.dranodor.firmaJava.cliente.animatedImages.WaitIndicator;
import es.dranodor.firmaJava.cliente.plugin.FileDialog;
import es.dranodor.firmaJava.cliente.plugin.IBtnAnt;
import es.dranodor.firmaJava.cliente.plugin.IDragDropPlugin;
import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin;
import es.dranodor.firmaJava.cliente.plugin.IGUIPlugin;
import es.dranodor.firmaJava.cliente.plugin.IImg2PdfPlugin;
import es.dranodor.firmaJava.cliente.plugin.IPlugin;
import es.dranodor.firmaJava.cliente.plugin.IValidatePlugin;
import es.dranodor.firmaJava.cliente.plugin.IWaterMarkPlugin;
import es.dranodor.firmaJava.cliente.plugin.NoFileReturnedException;
import es.dranodor.firmaJava.cliente.plugin.PluginTestDialog;
import es.dranodor.firmaJava.configuracion.Configuracion;
import es.dranodor.firmaJava.configuracion.DespliegueConfiguracionMng;
import es.dranodor.firmaJava.libreria.xades.EnumFormatoFirma;
import es.dranodor.firmaJava.libreria.xades.ExtraValidators;
import es.dranodor.firmaJava.libreria.xades.ResultadoEnum;
import es.dranodor.firmaJava.libreria.xades.ResultadoValidacion;
import es.dranodor.firmaJava.libreria.xades.ValidarFirmaXML;
import es.dranodor.javasign.i18n.I18nFactory;
import es.dranodor.javasign.i18n.II18nManager;
import es.dranodor.javasign.utils.CopyFilesTool;
import es.dranodor.javasign.utils.OSTool;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;
import org.jdesktop.jdic.filetypes.Association;
import org.jdesktop.jdic.filetypes.AssociationService;

/**
 * The frame holds all client state shared by the wizards: the current step in pasoActual, the
 * selected files, the certificate, the configuration, the plugin list and signData. The content
 * pane uses absolute bounds, so every panel position in this class is a fixed pixel rectangle
 * inside a 660x500 window.
 */
public class ClienteDeFirma extends JFrame {
	
	private static Log logger = LogFactory.getLog(ClienteDeFirma.class);
	
	/**
	 * Two message sources are used side by side. This manager is read with getLocalMessage and
	 * keys starting with i18n.dranodor, while the I18n class is read with getResource and keys
	 * starting with cliente.
	 */
	private static II18nManager i18n = I18nFactory.getI18nManager("ClienteXADES");//Mensajes propios de la librería
	
	/**
	 * Returned unchanged by getTrusterName, so plugins that ask for the default trust store name
	 * all receive this prefix.
	 */
	private static final String PREFIX_DRANODOR_TRUSTED = "dranodor";
	/**
	 * Name of the help file that abreAyuda expects to find in the temporary directory after
	 * CopyFilesTool has copied the files registered under keyFichAyuda. The part after its first
	 * dot is also used as the extension for the file association lookup.
	 */
	private static final String fichAyuda = "ayuda.pdf"; 
	private static final String keyFichAyuda = "cliente.ayuda";
    
    /**
     * Classpath animations for the transition label. The store image is used when no certificate
     * file is given, the certificate image when a file is validated, and the wheels image during
     * countersigning and recursive validation.
     */
    protected static final String ACCESO_ALMACEN_CERTIFICADOS = "/es/dranodor/firmaJava/cliente/graficos/CofreCerts.gif";
    protected static final String VALIDACION_CERTIFICADOS = "/es/dranodor/firmaJava/cliente/graficos/OCSPReq.gif";
    private static final String RUEDAS_VALIDACION = "/es/dranodor/firmaJava/cliente/graficos/Ruedas.gif";

    /** Objeto correspondiente al panel visualizado en ese momento. */
    protected PasoAsistente pasoActual = null;
    
    /** Lista de rutas de ficheros seleccionados. */
    protected ArrayList<String> listaFicheros = null;
    
    /** Certificado seleccionado. */
    protected X509Certificate cert = null;
    
    /** Configuración */
    protected Configuracion configuracion = new Configuracion();
    
    /** Lista de plugins */
    protected ArrayList<IPlugin> listaPlugins = null;
    
    /**
     * Set in initComponents from the cliente.plugin.directorios class name, with a fallback to
     * FileDialog in a finally block. So it is non-null after construction unless something
     * reassigns this public field.
     */
    public IFileSelectorPlugin fileDialog = null;
    
    /**
     * Loaded from validacion.boton.anterior in initComponents. It stays null when the key is
     * absent or the class cannot be loaded, and is passed as it stands to ValidarFirma1.
     */
    public IBtnAnt btnAnt = null;

    /**
     * Constructor de <code>ClienteDeFirma</code>.
     */
    public ClienteDeFirma() {
    	
    	// Cargar configuracion por defecto
    	configuracion.cargarConfiguracion();
        // The same value is used as language and, upper-cased, as country. For example "es" yields
        // language es and country ES for both this client and the OCSP messages. The locale key
        // must be present, because a null value makes toUpperCase throw.
        String locale = configuracion.getValor("locale");
        I18n.setLocale(locale, locale.toUpperCase());
        es.dranodor.firmaJava.ocsp.I18n.setLocaleCountry(locale, locale.toUpperCase());
        logger.info(I18n.getResource("cliente.clidefirma.text53")+locale.toUpperCase());
    	
        // Inicia los componentes de la aplicación
        initComponents();
        // initProperties must run after initComponents, because it touches jTransicionPanel,
        // jBotonesPanel and jToolBarAntSig, which only exist once initComponents has created them.
        initProperties();
    }

    /**
     * Método de inicialización de propiedades del cliente de firma.
     */
    private void initProperties() {
        
        // recoger icono
    	ImageIcon icono = new ImageIcon(this.getClass().getResource(DespliegueConfiguracionMng.getInstance().getString("cliente.icono")));
        // The icon path comes from the deployment configuration and is resolved on the classpath,
        // so it must name a resource that exists in the application jar.
        setIconImage(icono.getImage());
        
        jTransicionPanel.setVisible(false);
        jBotonesPanel.setOpaque(true);
        // Matches the 660x500 bounds set at the end of initComponents; the absolute positions of
        // the banner, panels and toolbar assume this size.
        this.setSize(660, 500);
        jToolBarAntSig.setVisible(false);
    }

    /**
     * Inicializa la visualización de componentes del cliente de firma, mostrando
     * el panel de botones principal.
     */
    public void inicializa() {
        // The current step is added straight to the content pane as a Container, so it has to be
        // removed before the button panel is shown again, or both would overlap at the same
        // bounds.
        if (pasoActual != null) getContentPane().remove((Container) (pasoActual));
        this.jBotonesPanel.setVisible(true);
        jTransicionPanel.setVisible(false);
        setTitle(DespliegueConfiguracionMng.getInstance().getString("cliente.titulo"));

        // All-null arguments hide the toolbar, clear and disable both navigation buttons, and
        // restore their default tooltips.
        this.ponTextoBarra(null, null, null, null, null);
        // A fresh list discards any files chosen in the previous operation, so every operation
        // starts with no selection.
        listaFicheros = new ArrayList<String>();
        this.jBotonesPanel.setVisible(true);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Clearing pasoActual makes the previous and next handlers do nothing until a wizard
        // installs a new step.
        pasoActual = null;
        this.jButtonFirmar.requestFocus();
        
        repaint();
    } // inicializa

    /**
     * Método para cambiar el texto de la barra de estado. 
     *
     * @param texto Mensaje a mostrar en pantalla. Si el parámetro es nulo
     * no aparece la barra de estado.
     * @param siguiente Texto del botón de siguiente. Si el texto es
     * null se deshabilita el botón de siguiente.
     * @param anterior Texto del botón de anterior. Si el texto es
     * null se deshabilita el botón de anterior.
     */
    public void ponTextoBarra(String texto, String siguiente, String anterior, String tipAnt, String tipSig) {

    	// Si el mensaje a mostrar es nulo, no se visualiza la barra de estado
        if (texto != null) {
            // Toolbar visibility depends on texto alone. A call with a null texto but a Next label
            // still sets the button, yet leaves the toolbar hidden.
            this.jToolBarAntSig.setVisible(true);
            this.jLabelPaso.setText(texto);
        } else {
            this.jToolBarAntSig.setVisible(false);
            this.jLabelPaso.setText("");
        }

        // Según el texto del botón de siguiente se habilita o no
        if (siguiente != null) {
            jButtonSiguiente.setText(siguiente);
            jButtonSiguiente.setEnabled(true);
            // Focus goes to Next in both branches. When the button is disabled, Swing does not
            // grant it focus, so the request has no visible effect there.
            jButtonSiguiente.requestFocus();
        } else {
            jButtonSiguiente.setText("");
            jButtonSiguiente.setEnabled(false);
            jButtonSiguiente.requestFocus();
        }

        // Según el texto del botón de atrás se habilita o no
        if (anterior != null) {
            jButtonAnterior.setText(anterior);
            jButtonAnterior.setEnabled(true);
        } else {
        	jButtonAnterior.setText("");
        	jButtonAnterior.setEnabled(false);
        }
        if ((texto == null)&&(siguiente == null)&&(anterior == null)) {
        	this.jToolBarAntSig.setVisible(false);
        }
        
        // A null tooltip argument restores the default text81 or text82 tooltip, so a custom tip
        // lasts only until the next call.
        if (tipAnt != null) {
        	jButtonAnterior.setToolTipText(tipAnt);
        } else {
        	jButtonAnterior.setToolTipText(I18n.getResource("cliente.clidefirma.text81"));
        }
        if (tipSig != null) {
        	jButtonSiguiente.setToolTipText(tipSig);
        } else {
        	jButtonSiguiente.setToolTipText(I18n.getResource("cliente.clidefirma.text82"));
        }
    } // ponTextoBarra
    
    /**
     * Muestra el mensaje que indica si es posible realizar una firma como la seleccionada
     */
    protected boolean configuracionFirmaValida() {
		// Decides whether the chosen signature format can be produced with the current services,
		// and shows a warning when it cannot. PKCS7 and XAdES-BES always pass. XAdES-T needs the
		// time-stamp service enabled with a non-blank URL. Any other XAdES format needs both OCSP
		// with validators and the time-stamp service. For example, OCSP on with validators but a
		// TSA URL of "  " appends only text106, shows the warning and returns false.
		EnumFormatoFirma tipoFirma = signData.getTipoFirmaXades();
		if (!signData.isFirmaPkcs7() && 
					tipoFirma.compareTo(EnumFormatoFirma.XAdES_BES) != 0) {
			if (tipoFirma.compareTo(EnumFormatoFirma.XAdES_T) == 0) {
				if (signData.isTSA() && signData.getServTsaURL() != null && 
						!"".equals(signData.getServTsaURL().trim())) {
					return true;
				}
				// XAdES-T needs only the time-stamp service.
				JOptionPane.showMessageDialog(cliente, I18n.getResource("cliente.clidefirma.text105") + I18n.getResource("cliente.clidefirma.text106")
						+ I18n.getResource("cliente.clidefirma.text108"), I18n.getResource("cliente.clidefirma.text9"), JOptionPane.WARNING_MESSAGE);
				return false;
			} else {
				StringBuffer sb = new StringBuffer(I18n.getResource("cliente.clidefirma.text105"));	
				boolean hayMensaje = false;
				// getValidators loads a new validation plugin on every call and returns null when
				// plugin.validate is empty or fails to load, so a failing plugin counts as missing
				// OCSP support here.
				if (!signData.isOCSP() || getValidators() == null) {
					hayMensaje = true;
					sb.append(I18n.getResource("cliente.clidefirma.text107"));	
				} 
				if (!signData.isTSA() || signData.getServTsaURL() == null || 
						"".equals(signData.getServTsaURL().trim())) {
					hayMensaje = true;
					sb.append(I18n.getResource("cliente.clidefirma.text106"));	
				} 
				if (hayMensaje) {
					sb.append(I18n.getResource("cliente.clidefirma.text108"));
					JOptionPane.showMessageDialog(cliente, sb.toString(), I18n.getResource("cliente.clidefirma.text9"), JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
			
		}
		// Reached by PKCS7, XAdES-BES, and any other format whose OCSP and TSA checks both passed.
		return true;
    }
    
    /**
     * Inicializa el proceso de firma del cliente, para ello elimina de la
     * ventana el panel actual y añade el inicial de firma.
     */
    public FirmarAsistente1 comienzaFirma() {
    	
    	// When the deployment flag disables signing, null is returned with no message and no
    	// change to the window.
    	if (!DespliegueConfiguracionMng.getInstance().getBoolean("cliente.firma")) {
     		return null;
     	}

    	// Each plugin receives the signData returned by the one before it, so later plugins see
    	// and may override earlier changes. listaPlugins is filled in main, so this assumes main
    	// has already run.
    	for (int i = 0; i < this.listaPlugins.size(); i++) {
			IPlugin plugin = this.listaPlugins.get(i);
			signData = plugin.getSignData(signData);
		}
    	// configuracion is rebuilt from the updated signData before validation, so
    	// configuracionFirmaValida and the wizard see the plugin-adjusted values.
    	configuracion = signData.particulariza(configuracion);
    	// On failure the warning has already been shown and the window is left as it was, still on
    	// the button panel.
    	if (!configuracionFirmaValida()) {
    		return null;
    	}
    	
    	if (pasoActual != null) getContentPane().remove((Container) (pasoActual));
    	this.jBotonesPanel.setVisible(false);
        jToolBarAntSig.setVisible(true);
        
        jButtonSiguiente.requestFocus();
        // The first wizard step is created with the frame as owner. Callers such as
        // comienzaFirma(ArrayList) use the returned step to pass in a preset file list.
        return new FirmarAsistente1(cliente);
        
    } // comienzaFirma
    
    /**
     * Inicializa el proceso de firma del cliente con la lista de ficheros indicada.
     */
    public void comienzaFirma(ArrayList<String> fileListToSign) {
       	// The list is given to the client first, so the first step shows it and does not open the
       	// file selector; it is applied again only when the wizard was actually created.
       	listaFicheros = fileListToSign;
       	// A null return means signing is disabled or the configuration was rejected; listaFicheros
       	// still holds the given list in that case.
       	FirmarAsistente1 fa1 = this.comienzaFirma();
       	if (fa1 != null) {
       		fa1.setListaFicheros(fileListToSign);
       	}
       	
    } // comienzaFirma

    /**
     * Inicializa el proceso de validación de firmas del cliente, para ello oculta
     * el panel de botones y lanza el asistente de validación.
     * @param fichero Implica el fichero a validar su firma. Si es null el cliente escogerá el fichero.
     */
    public void comienzaValidaFirma(File fichero) {
    	// Same gating and plugin pass as comienzaFirma, but there is no format check before
    	// signature validation.
    	if (!DespliegueConfiguracionMng.getInstance().getBoolean("cliente.valFirma")) {
    		return;
    	}
    	for (int i = 0; i < this.listaPlugins.size(); i++) {
			IPlugin plugin = this.listaPlugins.get(i);
			signData = plugin.getSignData(signData);
		}
    	configuracion = signData.particulariza(configuracion);
    	
        // The button panel is hidden before the wizard starts; the wizard gets the file to
        // validate, or null to let the user choose, and the possibly null btnAnt plugin.
        this.jBotonesPanel.setVisible(false);
        new ValidarFirma1(this.cliente, fichero, btnAnt);
        
    } // comienzaValidaFirma

    /**
     * Inicializa el proceso de validación de certificados del cliente de firma.
     * @param certificado Implica el certificado local a validar. Si es null el cliente escogerá el certificado.
     */
    public void comienzaValidarCertificado(File certificado) {
    	// Gated by the valCert deployment flag, then the plugins update signData as in the other
    	// operations.
    	if (!DespliegueConfiguracionMng.getInstance().getBoolean("cliente.valCert")) {
    		return;
    	}
    	for (int i = 0; i < this.listaPlugins.size(); i++) {
			IPlugin plugin = this.listaPlugins.get(i);
			signData = plugin.getSignData(signData);
		}
    	configuracion = signData.particulariza(configuracion);
    	
        // Certificate validation runs only when OCSP is enabled in signData; otherwise the else
        // branch shows the text8 warning and nothing else changes.
        if (signData.isOCSP()) {
        	FileInputStream entrada = null;
        	
        	if (certificado != null) {
	        	try {
					// If the file cannot be opened, the error is shown and the main panel
					// restored, but entrada stays null, so the steps below continue as if no file
					// had been given.
					entrada = new FileInputStream(certificado);
				} catch (FileNotFoundException e) {
					logger.error(I18n.getResource("cliente.clidefirma.text101")+": "+certificado.getName());
					JOptionPane.showMessageDialog(cliente,
							e.getMessage(),
							I18n.getResource("cliente.clidefirma.text101"),
							JOptionPane.ERROR_MESSAGE);
					inicializa();
				}
        	}
        	
            if (pasoActual != null) {
            	getContentPane().remove((Container) (pasoActual));
            }
            this.jBotonesPanel.setVisible(false);
	        InputStream is = null;
	        
	    	// A null stream selects the certificate store path, with its image and text7. An open
	    	// file selects the certificate validation image and text103.
	    	if (entrada == null) {
	    		is = this.getClass().getResourceAsStream(ACCESO_ALMACEN_CERTIFICADOS);
		    	jTransicionLabel.setText(I18n.getResource("cliente.clidefirma.text7"));
	    	} else {
	    		is = this.getClass().getResourceAsStream(VALIDACION_CERTIFICADOS);
		    	jTransicionLabel.setText(I18n.getResource("cliente.clidefirma.text103"));
	    	}
	        if (is != null) {
		        // GifAnimatedIcon may return null, and then the label keeps only its text.
		        GifAnimatedIcon animatedIcon = GifAnimatedIcon.getAnimatedIcon(is);
		        if (animatedIcon != null) {
		        	jTransicionLabel.setIcon(animatedIcon);
		        }
	        }
			
	        // The new panel fills the transition panel, with insets of 10, 10, 20 and 10 pixels,
	        // and stays there while the certificate or store is read.
	        ValidarCertificado1 vcert1 = new ValidarCertificado1(cliente);
			GridBagConstraints Constraints = new GridBagConstraints();
			Constraints.weightx = 1.0;
			Constraints.weighty = 1.0;
			Constraints.insets = new java.awt.Insets(10, 10, 20, 10);
			Constraints.fill = GridBagConstraints.BOTH;
			jTransicionPanel.add(vcert1, Constraints);
			jTransicionPanel.setVisible(true);
			getContentPane().repaint();
			jTransicionPanel.validate();
			// The wait indicator draws over the layered pane using the transition label; the
			// finally block below hides and disposes it.
			waiter = new GifWaitIndicator(this.getLayeredPane(),
										  jTransicionLabel);
			
			// validar returns this same panel once the store or the certificate has been read.
			vcert1 = vcert1.validar(entrada);
			try {
				// The validated panel is installed only when pasoActual is set at this point. With
				// no file it becomes the current step; with a file the transition panel is just
				// hidden and focus returns to Next.
				if (pasoActual != null) {
					if (entrada == null) {
						jTransicionPanel.setVisible(false);
						pasoActual = vcert1;
						getContentPane().add(vcert1);
				        // These bounds place the step just below the 81-pixel banner and above the
				        // toolbar at y 400.
				        vcert1.setBounds(0, 80, 655, 330);
				        getContentPane().repaint();
				        vcert1.setVisible(true);
				        vcert1.validate();
				        jButtonSiguiente.requestFocus();
					} else {
						jTransicionPanel.setVisible(false);
						getContentPane().repaint();
				        jButtonSiguiente.requestFocus();
					}
				}
			} catch (Exception e) {
				logger.info(I18n.getResource("cliente.valcert1.text15"));
				return;
			} finally {
				// This cleanup runs on every exit from the try. It leaves the transition panel
				// empty, so the next operation does not find the previous panel still inside it.
				if (waiter != null) { 
					waiter.setVisible(false);
					waiter.dispose();
				}
				jTransicionPanel.setVisible(false);
				jTransicionPanel.removeAll();
			}
        } else {
            // Shown when OCSP is disabled: the certificate validation is refused with a warning,
            // and the button panel stays as it was.
            JOptionPane.showMessageDialog(cliente,
                                          I18n.getResource("cliente.clidefirma.text8"),
                                          I18n.getResource("cliente.clidefirma.text9"),
                                          JOptionPane.WARNING_MESSAGE);
        }
        
    } // comienzaValidarCertificado

    /**
     * Inicializa el proceso de contrafirma del cliente, validando previamente
     * la firma seleccionada.
     * @param signToCS Implica el fichero de firma a contrafirmar. Si es null el cliente escogerá el fichero.
     */
    public void comienzaContraFirma(File signToCS) {
    	// Countersigning first validates every signature in the chosen file and only then opens
    	// the countersign wizard. Gating and the plugin pass are the same as for the other
    	// operations.
    	if (!DespliegueConfiguracionMng.getInstance().getBoolean("cliente.contraFirma")) {
    		return;
    	}
    	for (int i = 0; i < this.listaPlugins.size(); i++) {
			IPlugin plugin = this.listaPlugins.get(i);
			signData = plugin.getSignData(signData);
		}
    	configuracion = signData.particulariza(configuracion);
        this.jBotonesPanel.setVisible(false);
        
        // The transition label is reused across operations, so its text and icon are overwritten
        // here before the wait indicator is built on it.
        jTransicionLabel.setText(i18n.getLocalMessage("i18n.dranodor.client.cf.1"));
        InputStream is = this.getClass().getResourceAsStream(RUEDAS_VALIDACION);
        if (is != null) {
        	GifAnimatedIcon animatedIcon = GifAnimatedIcon.getAnimatedIcon(is);
	        //Iconos animados de la aplicación con breve espera para no sobrecargar
	        animatedIcon.setFrameInterval(90);
	        if (animatedIcon != null) {
	        	jTransicionLabel.setIcon(animatedIcon);
	        }
        }
        // The indicator is created before the file is chosen, so every early return below disposes
        // it before going back to the main panel.
        waiter = new GifWaitIndicator(this.getLayeredPane(), jTransicionLabel);
        
        // With no file given, the selector is opened for a XAdES signature. Both a
        // NoFileReturnedException and a null result count as cancellation and restore the main
        // panel.
        if (signToCS == null) {
        	try {
        		signToCS = fileDialog.getPathFile(IFileSelectorPlugin.Operation.cargar, IFileSelectorPlugin.Target.firmaXades, null, this.cliente);
        	} catch (NoFileReturnedException e) {
        		if (waiter != null) { 
        			this.waiter.setVisible(false);
        			this.waiter.dispose();
        		}
        		inicializa();
        		return;
        	}
        	if (signToCS == null) {
        		if (waiter != null) { 
        			this.waiter.setVisible(false);
        			this.waiter.dispose();
        		}
        		inicializa();
        		return;
        	}
        }
        // For a path that does not exist, an error is shown and the method calls itself with null.
        // That opens the selector again, and the loop continues until the user picks an existing
        // file or cancels.
        if (signToCS.exists()) {
			try {
				this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// The wait cursor is set for the whole validation; inicializa later restores the
				// default cursor on the error paths.
				this.setVisible(true);
				boolean ok = true;
				List<ResultadoValidacion> arrayResultados = null;
				ResultadoValidacion resultado = null;
				int resultadosSize = 0;
				// When a proxy with authentication is configured, the user is asked for the
				// password and the result is stored in signData before the validation runs.
				if (signData.isProxy() && signData.isProxyAuth()) {
					// Se asigna el password al signData
					signData.setProxyPass(ValidaProxyAuth.valida(cliente, signData.getProxyUser(), signData.getProxyPass()));
				}
				// Validación de la firma
				try {
					ValidarFirmaXML validacion = new ValidarFirmaXML();
					// validar returns a list of results for the signatures in the file; the loop
					// below requires every entry to be valid.
					arrayResultados = validacion.validar(signToCS, this.getValidators());
				} catch (Throwable t) {
					// Any Throwable, including errors, is reported with the same generic
					// invalid-signature message, and the stack trace is written only at debug
					// level.
					if (logger.isDebugEnabled()) {
						logger.debug(t.getMessage(), t);
					}
					JOptionPane.showMessageDialog(cliente,
							i18n.getLocalMessage("i18n.dranodor.client.cf.2"),
							i18n.getLocalMessage("i18n.dranodor.client.cf.3"),
							JOptionPane.ERROR_MESSAGE);
					inicializa();
					return;
				}
				resultadosSize = arrayResultados.size();
				resultado = null;
				// Todas las firmas del documento deben ser válidas
				for (int k = 0; ok && k < resultadosSize; k++) {
					resultado = arrayResultados.get(k);
					ok = ok && resultado.isValidate();
				}
		        if (!ok) {
		        	JOptionPane.showMessageDialog(cliente,
		        								 i18n.getLocalMessage("i18n.dranodor.client.cf.2"),
		        								 i18n.getLocalMessage("i18n.dranodor.client.cf.3"),
		        								 JOptionPane.ERROR_MESSAGE);
		        	
		        	// The cursor is restored, the transition panel cleared, and inicializa returns
		        	// to the main panel; the finally block handles the wait indicator.
		        	jTransicionPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					jTransicionPanel.setVisible(false);
					jTransicionPanel.removeAll();
					inicializa();
					return;
		        }
		        // The indicator is disposed before the wizard opens, so the finally block sees it
		        // hidden and skips a second dispose.
		        if (waiter != null) { 
        			this.waiter.setVisible(false);
        			this.waiter.dispose();
        		}
		        // The countersign wizard receives the validated file, and null as its third
		        // argument.
		        new ContraFirmarAsistente1(this.cliente, signToCS, null);
		        
			} finally {
				// Detener icono de carga
				if (waiter != null && waiter.isVisible()) {
					this.waiter.setVisible(false);
					this.waiter.dispose();
				}	
			}
	        
        } else {
        	// The message is built from the file name placed between text52 and text53.
        	JOptionPane.showMessageDialog(cliente,
                    I18n.getResource("cliente.valfirma1.text52")+" "+signToCS.getName()+" "+I18n.getResource("cliente.valfirma1.text53"),
                    I18n.getResource("cliente.clidefirma.text46"),
                    JOptionPane.ERROR_MESSAGE);
        	if (waiter != null) {
        		this.waiter.setVisible(false);
        		this.waiter.dispose();
        	}
        	comienzaContraFirma(null);
        }
        
    } // comienzaContraFirma

    /**
     * Validates every XML signature found under a chosen directory and writes a text report. It
     * shows the wait animation, asks for a directory and then for a log file named ValResult.log
     * by default, walks the tree with getFileListing, validates each file, and accumulates the
     * details in a buffer. It then writes the buffer to the log and shows a summary of valid and
     * invalid counts. Each cancellation or error disposes the indicator and calls inicializa.
     */
    private void comienzaValidacionRecursiva() {
		this.jBotonesPanel.setVisible(false);
         if (pasoActual != null) {
         	getContentPane().remove((Container) (pasoActual));
         }
         
         InputStream is = this.getClass().getResourceAsStream(RUEDAS_VALIDACION);
         jTransicionLabel.setText(I18n.getResource("cliente.clidefirma.text6"));
         if (is != null) {
 	        GifAnimatedIcon animatedIcon = GifAnimatedIcon.getAnimatedIcon(is);
 	        //Iconos animados de la aplicación con breve espera para no sobrecargar
 	        animatedIcon.setFrameInterval(90);
 	        if (animatedIcon != null) {
 	        	jTransicionLabel.setIcon(animatedIcon);
 	        }
         }
         jTransicionPanel.setVisible(true);
     	getContentPane().repaint();
         jTransicionPanel.validate();
         waiter = new GifWaitIndicator(this.getLayeredPane(), jTransicionLabel);
         
         File directorio = null;
         try {
			// this.cliente is the frame itself, so this is the same fileDialog plugin loaded in
			// initComponents.
			directorio = this.cliente.fileDialog.getPathFile(IFileSelectorPlugin.Operation.cargar, IFileSelectorPlugin.Target.directorio, null, this.cliente);
		} catch (NoFileReturnedException e) {
			logger.debug("No se pudo recuperar el fichero", e);
			JOptionPane.showMessageDialog(this.cliente,
                    i18n.getLocalMessage("i18n.dranodor.client.fa.1"),
                    i18n.getLocalMessage("i18n.dranodor.client.mem.1"),
                    JOptionPane.ERROR_MESSAGE);
			if (waiter != null && waiter.isVisible()) {
				this.waiter.setVisible(false);
				this.waiter.dispose();
			}
			inicializa();
			return;
		}
         if (directorio == null) {
         	if (logger.isDebugEnabled()) {
         		logger.debug("Cancelado por el usuario");
         	}
 			if (waiter != null && waiter.isVisible()) {
				this.waiter.setVisible(false);
				this.waiter.dispose();
			}
			inicializa();
			return;
         }
		File logFile = null;
		try {
			// The save dialog proposes ValResult.log as the file name; a cancelled save abandons
			// the whole run before any file is validated.
			logFile = this.cliente.fileDialog.getPathFile(IFileSelectorPlugin.Operation.salvar, IFileSelectorPlugin.Target.documento, "ValResult.log", this.cliente);
		} catch (NoFileReturnedException e) {
			logger.debug("No se pudo salvar el fichero", e);
			JOptionPane.showMessageDialog(this.cliente,
                    i18n.getLocalMessage("i18n.dranodor.client.fa.3"),
                    i18n.getLocalMessage("i18n.dranodor.client.mem.1"),
                    JOptionPane.ERROR_MESSAGE);
			if (waiter != null && waiter.isVisible()) {
				this.waiter.setVisible(false);
				this.waiter.dispose();
			}
			inicializa();
			return;
		}
		if (logFile == null) {
         	if (logger.isDebugEnabled()) {
         		logger.debug("Cancelado por el usuario");
         	}
 			if (waiter != null && waiter.isVisible()) {
				this.waiter.setVisible(false);
				this.waiter.dispose();
			}
			inicializa();
			return;
		}
		
 		// These count signatures, not files: a file with three signatures adds three to the
 		// totals. Files whose validation throws add to neither counter.
 		int okSigns = 0;
 		int koSigns = 0;
 		
 		StringBuffer resultado = new StringBuffer();
 		// A selected path that is not a directory skips validation, the log and the summary, and
 		// goes straight to the final cleanup.
 		if (directorio != null && directorio.isDirectory()) {
 			List<File> filesDirs = null;
 			try {
	 			// getFileListing throws FileNotFoundException for a missing directory, handled
	 			// below, and IllegalArgumentException for an unreadable one, which this method
	 			// does not catch.
	 			filesDirs = getFileListing(directorio);
	 			int tam = filesDirs.size();
	
	 			ValidarFirmaXML vXml = null;
	 			File file = null;
	 			for (int x = 0; tam > x; x++) {
	 				file = filesDirs.get(x);
	 				// Progress counts from one, so with 40 files the label reads 1 of 40 up to 40
	 				// of 40.
	 				jTransicionLabel.setText(i18n.getLocalMessage("i18n.dranodor.one4one.5",
	 						new Object[]{x+1, tam}));
	 				logger.info("\n*********** PROCESO RECURSIVO: "+(x+1)+" de "+ tam + " *************");
	 				resultado.append("\n\n*********** PROCESO RECURSIVO: "+(x+1)+" de "+ tam + " *************");
	
	 				List<ResultadoValidacion> rvs = null;
	 				
	 				try {
	            		vXml = new ValidarFirmaXML();
	    				// Validación de la firma
	    				rvs = vXml.validar(file, this.getValidators());
	            	} catch (Exception e) {
	            		logger.error(e.getMessage(), e);
	            		resultado.append(e.getMessage());
	            		continue;
	            	}
	 				ResultadoValidacion rv = null;
		
	 				for (int i = 0; i <rvs.size(); i++) {
		 				rv = rvs.get(i);
		 				resultado.append("\nFirma validada: " + file.getName());
		 				resultado.append("\nResultado obtenido: " + rv.getResultado());
		 				// Only the VALID result counts as a success; any other value increments
		 				// koSigns and sends the result log to the error log.
		 				if (rv.getResultado().equals(ResultadoEnum.VALID)) {
		 					okSigns++;
		 				}
		 				else {
		 					logger.error(rv.getLog());
		 					koSigns++;
		 				}
		 				resultado.append("\nNivel XAdES: " + rv.getNivelValido());
		 				// Logs of one character or less are left out of the report.
		 				if (rv.getLog() != null && rv.getLog().length() > 1) {
		 					resultado.append('\n' + rv.getLog());
		 				}
						// A missing certificate status is reported as unknown rather than omitted,
						// so every signature entry has a status line.
						if (rv.getCertStatus() != null) {
			 				resultado.append("\nEstado del certificado firmante: "
								+ rv.getCertStatus().getStatus());
						}
						else {
							resultado.append("\nEstado del certificado firmante: Desconocido");
						}
					}
	 			}
 			} catch (FileNotFoundException e) {
 				logger.error(e.getMessage(), e);
 				JOptionPane.showMessageDialog(this.cliente,
	                    i18n.getLocalMessage("i18n.dranodor.client.fa.3"),
	                    i18n.getLocalMessage("i18n.dranodor.client.mem.1"),
	                    JOptionPane.ERROR_MESSAGE);
 				if (waiter != null && waiter.isVisible()) {
					this.waiter.setVisible(false);
					this.waiter.dispose();
				}
				inicializa();
				return;
 			}
 			BufferedWriter bw = null;
 			try {
				// FileWriter replaces any existing file at that path and writes in the platform
				// default charset.
				bw = new BufferedWriter(new FileWriter(logFile));
				bw.write(resultado.toString());
				bw.flush();
			} catch (IOException e) {
				logger.error("No se puede salvar el fichero de Log generado: " +
						e.getMessage(), e);
			} finally {
				try {
					bw.close();
				} catch (Exception e2) {}
			}
	 		// The detailed buffer has already been written, so it is replaced by the summary shown
	 		// to the user, for example 12 valid and 3 invalid with the log path.
	 		resultado = new StringBuffer("Se completó la validación recursiva con los siguientes resultados:");
	 		resultado.append("\n    Firmas válidas: "+okSigns);
	 		resultado.append("\n    Firmas no válidas: "+koSigns);
	 		resultado.append("\n\nPuede encontrar más información en el fichero \n" +
	 				logFile.getAbsolutePath());
	 		// JOptionPane shows a plain object such as this StringBuffer through its toString, so
	 		// the summary text appears as written.
	 		JOptionPane.showMessageDialog(this.cliente, resultado);
 		}
 	
	     // Reached after a normal run or when the selected path was not a directory; the main
	     // panel is restored in both cases.
	     if (waiter != null && waiter.isVisible()) {
			this.waiter.setVisible(false);
			this.waiter.dispose();
		 }
		 inicializa();
 	}
 	
 	  /**
 	   * Recursively walk a directory tree and return a List of the
 	   * .xml and .xsig files found (empty-sized ones of 126 bytes excluded);
 	   * the List is sorted using File.compareTo().
 	   *
 	   * @param aStartingDir is a valid directory, which can be read.
 	   */
 	  static private List<File> getFileListing(File aStartingDir) throws FileNotFoundException {
 	    // Throws before listing if the start is null, missing, not a directory or unreadable, so
 	    // an unreadable subdirectory aborts the whole walk.
 	    validateDirectory(aStartingDir);
 	    List<File> result = new ArrayList<File>();

 	    // listFiles gives no order guarantee, which is why the result is sorted before it is
 	    // returned.
 	    File[] filesAndDirs = aStartingDir.listFiles();
 	    List<File> filesDirs = Arrays.asList(filesAndDirs);
 	    for(File file : filesDirs) {
 	      boolean add = true;
 	      String fname = file.getName().toLowerCase().trim();
	      // Files of exactly 126 bytes are skipped whatever their content; the name must also end
	      // in .xml or .xsig, compared after lowercasing and trimming, so A.XML matches.
	      add = file.length() != 126;
	      add &= fname.endsWith(".xml") || fname.endsWith(".xsig");
 	      if (add) {
 	        result.add(file);
 	      }
 	      // Any entry that is not a regular file is treated as a directory and walked recursively;
 	      // validateDirectory then checks it again on entry.
 	      if (!file.isFile()) {
 	        //must be a directory
 	        //recursive call!
 	        List<File> deeperList = getFileListing(file);
 	        result.addAll(deeperList);
 	      }
 	    }
 	    // Sorting by File natural order, which compares abstract pathnames, orders nested results
 	    // together with the top-level ones.
 	    Collections.sort(result);
 	    return result;
 	  }

 	  /**
 	   * Directory is valid if it exists, does not represent a file, and can be read.
 	   */
 	  static private void validateDirectory (File aDirectory) throws FileNotFoundException {
 	    // A missing directory raises FileNotFoundException, which callers catch; the other
 	    // failures raise IllegalArgumentException.
 	    if (aDirectory == null) {
 	      throw new IllegalArgumentException("Directory should not be null.");
 	    }
 	    if (!aDirectory.exists()) {
 	      throw new FileNotFoundException("Directory does not exist: " + aDirectory);
 	    }
 	    if (!aDirectory.isDirectory()) {
 	      throw new IllegalArgumentException("Is not a directory: " + aDirectory);
 	    }
 	    if (!aDirectory.canRead()) {
 	      throw new IllegalArgumentException("Directory cannot be read: " + aDirectory);
 	    }
 	  }
    /**
     * Método de inicialización de los componentes visuales del cliente de firma.
     */
    private void initComponents() {

        // Every component field is created first, because the listeners and layout code below
        // refer to each other's components by field.
        jTransicionPanel = new JPanel();
        jTransicionLabel = new JLabel();
        jBotonesPanel = new JPanel();
        jButtonFirmar = new JButton();
        jButtonValidarCertificado = new JButton();
        jButtonValidarFirma = new JButton();
        jButtonContrafirmarFirma = new JButton();
        jToolBarAntSig = new JToolBar();
        jButtonAnterior = new JButton();
        jSeparator1 = new JSeparator();
        jLabelPaso = new JLabel();
        jSeparator2 = new JSeparator();
        jButtonSiguiente = new JButton();
        jBannerLabel = new JLabel();
        jMenuBar1 = new JMenuBar();
        menuMenu = new JMenu();
        menuPrincipalMenuItem = new JMenuItem();
        this.jSeparator4 = new javax.swing.JSeparator();
        firmarMenuItem = new JMenuItem();
        validarFirmaMenuItem = new JMenuItem();
        validarFirmasRecursivoMenuItem = new JMenuItem();
        validarCertificadoMenuItem = new JMenuItem();
        this.contraFirmaMenuItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        salirMenuItem = new JMenuItem();
        configMenu = new JMenu();
        ayudaMenu = new JMenu();
        mostrarMenuItem = new JMenuItem();
        acercaDeMenuItem = new JMenuItem();

        listaFicheros = new ArrayList<String>();
        try {
	    	// The class named by cliente.plugin.directorios replaces the default file dialog; a
	    	// null or blank value keeps the fallback set in the finally block.
	    	String classname = DespliegueConfiguracionMng.getInstance().getString("cliente.plugin.directorios");
	    	if ((classname != null)&&(!"".equals(classname.trim()))) {
	    		//Se carga el plugin para la selección de directorios
	    		this.fileDialog = (IFileSelectorPlugin)Class.forName(classname).newInstance();
	    	}
        } catch (InstantiationException e1) {
			logger.error(e1.getMessage());
			if (logger.isDebugEnabled()) {
				logger.debug("No se pudo instanciar el plugin de directorios", e1);
			}
		} catch (IllegalAccessException e1) {
			logger.error(e1.getMessage());
			if (logger.isDebugEnabled()) {
				logger.debug("No se tiene permiso para instanciar el plugin de directorios", e1);
			}
		} catch (ClassNotFoundException e1) {
			logger.error(e1.getMessage());
			if (logger.isDebugEnabled()) {
				logger.debug("No se pudo encontrar el plugin de directorios indicado en las propiedades de despliegue", e1);
			}
		} finally {
			// The finally block gives the built-in FileDialog whenever no plugin was loaded,
			// whether the key was empty or loading failed.
			if (this.fileDialog == null) {
				this.fileDialog = new FileDialog();
			}
		}
        
        jTransicionLabel.setVerticalAlignment(SwingConstants.CENTER);
        jTransicionLabel.setVerticalTextPosition(SwingConstants.TOP);
        jTransicionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        jTransicionLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        jTransicionLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 18));
        jTransicionLabel.setForeground(Color.BLUE);
        jTransicionLabel.setText(I18n.getResource("cliente.clidefirma.text4"));


        // Absolute bounds are needed because the content pane has a null layout; this panel sits
        // just below the banner.
        jTransicionPanel.setBounds(0, 84, 650, 310);
        
        // A missing key only logs at debug level; load failures log an error. In both cases btnAnt
        // stays null.
        String bt = DespliegueConfiguracionMng.getInstance().getString("validacion.boton.anterior");
        if (bt != null) {
        	try {
				btnAnt = (IBtnAnt)Class.forName(bt).newInstance();
			} catch (InstantiationException e) {
				logger.error(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				logger.error(e.getMessage(), e);
			} catch (ClassNotFoundException e) {
				logger.error(e.getMessage(), e);
			}
        } else {
        	logger.debug("No se puede cargar el plugin del botón anterior");
        }

        //--------------------------------
        // Panel botones
        //--------------------------------

        GridBagConstraints ButtonFirmarConstraints = new GridBagConstraints();
        // Vertical alignment
        ButtonFirmarConstraints.gridx = 0;
        ButtonFirmarConstraints.gridy = 0;

        // Horizontal weight
        ButtonFirmarConstraints.weightx = 1.0;
        // Only this button sets weightx. Because all four buttons share column 0, that gives the
        // column the spare width, and fill BOTH stretches each button across it.
        ButtonFirmarConstraints.weighty = 0.3;
        ButtonFirmarConstraints.fill = java.awt.GridBagConstraints.BOTH;
        ButtonFirmarConstraints.insets = new Insets(10, 10, 2, 10);
        jButtonFirmar.setFont(new java.awt.Font("MS Sans Serif", Font.BOLD, 14));
        jButtonFirmar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/es/dranodor/firmaJava/cliente/graficos/firma.png")));
        jButtonFirmar.setText(DespliegueConfiguracionMng.getInstance().getString("cliente.boton.firma"));
        jButtonFirmar.setToolTipText(I18n.getResource("cliente.clidefirma.text78"));
        // Visibility and enabled state use the same cliente.firma flag that comienzaFirma checks,
        // so a hidden button and a refused call agree.
        jButtonFirmar.setVisible(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.firma"));
        jButtonFirmar.setEnabled(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.firma"));
        jButtonFirmar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                jButtonFirmarActionPerformed();
            }
        });
        
        jButtonFirmar.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// Enter or Space clicks the focused button. The arrow keys move focus in a cycle
				// of Firmar, ValidarFirma and ValidarCertificado; the countersign button is
				// reached only by mouse or Tab.
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)||(e.getKeyCode() == KeyEvent.VK_SPACE))
					jButtonFirmar.doClick();
				if (e.getKeyCode() == KeyEvent.VK_DOWN)
					jButtonValidarFirma.requestFocus();
				if (e.getKeyCode() == KeyEvent.VK_UP)
					jButtonValidarCertificado.requestFocus();					
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}

		});


        GridBagConstraints ButtonValidarFirmaConstraints = new GridBagConstraints();
        // Vertical alignment
        ButtonValidarFirmaConstraints.gridx = 0;
        ButtonValidarFirmaConstraints.gridy = 1;

        // Horizontal weight
        ButtonValidarFirmaConstraints.weighty = 0.3;
        ButtonValidarFirmaConstraints.fill = java.awt.GridBagConstraints.BOTH;
        ButtonValidarFirmaConstraints.insets = new Insets(2, 10, 2, 10);
        jButtonValidarFirma.setFont(new java.awt.Font("MS Sans Serif", Font.BOLD, 14));
        jButtonValidarFirma.setIcon(new javax.swing.ImageIcon(getClass().getResource("/es/dranodor/firmaJava/cliente/graficos/vFirma.png")));
        jButtonValidarFirma.setText(DespliegueConfiguracionMng.getInstance().getString("cliente.boton.validacion"));
        jButtonValidarFirma.setToolTipText(I18n.getResource("cliente.clidefirma.text79"));
        jButtonValidarFirma.setVisible(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.valFirma"));
        jButtonValidarFirma.setEnabled(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.valFirma"));
        jButtonValidarFirma.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                jButtonValidarFirmaActionPerformed();
            }
        });
        
        jButtonValidarFirma.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)||(e.getKeyCode() == KeyEvent.VK_SPACE))
					jButtonValidarFirma.doClick();
				if (e.getKeyCode() == KeyEvent.VK_DOWN)
					jButtonValidarCertificado.requestFocus();
				if (e.getKeyCode() == KeyEvent.VK_UP)
					jButtonFirmar.requestFocus();					
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}

		});

        GridBagConstraints ButtonValidarCertificadoConstraints = new GridBagConstraints();
        // Vertical alignment
        ButtonValidarCertificadoConstraints.gridx = 0;
        ButtonValidarCertificadoConstraints.gridy = 2;

        // Horizontal weight
        ButtonValidarCertificadoConstraints.weighty = 0.3;
        ButtonValidarCertificadoConstraints.fill = java.awt.GridBagConstraints.BOTH;
        ButtonValidarCertificadoConstraints.insets = new Insets(2, 10, 10, 10);
        jButtonValidarCertificado.setFont(new java.awt.Font("MS Sans Serif", Font.BOLD, 14));
        jButtonValidarCertificado.setIcon(new javax.swing.ImageIcon(getClass().getResource("/es/dranodor/firmaJava/cliente/graficos/Certificado.png")));
        jButtonValidarCertificado.setText(I18n.getResource("cliente.clidefirma.text25"));
        jButtonValidarCertificado.setToolTipText(I18n.getResource("cliente.clidefirma.text80"));
        jButtonValidarCertificado.setVisible(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.valCert"));
        jButtonValidarCertificado.setEnabled(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.valCert"));
        jButtonValidarCertificado.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                jButtonValidarCertificadoActionPerformed();
            }
        });
        
        jButtonValidarCertificado.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)||(e.getKeyCode() == KeyEvent.VK_SPACE))
					jButtonValidarCertificado.doClick();
				if (e.getKeyCode() == KeyEvent.VK_DOWN)
					jButtonFirmar.requestFocus();
				if (e.getKeyCode() == KeyEvent.VK_UP)
					jButtonValidarFirma.requestFocus();					
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
	
		});

        GridBagConstraints ButtonContraFirmaConstraints = new GridBagConstraints();
        // Vertical alignment
        ButtonContraFirmaConstraints.gridx = 0;
        ButtonContraFirmaConstraints.gridy = 3;

        // Horizontal weight
        ButtonContraFirmaConstraints.weighty = 0.3;
        ButtonContraFirmaConstraints.fill = java.awt.GridBagConstraints.BOTH;
        ButtonContraFirmaConstraints.insets = new Insets(2, 10, 10, 10);
        
        jButtonContrafirmarFirma.setFont(new java.awt.Font("MS Sans Serif", Font.BOLD, 14));
        jButtonContrafirmarFirma.setIcon(new javax.swing.ImageIcon(getClass().getResource("/es/dranodor/firmaJava/cliente/graficos/ContraFirma.png")));
        jButtonContrafirmarFirma.setText(i18n.getLocalMessage("i18n.dranodor.client.cf.4"));
        jButtonContrafirmarFirma.setToolTipText(i18n.getLocalMessage("i18n.dranodor.client.cf.5"));
        jButtonContrafirmarFirma.setVisible(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.contraFirma"));
        jButtonContrafirmarFirma.setEnabled(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.contraFirma"));
        jButtonContrafirmarFirma.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
            	jButtonContrafirmaFirmaActionPerformed();
            }
        });
        
        jButtonContrafirmarFirma.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// From the countersign button, Down goes to Firmar and Up to ValidarCertificado,
				// but no other button's arrow keys lead back to it.
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)||(e.getKeyCode() == KeyEvent.VK_SPACE))
					jButtonContrafirmarFirma.doClick();
				if (e.getKeyCode() == KeyEvent.VK_DOWN)
					jButtonFirmar.requestFocus();
				if (e.getKeyCode() == KeyEvent.VK_UP)
					jButtonValidarCertificado.requestFocus();					
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
	
		});


        //----------------------
        // EMPAQUETADO
        //----------------------
        
        jBotonesPanel.setBounds(0, 90, 650, 310);
        // GridBagLayout lets the four buttons share the fixed 650x310 panel, each taking a weighty
        // of 0.3.
        jBotonesPanel.setLayout(new java.awt.GridBagLayout());


        jBotonesPanel.add(jButtonFirmar, ButtonFirmarConstraints);
        jBotonesPanel.add(jButtonValidarFirma, ButtonValidarFirmaConstraints);
        jBotonesPanel.add(jButtonValidarCertificado, ButtonValidarCertificadoConstraints);
        jBotonesPanel.add(jButtonContrafirmarFirma, ButtonContraFirmaConstraints);
        
        jButtonAnterior.setText(I18n.getResource("cliente.clidefirma.text27"));
        jButtonAnterior.setToolTipText(I18n.getResource("cliente.clidefirma.text81"));
        // Previous runs on the event thread, whereas Next starts a new thread for each click.
        jButtonAnterior.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                jButtonAnteriorActionPerformed();
            }
        });
        
        jButtonAnterior.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					jButtonAnterior.doClick();
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
	
		});



        jSeparator1.setForeground(Color.WHITE);

        jLabelPaso.setBackground(Color.WHITE);
        jLabelPaso.setFont(new java.awt.Font("MS Sans Serif", Font.BOLD, 10));
        jLabelPaso.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPaso.setVerticalAlignment(SwingConstants.BOTTOM);
        // Equal minimum and maximum sizes keep the toolbar layout from growing the step label.
        jLabelPaso.setMaximumSize(new java.awt.Dimension(34, 12));
        jLabelPaso.setMinimumSize(new java.awt.Dimension(34, 12));

        jSeparator2.setForeground(Color.WHITE);

        jButtonSiguiente.setText(I18n.getResource("cliente.clidefirma.text2"));
        jButtonSiguiente.setToolTipText(I18n.getResource("cliente.clidefirma.text82"));
        jButtonSiguiente.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                jButtonSiguienteActionPerformed();
            }
        });
        
        jButtonSiguiente.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					jButtonSiguiente.doClick();
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
	
		});


        jToolBarAntSig.setFloatable(false);
        // The toolbar sits at y 400, just under the button panel, which ends at 90 plus 310.
        jToolBarAntSig.setBounds(13, 400, 630, 30);
        jToolBarAntSig.add(jButtonAnterior);
        jToolBarAntSig.add(jSeparator1);
        jToolBarAntSig.add(jLabelPaso);
        jToolBarAntSig.add(jSeparator2);
        jToolBarAntSig.add(jButtonSiguiente);


        jBannerLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 18));
        // The banner is 660 by 81 pixels and occupies the top of the window; the panels start
        // below it at y 84 and y 90.
        jBannerLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(DespliegueConfiguracionMng.getInstance().getString("cliente.banner"))));
        jBannerLabel.setBounds(0, 0, 660, 81);
        jBannerLabel.setToolTipText(DespliegueConfiguracionMng.getInstance().getString("cliente.banner.tooltip"));


        menuMenu.setText(I18n.getResource("cliente.clidefirma.text29"));
        menuMenu.setToolTipText(I18n.getResource("cliente.clidefirma.text84"));
        
        menuMenu.setFocusable(true);
		// The menus are made focusable and armed on focus so that they can be used from the
		// keyboard. Left and Right move focus in a cycle of menu, configuration and help.
		menuMenu.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				menuMenu.setArmed(true);
			}

			public void focusLost(FocusEvent e) {
				menuMenu.setArmed(false);
			}
		});
        
		menuMenu.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// Enter, Space or Down opens the focused menu through doClick.
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)||(e.getKeyCode() == KeyEvent.VK_SPACE)||(e.getKeyCode() == KeyEvent.VK_DOWN))
					menuMenu.doClick();
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					configMenu.requestFocus();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					ayudaMenu.requestFocus();					
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
	
		});
		
        // menuMenuActionPerformed has an empty body, so this listener does nothing beyond what the
        // menu already does.
        menuMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                menuMenuActionPerformed(evt);
            }
        });


        menuPrincipalMenuItem.setText(I18n.getResource("cliente.clidefirma.text30"));
        menuPrincipalMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                menuPrincipalMenuItemActionPerformed(evt);
            }
        });



        firmarMenuItem.setText(I18n.getResource("cliente.clidefirma.text31"));
        // Alt+F signs; like the other operation items, the item is hidden when its deployment flag
        // is off.
        firmarMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK));

        // Se esconde si lo indica la configuracion
        firmarMenuItem.setVisible(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.firma"));
        firmarMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firmarMenuItemActionPerformed();
			}
		});


        validarFirmaMenuItem.setText(I18n.getResource("cliente.clidefirma.text32"));
        validarFirmaMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.ALT_MASK));

        // Se esconde si lo indica la configuracion
        validarFirmaMenuItem.setVisible(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.valFirma"));
        validarFirmaMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                validarFirmaMenuItemActionPerformed(evt);
            }
        });


        // This item's text is a literal rather than an I18n key, and no deployment flag sets its
        // visibility, so it is shown in every configuration.
        validarFirmasRecursivoMenuItem.setText("Validar y generar Log (Recursivo)");
        validarFirmasRecursivoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_MASK));

        validarFirmasRecursivoMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                validarFirmasRecursivoMenuItemActionPerformed();
            }
        });


        validarCertificadoMenuItem.setText(I18n.getResource("cliente.clidefirma.text33"));
        validarCertificadoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK));

        // Se esconde si lo indica la configuracion
        validarCertificadoMenuItem.setVisible(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.valCert"));
        validarCertificadoMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                validarCertificadoMenuItemActionPerformed();
            }
        });
        
        
        // Shares its text and its handler with the countersign button, so both paths reset the
        // window and start a thread the same way.
        contraFirmaMenuItem.setText(i18n.getLocalMessage("i18n.dranodor.client.cf.4"));
        contraFirmaMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.ALT_MASK));

        // Se esconde si lo indica la configuracion
        contraFirmaMenuItem.setVisible(DespliegueConfiguracionMng.getInstance().getBoolean("cliente.contraFirma"));
        contraFirmaMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

            	jButtonContrafirmaFirmaActionPerformed();
            }
        });

        salirMenuItem.setText(I18n.getResource("cliente.clidefirma.text34"));
        salirMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK));
        salirMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                salirMenuItemActionPerformed();
            }
        });


        // The separators divide the main-panel item, the four operations, and the recursive
        // validation and exit items.
        menuMenu.add(menuPrincipalMenuItem);
        this.menuMenu.add(this.jSeparator4);
        menuMenu.add(firmarMenuItem);
        menuMenu.add(validarFirmaMenuItem);
        menuMenu.add(validarCertificadoMenuItem);
        menuMenu.add(contraFirmaMenuItem);
        menuMenu.add(jSeparator3);
        menuMenu.add(validarFirmasRecursivoMenuItem);
        menuMenu.add(salirMenuItem);


        jMenuBar1.add(menuMenu);


        configMenu.setText(I18n.getResource("cliente.clidefirma.text10"));
        configMenu.setToolTipText(I18n.getResource("cliente.clidefirma.text85"));
        
        configMenu.setFocusable(true);
		configMenu.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				configMenu.setArmed(true);
			}

			public void focusLost(FocusEvent e) {
				configMenu.setArmed(false);
			}
		});
		
		configMenu.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)||(e.getKeyCode() == KeyEvent.VK_SPACE)||(e.getKeyCode() == KeyEvent.VK_DOWN))
					configMenu.doClick();
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					ayudaMenu.requestFocus();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					menuMenu.requestFocus();					
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
	
		});
        
        // The configuration menu has no items of its own; main fills it with the menu items
        // contributed by plugins.
        jMenuBar1.add(configMenu);

        ayudaMenu.setText(I18n.getResource("cliente.clidefirma.text35"));
        ayudaMenu.setToolTipText(I18n.getResource("cliente.clidefirma.text86"));
        
        ayudaMenu.setFocusable(true);
		ayudaMenu.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				ayudaMenu.setArmed(true);
			}

			public void focusLost(FocusEvent e) {
				ayudaMenu.setArmed(false);
			}
		});
		
		ayudaMenu.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_ENTER)||(e.getKeyCode() == KeyEvent.VK_SPACE)||(e.getKeyCode() == KeyEvent.VK_DOWN))
					ayudaMenu.doClick();
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					menuMenu.requestFocus();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					configMenu.requestFocus();					
			}

			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
	
		});
        
        mostrarMenuItem.setText(I18n.getResource("cliente.clidefirma.text36"));
        mostrarMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_MASK));
        mostrarMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

            	abreAyuda(evt);
            }
        });

        acercaDeMenuItem.setText(I18n.getResource("cliente.clidefirma.text37"));
        acercaDeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK));
        acercaDeMenuItem.addActionListener(new ActionListener() {
        	
            public void actionPerformed(ActionEvent evt) {
            	// A new modal dialog is built on each click, so the change list file is read again
            	// every time.
            	final JDialog dialog = new JDialog(cliente);
				final JPanel borde = new JPanel();
				final JPanel distr = new JPanel();

				dialog.setTitle(I18n.getResource("cliente.clidefirma.text51"));
				dialog.setModal(true);
	
				//Añadir componentes
				ImageIcon logo = new ImageIcon(getClass().getResource(DespliegueConfiguracionMng.getInstance().getString("cliente.about.escudo")));
				JButton aceptar = new JButton(I18n.getResource("cliente.clidefirma.text17"));
				final JButton changeList = new JButton(
						i18n.getLocalMessage("i18n.dranodor.client.changelist"));
				changeList.setBorderPainted(false);
				changeList.setContentAreaFilled(false);
				changeList.setForeground(Color.blue);
	
				//Añadir a los paneles
				distr.setLayout(new GridBagLayout());
				GridBagConstraints LabelConstraints = new GridBagConstraints();
				//Vertical alignment
				LabelConstraints.gridx = 0;
				LabelConstraints.gridy = 0;
				//Horizontal weight
				LabelConstraints.weightx = 1;
				LabelConstraints.fill = GridBagConstraints.HORIZONTAL;
				LabelConstraints.anchor = GridBagConstraints.CENTER;
				LabelConstraints.insets = new java.awt.Insets(5,5,5,5);
				distr.add(new JLabel(DespliegueConfiguracionMng.getInstance().getString("cliente.about.nombre")), LabelConstraints);
	
				// changeList.txt is read from the classpath. When it is absent, the change list
				// button is not added and sb stays empty.
				InputStream is = cliente.getClass().getResourceAsStream("/despliegue/changeList.txt");
				final StringBuffer sb = new StringBuffer();
				if (is != null) {
					GridBagConstraints ChangeListConstraints = new GridBagConstraints();
					//Vertical alignment
					ChangeListConstraints.gridx = 0;
					ChangeListConstraints.gridy = 5;
					//Horizontal weight
					ChangeListConstraints.weightx = 1;
					ChangeListConstraints.fill = GridBagConstraints.HORIZONTAL;
					ChangeListConstraints.anchor = GridBagConstraints.CENTER;
					ChangeListConstraints.insets = new java.awt.Insets(5,10,5,10);
					distr.add(changeList, ChangeListConstraints);
					
					// Lines are read in the platform default charset and joined with newlines; an
					// IOException leaves whatever had been read so far.
					BufferedReader br = new BufferedReader( new InputStreamReader(is));
					try {
						String line = br.readLine();
						while (line != null) {
							sb.append(line+"\n");
							line = br.readLine();
						}
						br.close();
					} catch (IOException e) {}
				}
				changeList.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						JOptionPane.showMessageDialog(dialog, sb.toString() );
					}
				});
				// Any key press on the link button clicks it, not only Enter or Space.
				changeList.addKeyListener(new KeyListener() {

					public void keyPressed(KeyEvent e) {
						((JButton)e.getSource()).doClick();
					}

					public void keyReleased(KeyEvent e) {}
					public void keyTyped(KeyEvent e) {}
			
				});
				
				//Añadir a los bordes
				borde.add(aceptar);
				aceptar.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if (null != dialog) dialog.dispose();
					}
				});
				// Any key press while OK has focus closes the dialog.
				aceptar.addKeyListener(new KeyListener() {

                                        public void keyPressed(KeyEvent e) {
                                                if (null != dialog) { 
                                                	dialog.dispose();
                                                }
                                        }

                                        public void keyReleased(KeyEvent e) {}
                                        public void keyTyped(KeyEvent e) {}
			
				});
				//Añadir a dialog
				dialog.setLayout(new java.awt.BorderLayout());
				dialog.add(new JLabel(logo),java.awt.BorderLayout.NORTH);
				dialog.add(distr, java.awt.BorderLayout.CENTER);
				dialog.add(borde,java.awt.BorderLayout.SOUTH);
				dialog.setResizable(false);
	
				dialog.pack();
	
				// Centering example: on a 1920x1080 screen with a 400x300 dialog, the location is
				// 760, 390.
				Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
				dialog.setLocation(screenSize.width/2 - (dialog.getWidth()/2),
								   screenSize.height/2 - (dialog.getHeight()/2));
				// setVisible on a modal dialog blocks until the dialog is disposed, so the focus
				// request below runs only after it closes.
				dialog.setVisible(true);
				aceptar.requestFocus();
            }
        });

        ayudaMenu.add(mostrarMenuItem);
        ayudaMenu.add(acercaDeMenuItem);
        // Only the first menu item from PluginTestDialog is added to the help menu, so its list
        // must hold at least one entry.
        PluginTestDialog test = new PluginTestDialog(cliente);
        ArrayList<JMenuItem> list = test.getMenuItems();
        ayudaMenu.add(list.get(0));

        jMenuBar1.add(ayudaMenu);


        //******************************
        // Ajustamos la ventana principal
        //******************************

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(DespliegueConfiguracionMng.getInstance().getString("cliente.titulo"));
        setResizable(false);
        // Build menu bar
         setJMenuBar(jMenuBar1);

        // A null layout is why every panel and the toolbar set explicit bounds earlier in this
        // method.
        getContentPane().setLayout(null);

        getContentPane().add(jBannerLabel);
        getContentPane().add(jBotonesPanel);
        getContentPane().add(jTransicionPanel);
        getContentPane().add(jToolBarAntSig);
        
        // Drag and drop is accepted only on the button panel, and DragDropHandler passes it on to
        // the configured plugin.
        jBotonesPanel.setTransferHandler(new DragDropHandler());
       
        try {
			// The look and feel is set after the components above were created. Swing components
			// keep the UI delegates they were built with, so these defaults reach only components
			// created later, such as wizard panels and dialogs.
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			//Aplicar tipografía Arial si el sistema operativo no es windows
			if (!OSTool.getSO().isWindows()){
				Font f = new Font("Arial", Font.PLAIN, 12);
				Font fBold = new Font("Arial", Font.BOLD, 12);
				UIManager.getDefaults().put("CheckBox.font", fBold);
		        UIManager.getDefaults().put("InternalFrame.font", fBold);
		        UIManager.getDefaults().put("Button.font", fBold);
		        UIManager.getDefaults().put("Label.font", fBold);
		        UIManager.getDefaults().put("TextField.font", f);
		        UIManager.getDefaults().put("TextArea.font", f);
		        UIManager.getDefaults().put("TabbedPane.font", fBold);
		        UIManager.getDefaults().put("ToggleButton.font", f);
		        UIManager.getDefaults().put("RadioButton.font", fBold);
		        UIManager.getDefaults().put("ComboBox.font", fBold);
		        UIManager.getDefaults().put("JComboBox.font", fBold);
		        UIManager.getDefaults().put("MenuItem.font", fBold);
		        UIManager.getDefaults().put("Menu.font", fBold);
		        UIManager.getDefaults().put("Table.font", f);
		        UIManager.getDefaults().put("TableHeader.font", f);
		        UIManager.getDefaults().put("List.font", fBold);
		        UIManager.getDefaults().put("Tree.font", f);
		        UIManager.getDefaults().put("OptionPane.font", f);
		        UIManager.getDefaults().put("PopupMenu.font", f);
			}
		} catch (Exception e) {}
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 660x500 window; on a 1280x1024 screen it is placed at 310, 262.
        this.setBounds((screenSize.width - 660) / 2, (screenSize.height - 500) / 2, 660, 500);

    } // initComponents

    /**
     * Método que realiza las acciones necesarias cuando se pulsa el botón
     * de validación de certificados de firma.
     */
    private void jButtonValidarCertificadoActionPerformed() {
        // Certificate validation runs on a new thread so that the event thread stays free while
        // the store or file is read.
        Thread th = new Thread(new Runnable(){
			public void run() {
		        //Validar Certificado.
		        comienzaValidarCertificado(null);
			}
        });
        th.start();
    } // jButtonValidarCertificadoActionPerformed

    /**
     * Método que realiza las acciones necesarias cuando se pulsa
     * el botón de validación de firma.
     */
    private void jButtonValidarFirmaActionPerformed() {
        Thread th = new Thread(new Runnable(){
			public void run() {
				//Validar una firma.
		        comienzaValidaFirma(null);
			}
        });
        th.start();
    } // jButtonValidarFirmaActionPerformed

    /**
     * Método que realiza las acciones necesarias cuando se pulsa el
     * botón de firma.
     */
    private void jButtonFirmarActionPerformed() {

        //Firma.
        comienzaFirma();

    } // jButtonFirmarActionPerformed
    
    private void jButtonContrafirmaFirmaActionPerformed() {
        // Unlike the button handlers for signature and certificate validation, countersigning
        // first resets the window to the main panel, and only then starts its thread.
        inicializa();
        Thread th = new Thread(new Runnable(){
			public void run() {
				//Contrafirma una firma.
				comienzaContraFirma(null);
			}
        });
        th.start();
    } // jButtonContrafirmaFirmaActionPerformed

    /**
     * Método que realiza las acciones necesarias cuando se pulsa en el
     * menú de menú.
     */
    private static void menuMenuActionPerformed(ActionEvent evt) {
    } // menuMenuActionPerformed


    /**
     * Método que realiza las acciones necesarias cuando se pulsa el
     * botón de menú principal.
     */
    private void menuPrincipalMenuItemActionPerformed(ActionEvent evt) {

        // inicializa already requests focus for Firmar; the second request repeats it after the
        // reset.
        inicializa();
        jButtonFirmar.requestFocus();
    } // menuPrincipalMenuItemActionPerformed

    /**
     * Método que realiza las acciones necesarias cuando se pulsa la opción
     * de menú para la validación de ficheros de firmas.
     */
    private void validarFirmaMenuItemActionPerformed(ActionEvent evt) {

        //Validar firma.
        inicializa();
        Thread th = new Thread(new Runnable(){
			public void run() {
				//Validar una firma.
				comienzaValidaFirma(null);
			}
        });
        th.start();
    } // validarFirmaMenuItemActionPerformed

    /**
     * Método que realiza las acciones necesarias cuando se pulsa la opción
     * de menú para la validación de ficheros de firmas de forma recursiva.
     */
    private void validarFirmasRecursivoMenuItemActionPerformed() {
        //Validar firma recursivo
    	Thread th = new Thread(new Runnable(){
			public void run() {
				// The recursive run does not reset the window first, because the method itself
				// hides the button panel and removes any current step.
				comienzaValidacionRecursiva();
			}
        });
        th.start();
        
    } // validarFirmasRecursivoMenuItemActionPerformed

    /**
     * Método que realiza las acciones necesarias cuando se pulsa la opción de
     * menú que específica la validación de certificados de firma.
     */
    private void validarCertificadoMenuItemActionPerformed() {

        inicializa();
        Thread th = new Thread(new Runnable(){
			public void run() {
		        //Validar Certificado.
		        comienzaValidarCertificado(null);
			}
        });
        th.start();
    } // validarCertificadoMenuItemActionPerformed


    /**
     * Método que especifica las acciones necesarias cuando se pulsa la opción de
     * menú que permite realizar una firma.
     */
    private void firmarMenuItemActionPerformed() {

        // The menu item resets the window before signing, while the button calls comienzaFirma
        // directly; both run on the event thread.
        inicializa();
        comienzaFirma();

    } // firmarMenuItemActionPerformed
   

    /**
     * Método que especifica las acciones necesarias cuando se pulsa la opción
     * de menú para salir de la aplicación.
     */
    private static void salirMenuItemActionPerformed() {
        System.exit(0);
    } // salirMenuItemActionPerformed

    private void jButtonAnteriorActionPerformed() {
        // Does nothing when no wizard step is installed; otherwise the current step handles its
        // own backward move.
        if (pasoActual != null)
        pasoActual.anteriorPaso();
    } // jButtonAnteriorActionPerformed

    private void jButtonSiguienteActionPerformed() {
        if (pasoActual != null) {
        // pasoActual is read when the new thread runs, not when the button is clicked, so a step
        // installed in between is the one that advances.
        Thread th = new Thread(new Runnable(){
			public void run() {
				pasoActual.siguientePaso();
			}
        });
        th.start();
        }
    } // jButtonSiguienteActionPerformed

    /**
     * Copia el fichero de ayuda al directorio temporal y lo abre con la aplicación asociada.
     */
    private void abreAyuda(ActionEvent evt) {
        try {
	    	// The help file is copied into the JVM temporary directory through CopyFilesTool,
	    	// using the entries registered under keyFichAyuda in clientfiles.properties.
	    	String dir = System.getProperty("java.io.tmpdir");
	    	CopyFilesTool cft = new CopyFilesTool("clientfiles.properties");
	    	cft.copyFiles(dir, keyFichAyuda);
	    	File ficheroAyuda = new File(dir, fichAyuda);
	    	if (logger.isDebugEnabled()) {
	    		logger.debug("Ruta del fichero de ayuda: "+ficheroAyuda.getAbsolutePath());
	    	}
	        // Desktop.open hands the file to the application the desktop associates with its type.
	        Desktop.open(ficheroAyuda);
        } catch (DesktopException de) {
        	AssociationService assocService = new AssociationService();
        	// The extension is taken from the first dot, so ayuda.pdf gives pdf. Without an
        	// association the text4 message is shown; with one, a message naming the file and the
        	// error is shown.
        	Association assoc = assocService.getFileExtensionAssociation(fichAyuda.substring(fichAyuda.indexOf('.')+1));
        	if (assoc == null) {
        		logger.error(I18n.getResource("cliente.ayuda.text1")+" "+de.getMessage(), de);
                JOptionPane.showMessageDialog(acercaDeMenuItem.getTopLevelAncestor(),
                   I18n.getResource("cliente.ayuda.text4"),
                   I18n.getResource("cliente.ayuda.text3"),
                   JOptionPane.ERROR_MESSAGE);
        	} else {
        		logger.error(I18n.getResource("cliente.ayuda.text1")+" "+de.getMessage(), de);
                JOptionPane.showMessageDialog(acercaDeMenuItem.getTopLevelAncestor(),
    				I18n.getResource("cliente.ayuda.text2")+
                       " "+fichAyuda+"\n"+de.getMessage(),
                   I18n.getResource("cliente.ayuda.text3"),
                   JOptionPane.ERROR_MESSAGE);
        	}
        } catch (Throwable t) {
        	// Any other failure, including the copy step, is logged and reported with the file
        	// name and the error message.
        	logger.error(I18n.getResource("cliente.ayuda.text1")+" "+t.getMessage(), t);
            JOptionPane.showMessageDialog(acercaDeMenuItem.getTopLevelAncestor(),
    			I18n.getResource("cliente.ayuda.text2")+
                   " "+fichAyuda+"\n"+t.getMessage(),
               I18n.getResource("cliente.ayuda.text3"),
               JOptionPane.ERROR_MESSAGE);
        }
    }
    
	/**
	 * Gives all drag and drop handling to an optional plugin named by plugin.drag.and.drop.
	 * Without a loaded plugin, every drop is refused and a warning is logged.
	 */
	@SuppressWarnings("deprecation")
	private class DragDropHandler extends TransferHandler {
        
    	private String pluginName = null;
    	private IDragDropPlugin pluginDragDrop = null;
    	
    	public DragDropHandler() {
    		// A null key leaves pluginDragDrop null without logging; a class that fails to load is
    		// logged once here and also leaves it null.
    		pluginName = DespliegueConfiguracionMng.getInstance().getString("plugin.drag.and.drop");
    		if (pluginName != null) {
    			try {
    				pluginDragDrop = (IDragDropPlugin)Class.forName(pluginName).newInstance();
    			} catch (InstantiationException e) {
    				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.1", new Object[]{pluginName}), e);				
    			} catch (IllegalAccessException e) {
    				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{pluginName}), e);				
    			} catch (ClassNotFoundException e) {
    				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.3",new Object[]{pluginName}), e);				
    			}
    		}
    	}

    	/**
    	 * Asked by Swing whether a drag over the panel can be accepted; without a plugin the
    	 * answer is false and the warning is logged on each call.
    	 */
    	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
    		if (pluginDragDrop != null) {
    			return pluginDragDrop.canImport(comp, transferFlavors);
    		} else {
    			logger.warn(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{pluginName}));
    			return false;
    		}
    	}
 
        /**
         * Performs the drop through the plugin; false tells Swing that nothing was imported.
         */
        public boolean importData(JComponent comp, Transferable t) {
        	if (pluginDragDrop != null) {
        		return pluginDragDrop.importData(comp, t);
        	} else {
    			logger.warn(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{pluginName}));
        		return false;
        	}
        }
    }

    /**
     * @param args Se utiliza por si se selecciona un fichero directamente: un certificado ( .cer o .crt) o una firma a validar.
     */
    public static void main(String args[]) {
    	// The constructor loads the configuration and builds the whole window before any plugin is
    	// loaded.
    	final ClienteDeFirma cliente = new ClienteDeFirma();
        
        //Se cargan los plugins
    	StringTokenizer plugins;
    	
    	// plugin.firma holds comma-separated class names. StringTokenizer skips empty tokens, so
    	// "a,,b" gives two plugins. The key must be present, because a null string makes the
    	// tokenizer throw.
    	plugins = new StringTokenizer(DespliegueConfiguracionMng.getInstance().getString("plugin.firma"), ",");
        cliente.listaPlugins = new ArrayList<IPlugin>(plugins.countTokens());
        // signData starts from the configuration the constructor loaded; each plugin then adjusts
        // it in load order.
        cliente.signData = new SignData(cliente.configuracion);
        String pluginName = null;
        
        // A single try surrounds the whole loop, so the first plugin that fails to load stops the
        // loading of the ones after it, while those already loaded are kept.
        try {
	        while (plugins.hasMoreTokens()) {
	        	pluginName = plugins.nextToken();
	        	IPlugin plugin = (IPlugin) Class.forName(pluginName).newInstance();
	    		// Each plugin updates signData before it is registered, and receives the frame as
	    		// owner so that it can use the public methods at the end of the class.
	    		cliente.signData = plugin.getSignData(cliente.signData);
	    		plugin.setOwner(cliente);
	    		cliente.listaPlugins.add(plugin);
	        }
        } catch (InstantiationException e) {
			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.1", new Object[]{pluginName}), e);				
		} catch (IllegalAccessException e) {
			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{pluginName}), e);				
		} catch (ClassNotFoundException e) {
			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.3",new Object[]{pluginName}), e);				
		}
		
		// configuracion is particularized here only with the firma plugins; the trust and
		// validation plugins below change signData, and those changes reach configuracion when the
		// next operation starts.
		cliente.configuracion = cliente.signData.particulariza(cliente.configuracion);
		// Plugin menu items are added to the configuration menu in load order, and null lists or
		// null items are skipped.
		for (int i = 0; i < cliente.listaPlugins.size(); i++) {
			ArrayList<JMenuItem> menuList = 
						cliente.listaPlugins.get(i).getMenuItems();
			if (menuList != null) {
				for (int j = 0; j < menuList.size(); j++) {
					JMenuItem menuItem = menuList.get(j);
					if (menuItem != null) {
						cliente.configMenu.add(menuItem);
					}
				}
			}
		}

    	// The trust plugin must be an IValidatePlugin. It contributes menu items if it is also an
    	// IGUIPlugin, and it joins listaPlugins, updating signData, only if it is also an IPlugin.
    	String trustManager = DespliegueConfiguracionMng.getInstance().getString("plugin.trust");
    	if (trustManager != null && !"".equals(trustManager)) {
    		try {
				IValidatePlugin plugin = (IValidatePlugin)Class.forName(trustManager).newInstance();
	    		if (plugin instanceof IGUIPlugin) {
					ArrayList<JMenuItem> menuList = ((IGUIPlugin)plugin).getMenuItems();
					if (menuList != null) {
						for (int j = 0; j < menuList.size(); j++) {
							JMenuItem menuItem = menuList.get(j);
							if (menuItem != null) {
								cliente.configMenu.add(menuItem);
							}
						}
					}
	    		}
	    		if (plugin instanceof IPlugin) {
	    			((IPlugin)plugin).setOwner(cliente);
	    			cliente.signData = ((IPlugin)plugin).getSignData(cliente.signData);
	        		cliente.listaPlugins.add((IPlugin)plugin);
	    		}
    		} catch (InstantiationException e) {
				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.1", new Object[]{trustManager}), e);				
    		} catch (IllegalAccessException e) {
				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{trustManager}), e);				
    		} catch (ClassNotFoundException e) {
				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.3",new Object[]{trustManager}), e);				
    		}
    	}
    	
    	// This instance serves only for menu items and the plugin list; getValidators loads its
    	// own new instance from the same key on each call.
    	String validators = DespliegueConfiguracionMng.getInstance().getString("plugin.validate");
    	if (validators != null && !"".equals(validators)) {
    		try {
				IValidatePlugin plugin = (IValidatePlugin)Class.forName(validators).newInstance();
	    		if (plugin instanceof IGUIPlugin) {
					ArrayList<JMenuItem> menuList = ((IGUIPlugin)plugin).getMenuItems();
					if (menuList != null) {
						for (int j = 0; j < menuList.size(); j++) {
							JMenuItem menuItem = menuList.get(j);
							if (menuItem != null) {
								cliente.configMenu.add(menuItem);
							}
						}
					}
	    		}
	    		if (plugin instanceof IPlugin) {
					((IPlugin)plugin).setOwner(cliente);
					cliente.signData = ((IPlugin)plugin).getSignData(cliente.signData);
					cliente.listaPlugins.add((IPlugin)plugin);
				}
    		} catch (InstantiationException e) {
				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.1", new Object[]{validators}), e);				
    		} catch (IllegalAccessException e) {
				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{validators}), e);				
    		} catch (ClassNotFoundException e) {
				logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.3",new Object[]{validators}), e);				
    		}
    	}

    	// The image-to-PDF plugin only contributes menu items here; the instance is then dropped,
    	// and getPdfConversor loads a new one when needed.
    	String pdfConversor = DespliegueConfiguracionMng.getInstance().getString("cliente.firma.Img2Pdf.plugin");
    	if (pdfConversor != null && !"".equals(pdfConversor)) {
    		try {
    			IImg2PdfPlugin plugin = (IImg2PdfPlugin)Class.forName(pdfConversor).newInstance();
    			if (plugin instanceof IGUIPlugin) {
    				ArrayList<JMenuItem> menuList = ((IGUIPlugin)plugin).getMenuItems();
    				if (menuList != null) {
    					for (int j = 0; j < menuList.size(); j++) {
    						JMenuItem menuItem = menuList.get(j);
    						if (menuItem != null) {
    							cliente.configMenu.add(menuItem);
    						}
    					}
    				}
    			}
    		} catch (InstantiationException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.1", new Object[]{pdfConversor}), e);				
    		} catch (IllegalAccessException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{pdfConversor}), e);				
    		} catch (ClassNotFoundException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.3",new Object[]{pdfConversor}), e);				
    		}
    	}
    	
    	// Same pattern for the watermark plugin: menu items only, and getWaterMarker creates new
    	// instances later.
    	String waterMarker = DespliegueConfiguracionMng.getInstance().getString("plugin.firma.watermark.plugin");
    	if (waterMarker != null && !"".equals(waterMarker)) {
    		try {
    			IWaterMarkPlugin plugin = (IWaterMarkPlugin)Class.forName(waterMarker).newInstance();
    			if (plugin instanceof IGUIPlugin) {
    				ArrayList<JMenuItem> menuList = ((IGUIPlugin)plugin).getMenuItems();
    				if (menuList != null) {
    					for (int j = 0; j < menuList.size(); j++) {
    						JMenuItem menuItem = menuList.get(j);
    						if (menuItem != null) {
    							cliente.configMenu.add(menuItem);
    						}
    					}
    				}
    			}
    		} catch (InstantiationException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.1", new Object[]{waterMarker}), e);				
    		} catch (IllegalAccessException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{waterMarker}), e);				
    		} catch (ClassNotFoundException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.3",new Object[]{waterMarker}), e);				
    		}
    	}
    	
		// With arguments, the first one is either -open followed by a path, compared after
		// trimming and lowercasing, or the path itself.
		if (args != null && args.length > 0) {
			
			for (int i=0; i < args.length; i++) {
				logger.trace(I18n.getResource("cliente.clidefirma.text102")+": "+args[i]);
			}
			File file = null;
			if ("-open".equals(args[0].trim().toLowerCase())) {
				file = new File(args[1]);
			} else {
				file = new File(args[0]);
			}
			//Si existe se realiza la operación para la que está indicado el fichero
			if (file.exists()) {
				// The suffix check is case sensitive, so a file named CERT.CER takes the signature
				// validation path.
				if (file.getName().endsWith(".cer") || file.getName().endsWith(".crt")) {
					// Certificate validation runs directly on the main thread, while signature
					// validation gets a thread of its own.
					cliente.setVisible(true);
					cliente.comienzaValidarCertificado(file);
				} else {
					cliente.setVisible(true);
					final File fileToValidate = file;
					Thread th = new Thread(new Runnable(){
						public void run() {
							//Validar una firma.
							cliente.comienzaValidaFirma(fileToValidate);
						}
			        });
			        th.start();
				}
			} else {
				// A path that does not exist shows the window with an error, scheduled on the
				// event thread.
				EventQueue.invokeLater(new Runnable() {
		            public void run() {
		            	cliente.setVisible(true);
		            	JOptionPane.showMessageDialog(cliente,
		                        I18n.getResource("cliente.clidefirma.text101"),
		                        I18n.getResource("cliente.clidefirma.text46"),
		                        JOptionPane.ERROR_MESSAGE);
		            	cliente.jButtonFirmar.requestFocus();
		            }
		        });
			}
		} else {
			// With no arguments, the window is shown on the event thread with focus on the sign
			// button.
			EventQueue.invokeLater(new Runnable() {
	            public void run() {
	            	cliente.setVisible(true);
	            	cliente.jButtonFirmar.requestFocus();
	            }
	        });
		}
    }
    
    //INTERFAZ PARA LOS PLUGINS
    
    /**
     * Accede a los datos propios de la firma del cliente
     * @return Objeto SignData con los datos de configuración
     */
    public SignData getSignData() {
    	// Null until main creates the first SignData, so plugins and operations assume main has
    	// already run.
    	return signData;
    }
    
    /**
     * Permite sobreescribir datos de firma (para plugins)
     */
    public void setSignData(SignData signData) {
    	// cliente refers to this frame, so this replaces the same field that getSignData returns.
    	this.cliente.signData = signData;
    }
    
    /**
     * Permite especificar el almacén de confianza por defecto (para plugins)
     */
    public String getTrusterName() {
    	// Every plugin receives the same constant prefix.
    	return PREFIX_DRANODOR_TRUSTED;
    }
    
    /**
     * Reinicia los valores por defecto del signData (para plugins)
     */
    public void refreshSignData() {
    	// Rebuilds signData from the current configuracion and replays every plugin in list order;
    	// configuracion itself is not particularized again here.
    	signData = new SignData(configuracion);
    	IPlugin plugin = null;
    	for (int i = 0; i < listaPlugins.size(); i++) {
			plugin = listaPlugins.get(i);
			signData = plugin.getSignData(signData);
		}
    }
    
    /**
     * Especifica el validador por defecto (para plugins)
     */
    public ExtraValidators getValidators() {
    	// Returns null when plugin.validate is absent or empty. A new plugin instance is built on
    	// each call, and load failures are logged and give null.
    	String validators = DespliegueConfiguracionMng.getInstance().getString("plugin.validate");
    	if (validators == null || "".equals(validators)) {
    		return null;
    	}
    	try {
			IValidatePlugin plugin = (IValidatePlugin)Class.forName(validators).newInstance();
			return plugin.getValidator();
		} catch (InstantiationException e) {
			logger.error("No se puede instanciar el plugin llamado: "+validators, e);
		} catch (IllegalAccessException e) {
			logger.error("No se puede acceder al plugin llamado: "+validators, e);
		} catch (ClassNotFoundException e) {
			logger.error("No se encuentra el plugin llamado: "+validators, e);
		}
		return null;
    }
    
    /**
     * Loads a new instance on each call; returns null when the key is blank or the class fails to
     * load, after logging the failure.
     */
    public IImg2PdfPlugin getPdfConversor() {
    	String pdfConversor = DespliegueConfiguracionMng.getInstance().getString("cliente.firma.Img2Pdf.plugin");
    	if (pdfConversor != null && !"".equals(pdfConversor)) {
    		try {
    			return (IImg2PdfPlugin)Class.forName(pdfConversor).newInstance();
    		} catch (InstantiationException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.1", new Object[]{pdfConversor}), e);				
    		} catch (IllegalAccessException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{pdfConversor}), e);				
    		} catch (ClassNotFoundException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.3",new Object[]{pdfConversor}), e);				
    		}
    	}
    	return null;
    }

    /**
     * Same contract as getPdfConversor, using the watermark key.
     */
    public IWaterMarkPlugin getWaterMarker() {
    	String waterMarker = DespliegueConfiguracionMng.getInstance().getString("plugin.firma.watermark.plugin");
    	if (waterMarker != null && !"".equals(waterMarker)) {
    		try {
    			return (IWaterMarkPlugin)Class.forName(waterMarker).newInstance();
    		} catch (InstantiationException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.1", new Object[]{waterMarker}), e);				
    		} catch (IllegalAccessException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.2",new Object[]{waterMarker}), e);				
    		} catch (ClassNotFoundException e) {
    			logger.error(i18n.getLocalMessage("i18n.dranodor.plugin.error.3",new Object[]{waterMarker}), e);				
    		}
    	}
    	return null;
    }

//**********************************************
// Declaración de variables 
//*********************************************
    private JMenuItem acercaDeMenuItem;
    private JMenu ayudaMenu;
    private JMenu configMenu;
    private JMenu menuMenu;
    private JMenuItem firmarMenuItem;
    private JButton jButtonAnterior;
    private JButton jButtonFirmar;
    private JButton jButtonSiguiente;
    private JButton jButtonValidarCertificado;
    private JButton jButtonValidarFirma;
    private JButton jButtonContrafirmarFirma;
    private JLabel jBannerLabel;
    /**
     * Shared by all operations; each operation sets its own text and icon before building the wait
     * indicator on it.
     */
    private JLabel jTransicionLabel;
    private JLabel jLabelPaso;
    private JPanel jBotonesPanel;
    private JPanel jTransicionPanel;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JToolBar jToolBarAntSig;
    private JMenuBar jMenuBar1;
    private JMenuItem menuPrincipalMenuItem;
    private JMenuItem mostrarMenuItem;
    private JMenuItem salirMenuItem;
    private JMenuItem validarCertificadoMenuItem;
    private JMenuItem validarFirmaMenuItem;
    private JMenuItem validarFirmasRecursivoMenuItem;
    private JMenuItem contraFirmaMenuItem;
    
    /**
     * Estructura de datos para manejar el indicador de espera.
     */
    private WaitIndicator waiter = null;
    
    /**
     * Shared by every operation. It is replaced through the plugin chain each time an operation
     * starts, and by setSignData and refreshSignData.
     */
    private SignData signData = null;
    
    /**
     * This runs with the other field initializers, before the constructor body, so initComponents
     * can already pass the frame to dialogs and listeners. Inside anonymous classes it names the
     * frame where this would mean the inner object.
     */
    private final ClienteDeFirma cliente = this;
}
