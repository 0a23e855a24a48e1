/*
 * Lets the user choose one of two signer roles in a modal dialog, keeps the choice in a per-user
 * file, and attaches it to signing data as the single claimed role. The constructor runs init,
 * which builds the dialog and loads the saved role into rolSeleccionado. getMenuItems returns a
 * menu item that opens the dialog. Accept rewrites the file, updates the SignData last passed to
 * getSignData and asks the owner to refresh. rolSeleccionado and signData are the state shared
 * between these steps, so getSignData must have run before Accept is pressed.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.I18n;
import es.dranodor.firmaJava.cliente.SignData;
import es.dranodor.firmaJava.configuracion.DespliegueConfiguracionMng;
import es.dranodor.firmaJava.role.IClaimedRole;
import es.dranodor.firmaJava.role.SimpleClaimedRole;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Esta clase implementa un plugin para el cliente de firma que se encarga de declarar el rol del firmante.
 * 
 */
public class UCCDPlugin implements IPlugin {
	/** Dependencia con sistema de log de proyecto */
	static Log logger = LogFactory.getLog(UCCDPlugin.class);
	
	/*
	 * Constantes utilizadas
	 */
	private static final String MENU_ITEM_FIRMA = "Rol de Firma";
	private static final String TITULO_DIALOGO_ROL = "Configuración - Rol de Firma";
	private static final int ATAJO_DE_TECLADO = KeyEvent.VK_B;
	/**
	 * Button captions come from the client's I18n resources, while every other label here is a
	 * fixed literal.
	 */
	private static final String ACEPTAR = I18n.getResource("cliente.clidefirma.text17");
	private static final String CANCELAR = I18n.getResource("cliente.clidefirma.text22");
	private static final String AUTOR = "Autor";
	private static final String CCD = "Creador de Copias Digitalizadas";
	private static final String TITULO_BORDE = "Rol de Firma";
	private static final String TOOLTIP_AUTOR = "El usuario declara firmar con la figura o rol de \""+AUTOR+"\"";
	private static final String TOOLTIP_CCD = "El usuario declara firmar con la figura o rol de \""+CCD+"\"";
	/**
	 * The file is resolved inside the directory named by the ConfigExternDir deployment setting
	 * under user.home, both when saving and when loading.
	 */
	private static final String nombreFichero = "UCCD.properties";
	
	 /**
	  * Holds either AUTOR or whatever text followed SignerRoles in the file. The default lasts
	  * only until cargarConfiguracion reads a value during init.
	  */
	 private String rolSeleccionado = AUTOR;
	 /**
	  * Set only by getSignData and written again by the Accept handler, which replaces its role
	  * list.
	  */
	 private SignData signData = null;
	 private JFrame owner = null;
	 
	 private JDialog jConfigDialog;
	 private JPanel jRolFirmaPanel;
	 private JButton jButtonAceptarConfig;
	 private JButton jButtonCancelarConfig;
	 private JRadioButton jRadioButtonRolAutor;
	 private JRadioButton jRadioButtonRolCCD;
	 private ButtonGroup grupoRolFirmaButton;

	/**
	 * Constructor. Inicializa el diálogo de configuración si aún no existe
	 */
	public UCCDPlugin() {		
		// A new instance has no dialog yet, so construction always builds the components and loads
		// the saved role.
		if (jConfigDialog == null) {
			init();
		}
	}

	/**
	 * Método para indicar el owner al plugin. Dicho owner se utiliza como padre de los componentes descendientes en caso
	 * de que los hubiera.
	 */
	public void setOwner(JFrame owner) {
		this.owner = owner;		
	}
	
	/**
	 * Inicializa el UCCDPlugin
	 */
	public void init()
	{
		// The owner is read when init runs, so a later setOwner call does not re-parent an
		// existing dialog unless init is called again.
		jConfigDialog = new JDialog(owner);
		jRolFirmaPanel = new JPanel();
		jButtonAceptarConfig = new JButton();
		jButtonCancelarConfig = new JButton();
		jRadioButtonRolAutor = new JRadioButton(AUTOR);
		jRadioButtonRolCCD  = new JRadioButton(CCD);
		grupoRolFirmaButton = new ButtonGroup();
		grupoRolFirmaButton.add(jRadioButtonRolAutor);
		grupoRolFirmaButton.add(jRadioButtonRolCCD);
		
		GridBagConstraints rolFirmaPanelConstraints = new GridBagConstraints();
		rolFirmaPanelConstraints.gridx = 0;
		rolFirmaPanelConstraints.gridy = 0;
		rolFirmaPanelConstraints.gridwidth = 2;
		rolFirmaPanelConstraints.fill = GridBagConstraints.BOTH;
		rolFirmaPanelConstraints.insets = new Insets(15,10,0,10);
		
		GridBagConstraints jRadioButtonRolAutorConstraints = new GridBagConstraints();
		jRadioButtonRolAutorConstraints.gridx = 0;
		jRadioButtonRolAutorConstraints.gridy = 0;
		jRadioButtonRolAutorConstraints.gridheight = 1;
		// Both radio buttons share column 0 and span 15 columns within the titled panel. Rows 0
		// and 1 stack them vertically.
		jRadioButtonRolAutorConstraints.gridwidth = 15;
		jRadioButtonRolAutorConstraints.weightx = 1.0;
		jRadioButtonRolAutorConstraints.fill = GridBagConstraints.HORIZONTAL;
		jRadioButtonRolAutorConstraints.insets = new Insets(0,10,1,0);
		
		GridBagConstraints jRadioButtonRolCCDConstraints = new GridBagConstraints();
		jRadioButtonRolCCDConstraints.gridx = 0;
		jRadioButtonRolCCDConstraints.gridy = 1;
		jRadioButtonRolCCDConstraints.gridheight = 1;
		jRadioButtonRolCCDConstraints.gridwidth = 15;
		jRadioButtonRolCCDConstraints.weightx = 1.0;
		jRadioButtonRolCCDConstraints.fill = GridBagConstraints.HORIZONTAL;
		jRadioButtonRolCCDConstraints.insets = new Insets(0,10,15,0);
		
		GridBagConstraints ButtonAceptarConfigConstraints = new GridBagConstraints();
		ButtonAceptarConfigConstraints.gridx = 0;
		// The buttons sit at row 5, below the panel at row 0. Accept is anchored east in column 0
		// and Cancel west in column 1, so they meet near the centre.
		ButtonAceptarConfigConstraints.gridy = 5;
		ButtonAceptarConfigConstraints.weightx = 1.0;
		ButtonAceptarConfigConstraints.anchor = GridBagConstraints.EAST;
		ButtonAceptarConfigConstraints.insets = new Insets(15,0,10,10);
		jButtonAceptarConfig.setText(ACEPTAR);
		jButtonAceptarConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonAceptarConfigActionPerformed(evt);
			}
		});
		
		GridBagConstraints ButtonCancelarConfigConstraints = new GridBagConstraints();
		ButtonCancelarConfigConstraints.gridx = 1;
		ButtonCancelarConfigConstraints.gridy = 5;
		ButtonCancelarConfigConstraints.anchor = GridBagConstraints.WEST;
		ButtonCancelarConfigConstraints.insets = new Insets(15,10,10,10);
		jButtonCancelarConfig.setText(CANCELAR);
		jButtonCancelarConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelarConfigActionPerformed(evt);
			}
		});
		
		jRadioButtonRolAutor.setToolTipText(TOOLTIP_AUTOR);
		jRadioButtonRolCCD.setToolTipText(TOOLTIP_CCD);
		

		
		jRolFirmaPanel.setBorder(BorderFactory.createTitledBorder(TITULO_BORDE));
		jRolFirmaPanel.setLayout(new GridBagLayout());
		jRolFirmaPanel.add(jRadioButtonRolAutor,jRadioButtonRolAutorConstraints);
		jRolFirmaPanel.add(jRadioButtonRolCCD,jRadioButtonRolCCDConstraints);
		jRadioButtonRolAutor.setSelected(true);
		
		// Because the dialog is modal, setVisible in configItemRolActionPerformed blocks until
		// Accept or Cancel hides it.
		jConfigDialog.setModal(true);
		jConfigDialog.setResizable(false);
		jConfigDialog.setLayout(new GridBagLayout());
		jConfigDialog.add(jRolFirmaPanel,rolFirmaPanelConstraints);
		jConfigDialog.add(jButtonAceptarConfig,ButtonAceptarConfigConstraints);
		jConfigDialog.add(jButtonCancelarConfig,ButtonCancelarConfigConstraints);
		jConfigDialog.setSize(510, 220);
		
		jConfigDialog.setLocationRelativeTo(jButtonAceptarConfig);
		jConfigDialog.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent ce) {
				// Keyboard focus starts on Cancel each time the dialog appears, not on Accept.
				jButtonCancelarConfig.requestFocusInWindow();
			}
		});
		
		// Loading happens last, after the radio buttons exist. It only changes rolSeleccionado;
		// the buttons are synced when the dialog opens.
		cargarConfiguracion();
		
	}
	
	/**
	 * Devuelve la información recibida por parámetro añadiendo el rol con el que se va a firmar.
	 */
	public SignData getSignData(SignData signData) {
		this.signData = signData;
		ArrayList<IClaimedRole> lista = new ArrayList<IClaimedRole>();
		// Each call builds a fresh one-element list, replacing any roles the SignData already
		// held. The same SignData is returned after being changed in place.
		lista.add(new SimpleClaimedRole(rolSeleccionado));
		signData.setLista(lista);
		return signData;
	}

	/**
	 * Devuelve una entrada de menú para que aparezca en la opción de configuración. Dicha opción permite
	 * declarar con qué rol se va a firmar.
	 */
	public ArrayList<JMenuItem> getMenuItems() {
		ArrayList<JMenuItem>lista = new ArrayList<JMenuItem>();

		JMenuItem menuItemFirma = new JMenuItem();
		menuItemFirma.setText(MENU_ITEM_FIRMA);
		// Alt+B opens the same dialog as clicking the item.
		menuItemFirma.setAccelerator(KeyStroke.getKeyStroke(ATAJO_DE_TECLADO,InputEvent.ALT_MASK));
		menuItemFirma.setVisible(true);
		menuItemFirma.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) { 
                configItemRolActionPerformed(); 
            } 
        });	
		lista.add(menuItemFirma);

		return lista;		
	}
	
	private void configItemRolActionPerformed() {
		// The radio buttons are reset from the stored role before showing. A selection left by an
		// earlier Cancel is therefore dropped, because only Accept updates rolSeleccionado.
		if(CCD.equals(rolSeleccionado))
			jRadioButtonRolCCD.setSelected(true);
		else
			jRadioButtonRolAutor.setSelected(true);
		jConfigDialog.setTitle(TITULO_DIALOGO_ROL);
		jConfigDialog.setSize(510, 220);
		// pack sizes the dialog from the preferred sizes of the panel and the buttons.
		jConfigDialog.pack();
		// This call blocks until one of the button handlers hides the dialog.
		jConfigDialog.setVisible(true);
	}
	
	private void jButtonAceptarConfigActionPerformed(ActionEvent evt) {
		// Any selection other than CCD is saved as AUTOR.
		rolSeleccionado = (jRadioButtonRolCCD.isSelected() ? CCD : AUTOR);
		guardarConfiguracion();
		ArrayList<IClaimedRole> lista = new ArrayList<IClaimedRole>();
		lista.add(new SimpleClaimedRole(rolSeleccionado));
		// This writes into the SignData captured by the last getSignData call. It mirrors
		// getSignData so a caller that already holds that object sees the new role at once.
		signData.setLista(lista);
		
		// The refresh is requested only when the owner is the main client window. Other owners
		// just get their shared SignData updated.
		if (owner instanceof ClienteDeFirma)
			((ClienteDeFirma)owner).refreshSignData();
		// The cancel handler is reused to hide and dispose the dialog. Swing lets a disposed
		// dialog be shown again, so the menu item keeps working.
		jButtonCancelarConfigActionPerformed(evt);
	}

	private void jButtonCancelarConfigActionPerformed(ActionEvent evt) {
		jConfigDialog.setVisible(false);
		jConfigDialog.dispose();
	}

	/**
	 * Rewrites the whole file, keeping every line except those whose key is SignerRoles. Those
	 * lines become "SignerRoles = <role>".
	 */
	public void guardarConfiguracion() 
	{
		BufferedWriter bw = null;
		BufferedReader propiedades;
		StringTokenizer token;
		String clave;
		String linea;
		boolean rolEncontrado = false;
		StringBuffer paraGrabar = new StringBuffer();
		String nombreDir = DespliegueConfiguracionMng.getInstance().getString("ConfigExternDir");
		File dir = new File(System.getProperty("user.home") + File.separator + nombreDir);
		
		// mkdir creates only the last directory level. If a parent is missing, creation fails and
		// nothing is saved, with no log entry.
		if ((dir.exists() && dir.isDirectory()) || dir.mkdir()) {
		
			File fichero = new File (dir, nombreFichero);
			logger.trace("Salva fichero de configuración en: " + fichero.getAbsolutePath());
	
			try {
				// With no existing file, paraGrabar stays empty and the file gets just the
				// SignerRoles line appended below.
				if (fichero.exists() == true) {
					propiedades = new BufferedReader(new FileReader(fichero));
					linea = propiedades.readLine();						
					while (linea != null) {
						// The key is the text before the first '='. For example, "  SignerRoles
						// =Autor" yields key "SignerRoles" after trim, so the whole line is
						// replaced.
						token = new StringTokenizer(linea, "=");
						if (token.hasMoreTokens()) {
							clave = token.nextToken().trim();	
							// si se encuentra se actualiza la linea
							if ("SignerRoles".equals(clave)) {
									// Every matching line is replaced, so duplicate SignerRoles
									// lines all get the new role. The append after the loop is
									// skipped.
									rolEncontrado = true;
									paraGrabar.append("SignerRoles");
									paraGrabar.append(" = ");
									paraGrabar.append(rolSeleccionado);
									paraGrabar.append("\n");
							}
							else {
								paraGrabar.append(linea);
								paraGrabar.append("\n");								
							}
						} else {
							// A line with no tokens, such as an empty line or one made only of
							// '=', is written back as an empty line.
							paraGrabar.append("\n");
						}
						linea = propiedades.readLine();
					}			
					propiedades.close();
				}
				// si el rol no se ha encontrado se añade al final
				if (rolEncontrado == false) {
					// Reached when no line had the key, including the case where the file did not
					// exist.
					paraGrabar.append("SignerRoles");
					paraGrabar.append(" = ");
					paraGrabar.append(rolSeleccionado);
					paraGrabar.append("\n");
				}
				
				// guardamos todo el fichero
				bw = new BufferedWriter(new FileWriter(fichero));
				bw.write(paraGrabar.toString());
				
				bw.flush();

			} catch (IOException e) {
				// A failed read or write is logged and ignored, so the chosen role stays in memory
				// but is not saved.
				logger.error("No se puede salvar la configuración de UCCDPlugin: " + e.getMessage(), e);
			} finally {
				try {
					bw.close();
				} catch (Exception e) {
					// no se aplica codigo
				}
			}
		}
	}

	/**
	 * Carga la configuración en tiempo de ejecución del plugin
	 */
	private void cargarConfiguracion() 
	{
		// fichero de configuración del usuario
		BufferedReader propiedades;
		StringTokenizer token;
		String clave;
		String linea;
		String valor;

		String nombreDir = DespliegueConfiguracionMng.getInstance().getString("ConfigExternDir");
		File dir = new File(System.getProperty("user.home") + File.separator + nombreDir);
		
		// If the directory is missing, nothing is read and rolSeleccionado keeps its initial AUTOR
		// value.
		if (dir.exists() && dir.isDirectory()) {
			File fichero = new File (dir, nombreFichero);
			logger.trace("Carga el fichero de configuración de: " + fichero.getAbsolutePath());
	
			try {
					propiedades = new BufferedReader(new FileReader(fichero));
					linea = propiedades.readLine();	
					while (linea != null) {
						// For "SignerRoles = Creador de Copias Digitalizadas", the tokens are
						// "SignerRoles " and " Creador de Copias Digitalizadas", and both are
						// trimmed. Only the text up to a second '=' is kept as the value.
						token = new StringTokenizer(linea, "=");
						if (token.hasMoreTokens()) {
							clave = token.nextToken().trim();	
							valor = "";
							// A line like "SignerRoles" or "SignerRoles=" has only one token and
							// sets the role to an empty string.
							if (token.hasMoreTokens())
								valor = token.nextToken();
							if ("SignerRoles".equals(clave)) {
								// The last SignerRoles line in the file wins. The value is not
								// checked against AUTOR or CCD; an unknown value opens the dialog
								// with Autor selected.
								if (valor != null)
									rolSeleccionado = valor.trim();
							}
						}
						linea = propiedades.readLine();
					}			
					propiedades.close();
				} catch (FileNotFoundException e) {
					logger.trace("No existe el fichero de configuración, se carga la configuración por defecto");
					// A missing file resets the role to AUTOR.
					confPorDefecto();
				} catch (IOException e) {
					logger.trace("No se puede leer el fichero de configuración, se carga la configuración por defecto");
					// A read error midway also resets to AUTOR, discarding any value already read
					// from earlier lines.
					confPorDefecto();
				}

		} else {
			logger.trace("No existe el directorio contenedor de la configuración llamado: " + dir.getAbsolutePath());
		}		
	}
	
	/**
	 * Recupera la configuración por defecto
	 *
	 */
	private void confPorDefecto() {
		rolSeleccionado = AUTOR;
	}
}
