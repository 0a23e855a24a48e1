/*
 * Builds a modal dialog that holds page layout settings and hands them to callers through getters.
 * The settings are a page size in millimetres (A3, A4, A5 or custom), a take-all flag, and either
 * automatic orientation or a fixed vertical or horizontal choice. The constructor loads the saved
 * settings and builds the dialog once. The menu item from getMenuItems reloads the settings file,
 * syncs the controls to it and shows the dialog. Accept parses the size fields, stores the six
 * setting fields, rewrites the properties file under the user's home directory and asks the owner
 * frame to refresh; Cancel only hides the dialog.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.firmaJava.cliente.NodoRenderer;
import es.dranodor.firmaJava.configuracion.DespliegueConfiguracionMng;
import es.dranodor.javasign.i18n.I18nFactory;
import es.dranodor.javasign.i18n.II18nManager;
import es.dranodor.javasign.pdf.ImageInfo.PAGE_SIZE;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MediaTracker;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * getMenuItems supplies the entry that opens the dialog, and the getters at the end expose the
 * stored settings, with sizes converted by dividing by 10.
 */
public class PluginImg2Pdf implements IGUIPlugin, IImg2PdfPlugin {
		
	static Log logger = LogFactory.getLog(PluginImg2Pdf.class);
	private static final II18nManager I18N = I18nFactory.getI18nManager("ClienteXADES");

	private static final String TITULO_MENU = I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.1");
	private static final String TITULO_VENTANA = I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.2");
	/**
	 * Used with the Alt modifier in getMenuItems, giving the shortcut Alt+I.
	 */
	private static final int ATAJO_DE_TECLADO = KeyEvent.VK_I;		
	private static final String ACEPTAR = I18N.getLocalMessage("i18n.dranodor.xsig.asoc.3");
	private static final String CANCELAR = I18N.getLocalMessage("i18n.dranodor.xsig.asoc.2");
	/**
	 * Resolved inside the directory named by the ConfigExternDir deployment setting, under
	 * user.home; other keys in the same file are kept when saving.
	 */
	private static final String nombreFichero = "Cliente.properties";
	/**
	 * Property keys read by cargarConfiguracion and rewritten by guardarConfiguracion; the three
	 * boolean keys are stored as S or N.
	 */
	private static final String CONFIGURATION_SIZE_WIDTH = "img2pdf.conf.width";
	private static final String CONFIGURATION_SIZE_HEIGHT = "img2pdf.conf.height";
	private static final String CONFIGURATION_SIZE_TAKEALL = "img2pdf.conf.takeall";
	private static final String CONFIGURATION_SIZE_AUTODETECT = "img2pdf.conf.auto";
	private static final String CONFIGURATION_SIZE_ISVERTICAL = "img2pdf.conf.vertical";
	/**
	 * Portrait width by height in millimetres; only the width is compared when a stored size is
	 * classified as A3, A4, A5 or custom.
	 */
	private static final Dimension sizeA5 = new Dimension(148, 210);
	private static final Dimension sizeA4 = new Dimension(210, 297);
	private static final Dimension sizeA3 = new Dimension(297, 420);
	/**
	 * Paths start with a slash, so they are looked up from the classpath root; cargarIconos fixes
	 * their order in the iconos array.
	 */
	private static final String STR_ICON_A3 = "/es/dranodor/firmaJava/cliente/graficos/WhitePageA3.png";
	private static final String STR_ICON_A4 = "/es/dranodor/firmaJava/cliente/graficos/WhitePageA4.png";
	private static final String STR_ICON_A5 = "/es/dranodor/firmaJava/cliente/graficos/WhitePageA5.png";
	private static final String STR_ICON_HALF = "/es/dranodor/firmaJava/cliente/graficos/HalfPaintedPage.png";
	private static final String STR_ICON_FULL = "/es/dranodor/firmaJava/cliente/graficos/FullPaintedPage.png";
	private static final String STR_ICON_HORIZONTAL = "/es/dranodor/firmaJava/cliente/graficos/HorizPageA4.png";
	private static final String STR_ICON_HORIZONTAL_SEL = "/es/dranodor/firmaJava/cliente/graficos/HorizPageA4Sel.png";
	private static final String STR_ICON_A4_SELECTED = "/es/dranodor/firmaJava/cliente/graficos/WhitePageA4Sel.png";
	
	/**
	 * Indexes set by cargarIconos: 0 A3, 1 A4, 2 A5, 3 full painted page, 4 half painted page, 5
	 * horizontal, 6 horizontal selected, 7 A4 selected.
	 */
	private ImageIcon[] iconos = null;
	/**
	 * Only read by the Accept handler to call refreshSignData; the dialog itself is built in the
	 * constructor while this is still null.
	 */
	private JFrame owner = null;
	/**
	 * Always derived from width (A3, A4, A5 or CUSTOM), never set on its own.
	 */
	private PAGE_SIZE size = PAGE_SIZE.A4;
	/**
	 * Millimetres as typed or loaded; getWidth and getHeight return these divided by 10.
	 */
	private float width = sizeA4.width;
	private float height = sizeA4.height;
	/**
	 * These defaults match confPorDefecto and stay in force when the configuration directory does
	 * not exist.
	 */
	private boolean takeAll = true;
	private boolean autoDetect = true;
	private boolean isVertical = true;
	
	/**
	 * Permite inicializar una instancia de la implementación por defecto de la interfaz para el plugin de 
	 * conversión de imágenes.
	 */
	public PluginImg2Pdf() {
		// Instance field initializers, including the null at the end of the class, run before this
		// body, so the field is null here and init runs on every construction.
		if(jConfigDialog == null)
			init();
	}
	
	/**
	 * Setting the owner after construction affects only the refresh call made on Accept, not the
	 * dialog's parent.
	 */
	public void setOwner(JFrame owner) {
		this.owner = owner;
	}
	
	/**
	 * Permite inicializar los componentes gráficos necesarios para configurar las preferencias del cliente.
	 */
	protected void init() {

		// Cargamos los iconos
		cargarIconos();
		
		// Cargamos la configuración del cliente.
		cargarConfiguracion();
		
		// Inicialización de los componentes para la interfaz de configuración.
        jConfigDialog = new JDialog(owner);
		// Icons are loaded first because the controls below take icons from iconos, and the
		// configuration is loaded first because the branch further down reads width, height and
		// the flags.
		jButtonAceptarConfig = new JButton();
        jButtonCancelarConfig = new JButton();
        
        // Inicialización de los componentes para la interfaz de configuración de página.
        jPageConfPanel = new JPanel();
        description = new JLabel(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.12"));
        sizePanel = new JPanel();
        sizeA3Radio = new JRadioButton("A3");
		sizeA4Radio = new JRadioButton("A4");
		sizeA5Radio = new JRadioButton("A5");
		sizeIndRadio = new JRadioButton(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.9")); 
		sizeGroup = new ButtonGroup();
		sizeGroup.add(sizeA3Radio);
		sizeGroup.add(sizeA4Radio);
		sizeGroup.add(sizeA5Radio);
		sizeGroup.add(sizeIndRadio);
		widthLabel = new JLabel(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.10"));
		widthField = new JTextField();
		heightLabel = new JLabel(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.11"));
		heightField = new JTextField();
		muWidthLabel = new JLabel("mm");
		muWidthLabel.setFont(new Font("Tahoma", Font.PLAIN, 9));
		muWidthLabel.setEnabled(false);
		muHeightLabel = new JLabel("mm");
		muHeightLabel.setFont(new Font("Tahoma", Font.PLAIN, 9));
		muHeightLabel.setEnabled(false);
		sizeA4Radio.setSelected(true);
		// Starts with the A4 preview; the size branch below replaces or clears it.
		sizeImageLabel = new JLabel(iconos[1]);
		takeAllPanel = new JPanel();
		takeAllCheck = new JCheckBox(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.4"));
		// Controls start in the default state (take-all off, auto-detect on, orientation radios
		// disabled), and only values that differ from it are applied after the size branch.
		takeAllCheck.setSelected(false);
		takeAllImageLabel = new JLabel(iconos[4]);
		autoDetectPanel = new JPanel();
		autoDetectCheck = new JCheckBox(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.5"));
		autoDetectCheck.setSelected(true);
		horiRadio = new JRadioButton(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.6"));
		vertRadio = new JRadioButton(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.7"));
		autoDetectGroup = new ButtonGroup();
		autoDetectGroup.add(vertRadio);
		autoDetectGroup.add(horiRadio);
		vertRadio.setIcon(iconos[1]);
		vertRadio.setSelectedIcon(iconos[7]);
		horiRadio.setIcon(iconos[5]);
		horiRadio.setSelectedIcon(iconos[6]);
		vertRadio.setSelected(true);
		vertRadio.setEnabled(false);
		horiRadio.setEnabled(false);
		
		// Dependiendo del tamaño obtenido de la configuración.
		if(sizeA3.width == width) {
			size = PAGE_SIZE.A3;
			sizeA3Radio.setSelected(true);
			// getWidth on Dimension returns a double, so the field shows "297.0"; the Accept
			// handler parses that text back to 297.
			widthField.setText(String.valueOf(sizeA3.getWidth()));
			heightField.setText(String.valueOf(sizeA3.getHeight()));
			widthLabel.setEnabled(false);
			widthField.setEnabled(false);
			heightLabel.setEnabled(false);
			heightField.setEnabled(false);
			sizeImageLabel.setIcon(iconos[0]);
		}
		else if(sizeA4.width == width) {
			size = PAGE_SIZE.A4;
			sizeA4Radio.setSelected(true);
			widthField.setText(String.valueOf(sizeA4.getWidth()));
			heightField.setText(String.valueOf(sizeA4.getHeight()));
			widthLabel.setEnabled(false);
			widthField.setEnabled(false);
			heightLabel.setEnabled(false);
			heightField.setEnabled(false);
			sizeImageLabel.setIcon(iconos[1]);
		}
		else if(sizeA5.width == width) {
			size = PAGE_SIZE.A5;
			sizeA5Radio.setSelected(true);
			widthField.setText(String.valueOf(sizeA5.getWidth()));
			heightField.setText(String.valueOf(sizeA5.getHeight()));
			widthLabel.setEnabled(false);
			widthField.setEnabled(false);
			heightLabel.setEnabled(false);
			heightField.setEnabled(false);
			sizeImageLabel.setIcon(iconos[2]);
		}
		else {
			// No preset matched, e.g. a width of 150: the stored width and height are shown as
			// editable text and the preview icon is removed.
			size = PAGE_SIZE.CUSTOM;
			sizeIndRadio.setSelected(true);
			widthField.setText(String.valueOf(width));
			heightField.setText(String.valueOf(height));
			widthLabel.setEnabled(true);
			widthField.setEnabled(true);
			heightLabel.setEnabled(true);
			heightField.setEnabled(true);
			sizeImageLabel.setIcon(null);
		}
		// Take-all uses the full painted page icon when on and the half painted one when off,
		// matching the listener below.
		if(takeAll) {
			takeAllCheck.setSelected(true);
			takeAllImageLabel.setIcon(iconos[3]);
		}
		// With auto-detect off the orientation radios become selectable; with it on they stay
		// disabled but keep their selection.
		if(!autoDetect) {
			autoDetectCheck.setSelected(false);
			vertRadio.setEnabled(true);
			horiRadio.setEnabled(true);
		}
		if(!isVertical) {
			horiRadio.setSelected(true);
		}
		
		// Each preset radio locks the size fields and fills them with its dimensions, so Accept
		// reads the preset values through the same text fields as a custom size.
		sizeA3Radio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				widthLabel.setEnabled(false);
				heightLabel.setEnabled(false);
				widthField.setEnabled(false);
				heightField.setEnabled(false);
				widthField.setText(String.valueOf(sizeA3.getWidth()));
				heightField.setText(String.valueOf(sizeA3.getHeight()));
				sizeImageLabel.setIcon(iconos[0]);
			}
		});
		
		sizeA4Radio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				widthLabel.setEnabled(false);
				heightLabel.setEnabled(false);
				widthField.setEnabled(false);
				heightField.setEnabled(false);
				widthField.setText(String.valueOf(sizeA4.getWidth()));
				heightField.setText(String.valueOf(sizeA4.getHeight()));
				sizeImageLabel.setIcon(iconos[1]);
			}
		});
		
		sizeA5Radio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				widthLabel.setEnabled(false);
				heightLabel.setEnabled(false);
				widthField.setEnabled(false);
				heightField.setEnabled(false);
				widthField.setText(String.valueOf(sizeA5.getWidth()));
				heightField.setText(String.valueOf(sizeA5.getHeight()));
				sizeImageLabel.setIcon(iconos[2]);
			}
		});
		
		sizeIndRadio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Choosing a custom size blanks both fields, so Accept rejects the dialog until
				// the user types numbers.
				widthField.setText("");
				heightField.setText("");
				widthLabel.setEnabled(true);
				heightLabel.setEnabled(true);
				widthField.setEnabled(true);
				heightField.setEnabled(true);
				widthField.requestFocus();
				sizeImageLabel.setIcon(null);
			}
		});
		
		// Swaps the take-all preview between index 3 (selected) and index 4 (not selected).
		takeAllCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(((JCheckBox) event.getSource()).isSelected())
					takeAllImageLabel.setIcon(iconos[3]);
				else
					takeAllImageLabel.setIcon(iconos[4]);
			}
		});
		
		autoDetectCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Orientation can be chosen by hand only while automatic detection is unchecked.
				boolean orientacionManual = !((JCheckBox) event.getSource()).isSelected();
				vertRadio.setEnabled(orientacionManual);
				horiRadio.setEnabled(orientacionManual);
			}
		});
		
		sizePanel.setBorder(BorderFactory.createTitledBorder(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.3")));
		sizePanel.setLayout(new GridBagLayout());

		// The four size radios share row 0 but span two rows, so they sit centred beside the width
		// row (0) and height row (1).
		GridBagConstraints SizeRadioA3Constraints = new GridBagConstraints();
        SizeRadioA3Constraints.gridx = 0;
        SizeRadioA3Constraints.gridy = 0;
        SizeRadioA3Constraints.gridheight = 2;
        SizeRadioA3Constraints.anchor = GridBagConstraints.WEST;
        SizeRadioA3Constraints.insets = new Insets(3, 15, 5, 3); 
        sizePanel.add(sizeA3Radio, SizeRadioA3Constraints);
       
        GridBagConstraints SizeRadioA4Constraints = new GridBagConstraints();
        SizeRadioA4Constraints.gridx = 1;
        SizeRadioA4Constraints.gridy = 0;
        SizeRadioA4Constraints.gridheight = 2;
        SizeRadioA4Constraints.insets = new Insets(5, 2, 5, 3); 
        sizePanel.add(sizeA4Radio, SizeRadioA4Constraints);
        
        GridBagConstraints SizeRadioA5Constraints = new GridBagConstraints();
        SizeRadioA5Constraints.gridx = 2;
        SizeRadioA5Constraints.gridy = 0;
        SizeRadioA5Constraints.gridheight = 2;
        SizeRadioA5Constraints.insets = new Insets(5, 2, 5, 3); 
        sizePanel.add(sizeA5Radio, SizeRadioA5Constraints);
        
        GridBagConstraints SizeRadioIndConstraints = new GridBagConstraints();
        SizeRadioIndConstraints.gridx = 3;
        SizeRadioIndConstraints.gridy = 0;
        SizeRadioIndConstraints.gridheight = 2;
        SizeRadioIndConstraints.insets = new Insets(5, 2, 5, 3);
        sizePanel.add(sizeIndRadio, SizeRadioIndConstraints);
        
        GridBagConstraints WidthLabelConstraints = new GridBagConstraints();
        WidthLabelConstraints.gridx = 4;
        WidthLabelConstraints.gridy = 0;
        WidthLabelConstraints.anchor = GridBagConstraints.EAST;
        WidthLabelConstraints.insets = new Insets(5, 5, 5, 3);
        sizePanel.add(widthLabel, WidthLabelConstraints);
        
        GridBagConstraints WidthFieldConstraints = new GridBagConstraints();
        WidthFieldConstraints.gridx = 5;
        WidthFieldConstraints.gridy = 0;
        // Internal padding widens the text fields by 35 pixels beyond their preferred width, which
        // is small because they are created without columns.
        WidthFieldConstraints.ipadx = 35;
        WidthFieldConstraints.insets = new Insets(5, 2, 5, 2);
        sizePanel.add(widthField, WidthFieldConstraints);
        
        GridBagConstraints MeasureUnitsConstraints = new GridBagConstraints();
        MeasureUnitsConstraints.gridx = 6;
        MeasureUnitsConstraints.gridy = 0;
        MeasureUnitsConstraints.ipadx = 5;
        MeasureUnitsConstraints.insets = new Insets(5, 2, 10, 15);
        MeasureUnitsConstraints.anchor = GridBagConstraints.SOUTH;
        sizePanel.add(muWidthLabel, MeasureUnitsConstraints);
        
        GridBagConstraints HeightLabelConstraints = new GridBagConstraints();
		HeightLabelConstraints.gridx = 4;
		HeightLabelConstraints.gridy = 1;
		HeightLabelConstraints.anchor = GridBagConstraints.EAST;
		HeightLabelConstraints.insets = new Insets(5, 5, 5, 3);
		sizePanel.add(heightLabel, HeightLabelConstraints);
		
		GridBagConstraints HeightFieldConstraints = new GridBagConstraints();
		HeightFieldConstraints.gridx = 5;
		HeightFieldConstraints.gridy = 1;
		HeightFieldConstraints.ipadx = 35;
		HeightFieldConstraints.insets = new Insets(5, 2, 5, 2);
		sizePanel.add(heightField, HeightFieldConstraints);
		
		// Reusing the constraints object is possible because GridBagLayout stores a copy when a
		// component is added; the height unit label goes one row lower and is centred.
		MeasureUnitsConstraints.gridy = 1;
		MeasureUnitsConstraints.anchor = GridBagConstraints.CENTER;
        sizePanel.add(muHeightLabel, MeasureUnitsConstraints);
		
        GridBagConstraints SizeImageConstraints = new GridBagConstraints();
        SizeImageConstraints.gridx = 7;
        SizeImageConstraints.gridy = 0;
        SizeImageConstraints.gridheight = 2;
        sizePanel.add(sizeImageLabel, SizeImageConstraints);
        
        // A 1 by 1 pixel panel under the preview with 38 pixels of padding keeps column 7 at least
        // 39 pixels wide plus insets, so the layout has width there even when the preview icon is
        // removed for a custom size.
        final JPanel gluePanel = new JPanel();
        gluePanel.setPreferredSize(new Dimension(1, 1));
        gluePanel.setSize(new Dimension(1, 1));
        gluePanel.setMinimumSize(new Dimension(1, 1));
        GridBagConstraints ImageGlueConstraints = new GridBagConstraints();
        ImageGlueConstraints.gridx = 7;
        ImageGlueConstraints.gridy = 3;
        ImageGlueConstraints.ipadx = 38;
        ImageGlueConstraints.ipady = 0;
        ImageGlueConstraints.insets = new Insets(0, 0, 5, 5);
        sizePanel.add(gluePanel, ImageGlueConstraints);

		takeAllPanel.setBorder(BorderFactory.createTitledBorder(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.13")));
		takeAllPanel.setLayout(new GridBagLayout());
        
		GridBagConstraints TakeAllCheckConstraints = new GridBagConstraints();
		TakeAllCheckConstraints.gridx = 0;
		// Grid coordinates here are local to takeAllPanel, so row 3 and the span of 7 only place
		// the check box left of its icon.
		TakeAllCheckConstraints.gridy = 3;
		TakeAllCheckConstraints.gridwidth = 7;
		TakeAllCheckConstraints.anchor = GridBagConstraints.WEST;
		TakeAllCheckConstraints.insets = new Insets(5, 10, 5, 10);
		takeAllPanel.add(takeAllCheck, TakeAllCheckConstraints);
        
		GridBagConstraints TakeAllIconConstraints = new GridBagConstraints();
		TakeAllIconConstraints.gridx = 7;
		TakeAllIconConstraints.gridy = 3;
		TakeAllIconConstraints.insets = new Insets(5, 10, 10, 10);
		takeAllPanel.add(takeAllImageLabel, TakeAllIconConstraints);

		autoDetectPanel.setBorder(BorderFactory.createTitledBorder(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.14")));
		autoDetectPanel.setLayout(new GridBagLayout());
        
		GridBagConstraints AutoDetectCheckConstraints = new GridBagConstraints();
		AutoDetectCheckConstraints.gridx = 0;
		AutoDetectCheckConstraints.gridy = 4;
		AutoDetectCheckConstraints.gridwidth = 7;
		AutoDetectCheckConstraints.anchor = GridBagConstraints.WEST;
		AutoDetectCheckConstraints.insets = new Insets(5, 10, 5, 10);
		autoDetectPanel.add(autoDetectCheck, AutoDetectCheckConstraints);
        
		GridBagConstraints VertRadioConstraints = new GridBagConstraints();
		VertRadioConstraints.gridx = 1;
		VertRadioConstraints.gridy = 5;
		VertRadioConstraints.insets = new Insets(5, 20, 5, 10);
		autoDetectPanel.add(vertRadio, VertRadioConstraints);

		GridBagConstraints HoriRadioConstraints = new GridBagConstraints();
		HoriRadioConstraints.gridx = 2;
		HoriRadioConstraints.gridy = 5;
		HoriRadioConstraints.insets = new Insets(5, 20, 5, 10);
		autoDetectPanel.add(horiRadio, HoriRadioConstraints);
        
		// Outer panel stacks the description, size, take-all and orientation panels in rows 0 to
		// 3, each filling its cell.
		jPageConfPanel.setBorder(BorderFactory.createTitledBorder(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.8")));
		jPageConfPanel.setLayout(new GridBagLayout());
        
		GridBagConstraints DescriptionLabelConstraints = new GridBagConstraints();
        DescriptionLabelConstraints.gridx = 0;
        DescriptionLabelConstraints.gridy = 0;
        DescriptionLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
        DescriptionLabelConstraints.weightx = 1.0;
        DescriptionLabelConstraints.insets = new Insets(5, 10, 20, 10); 
		jPageConfPanel.add(description, DescriptionLabelConstraints);
		
		GridBagConstraints SizePanelConstraints = new GridBagConstraints();
		SizePanelConstraints.gridx = 0;
		SizePanelConstraints.gridy = 1;
		SizePanelConstraints.fill = GridBagConstraints.BOTH;
		SizePanelConstraints.weightx = 1.0;
		SizePanelConstraints.weighty = 1.0;
		SizePanelConstraints.insets = new Insets(5, 10, 5, 10);
		jPageConfPanel.add(sizePanel, SizePanelConstraints);

        GridBagConstraints TakeAllPanelConstraints = new GridBagConstraints();
        TakeAllPanelConstraints.gridx = 0;
        TakeAllPanelConstraints.gridy = 2;
        TakeAllPanelConstraints.fill = GridBagConstraints.BOTH;
        TakeAllPanelConstraints.weightx = 1.0;
        TakeAllPanelConstraints.weighty = 1.0;
        TakeAllPanelConstraints.insets = new Insets(5, 10, 5, 10);
        jPageConfPanel.add(takeAllPanel, TakeAllPanelConstraints);

        GridBagConstraints AutoDetectPanelConstraints = new GridBagConstraints();
        AutoDetectPanelConstraints.gridx = 0;
        AutoDetectPanelConstraints.gridy = 3;
        AutoDetectPanelConstraints.fill = GridBagConstraints.BOTH;
        AutoDetectPanelConstraints.weightx = 1.0;
        AutoDetectPanelConstraints.weighty = 1.0;
        AutoDetectPanelConstraints.insets = new Insets(5, 10, 5, 10);
        jPageConfPanel.add(autoDetectPanel, AutoDetectPanelConstraints);

        
        /*
         * Layout del diálogo principal.
         */
        jConfigDialog.setLayout(new GridBagLayout());
        
        // The settings panel spans both columns so the two buttons can sit side by side underneath
        // it.
        GridBagConstraints ConfPanelConstraints = new GridBagConstraints();
        ConfPanelConstraints.gridx = 0;
        ConfPanelConstraints.gridy = 0;
        ConfPanelConstraints.gridwidth = 2;
        ConfPanelConstraints.fill = GridBagConstraints.BOTH;
        ConfPanelConstraints.weightx = 1.0;
        ConfPanelConstraints.weighty = 1.0;
        ConfPanelConstraints.insets = new Insets(5, 10, 5, 10);
        jConfigDialog.add(jPageConfPanel, ConfPanelConstraints);
        
        // Accept is in column 0 with all the spare width and anchored east, Cancel in column 1
        // anchored west, so the buttons meet at the right side.
        GridBagConstraints ButtonAceptarConfigConstraints = new GridBagConstraints();
        ButtonAceptarConfigConstraints.gridx = 0;
        ButtonAceptarConfigConstraints.gridy = 5;
        ButtonAceptarConfigConstraints.weightx = 1.0;
        ButtonAceptarConfigConstraints.anchor = GridBagConstraints.EAST;
        ButtonAceptarConfigConstraints.insets = new Insets(15, 0, 10, 10);
        
        jButtonAceptarConfig.setText(ACEPTAR);
        jButtonAceptarConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	jButtonAceptarConfigActionPerformed();
            }
        });
        
        GridBagConstraints ButtonCancelarConfigConstraints = new GridBagConstraints();
        ButtonCancelarConfigConstraints.gridx = 1;
        ButtonCancelarConfigConstraints.gridy = 5;
        ButtonCancelarConfigConstraints.anchor = GridBagConstraints.WEST;
        ButtonCancelarConfigConstraints.insets = new Insets(15, 10, 10, 10);
        
        jButtonCancelarConfig.setText(CANCELAR);
        jButtonCancelarConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	jButtonCancelarConfigActionPerformed();
            }
        });
        
        jConfigDialog.setTitle(TITULO_VENTANA);
        // Being modal, setVisible(true) in configItemActionPerformed blocks until Accept or Cancel
        // hides the dialog.
        jConfigDialog.setModal(true);
        jConfigDialog.setResizable(false);
        // Fixed size and non-resizable, so the grid layout is laid out only for 500 by 490 pixels.
        jConfigDialog.setSize(500, 490);
        jConfigDialog.add(jButtonAceptarConfig, ButtonAceptarConfigConstraints);
        jConfigDialog.add(jButtonCancelarConfig, ButtonCancelarConfigConstraints);
		// Positioned relative to its own button, which is not yet showing.
		jConfigDialog.setLocationRelativeTo(jButtonAceptarConfig);
        // Each time the dialog opens, keyboard focus starts on Cancel.
        jConfigDialog.addComponentListener(new ComponentAdapter() {
        	@Override
        	public void componentShown(ComponentEvent ce) {
        		jButtonCancelarConfig.requestFocusInWindow();
        	}
        });
	}

	/**
	 * A new menu item list with one entry is built on each call; its action reloads the settings
	 * and opens the shared dialog.
	 */
	@Override
	public ArrayList<JMenuItem> getMenuItems() {
		
		ArrayList<JMenuItem> lista = new ArrayList<JMenuItem>(); 
		
		JMenuItem menuItemImg2Pdf = new JMenuItem();
        menuItemImg2Pdf.setText(TITULO_MENU);
        menuItemImg2Pdf.setAccelerator(KeyStroke.getKeyStroke(ATAJO_DE_TECLADO, InputEvent.ALT_MASK));
        menuItemImg2Pdf.setVisible(true);
     
        menuItemImg2Pdf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configItemActionPerformed();
            }
        });

        lista.add(menuItemImg2Pdf);
		
		return lista;
		
	}

    // <editor-fold defaultstate="collapsed" desc=" C A L L B A C K S ">

	/**
	 * Permite mostrar el diálogo para la configuración del formato de página.
	 */
    private void configItemActionPerformed() {

    	// Cargamos las preferencias de configuración del cliente.
    	cargarConfiguracion();
    	// The controls show the reloaded values, not what a cancelled edit left in them.
    	(size == PAGE_SIZE.A3 ? sizeA3Radio : size == PAGE_SIZE.A4 ? sizeA4Radio : size == PAGE_SIZE.A5 ? sizeA5Radio : sizeIndRadio).doClick(0);
    	// Clicking the custom radio blanked both fields, so they are refilled with the loaded
    	// custom width and height.
    	if (size == PAGE_SIZE.CUSTOM) {
    		widthField.setText(String.valueOf(width));
    		heightField.setText(String.valueOf(height));
    	}
    	// doClick toggles the box and fires its listener, so the take-all icon and the orientation
    	// radios follow the loaded value; it runs only when the state differs to avoid toggling
    	// away from it.
    	if (takeAllCheck.isSelected() != takeAll) takeAllCheck.doClick(0);
    	if (autoDetectCheck.isSelected() != autoDetect) autoDetectCheck.doClick(0);
    	(isVertical ? vertRadio : horiRadio).setSelected(true);
    	// Returns only after the modal dialog is hidden by Accept or Cancel.
    	jConfigDialog.setVisible(true);
    	
    }

    /**
     * Validates both fields, stores every setting into the fields read by the getters, saves them,
     * refreshes the owner and closes; a parse failure keeps the dialog open with nothing stored.
     */
    private void jButtonAceptarConfigActionPerformed() {
    	
    	int widthReaded = 0;
    	int heightReaded = 0;
    	
    	/*
    	 * Comprobamos el contenido de los campos
    	 */
    	try {
    		// Parsed as a double and truncated: "297.0" gives 297, "210.9" gives 210, while an
    		// empty or non-numeric text throws and leads to the warning below.
    		widthReaded = Double.valueOf(widthField.getText()).intValue();
    	}
    	catch (NumberFormatException ex) {
    		JOptionPane.showMessageDialog(jConfigDialog, 
    				I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.16"),
    				I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.15"),
    				JOptionPane.WARNING_MESSAGE);
    		// The bad field is cleared and focused, and the return leaves width and height
    		// unchanged.
    		widthField.setText("");
    		widthField.requestFocus();
    		return;
    	}
    	try {
    		heightReaded = Double.valueOf(heightField.getText()).intValue();
    	}
    	catch (NumberFormatException ex) {
    		JOptionPane.showMessageDialog(jConfigDialog, 
    				I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.16"),
    				I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.15"),
    				JOptionPane.WARNING_MESSAGE);
    		heightField.setText("");
    		heightField.requestFocus();
    		return;
    	}
    	
    	
    	// Obtenemos el tamaño de página
    	width = widthReaded;
    	// The preset is derived from the width only, e.g. 210 by 100 is stored as A4 while keeping
    	// height 100.
    	height = heightReaded;
		if(sizeA3.width == width)
			size = PAGE_SIZE.A3;
		else if(sizeA4.width == width)
			size = PAGE_SIZE.A4;
		else if(sizeA5.width == width)
			size = PAGE_SIZE.A5;
		else
			size = PAGE_SIZE.CUSTOM;
    	
		// Obtenemos los checks.
		takeAll = takeAllCheck.isSelected();
		// Check box and radio states are copied even if unchanged, so the saved file always
		// reflects the dialog.
		autoDetect = autoDetectCheck.isSelected();
		// Orientation is stored even when auto-detect is on, so it is kept for the next time
		// detection is turned off.
		isVertical = vertRadio.isSelected();
		
		// Saved after all fields are set, so the file gets the values just accepted.
		guardarConfiguracion();
		
		// Only an owner of the ClienteDeFirma type is told to refresh; other owners, or none, skip
		// this step.
		if (owner instanceof ClienteDeFirma)
			((ClienteDeFirma) owner).refreshSignData();

		// Salimos.
		jButtonCancelarConfigActionPerformed();
    	
    }
    
    /**
     * Hides and disposes without touching the stored settings; a disposed dialog can be shown
     * again, which the menu action does on its next use.
     */
    private void jButtonCancelarConfigActionPerformed() {
    	
		jConfigDialog.setVisible(false);
		jConfigDialog.dispose();
    	
    }

    // </editor-fold>   
    
    // <editor-fold defaultstate="collapsed" desc=" C O N F I G U R A T I O N ">

    /**
     * Guarda la configuración para escalado de imágenes en el usuario actual. 
     */
	private void guardarConfiguracion() {
		// Each flag records whether its key was found and rewritten in place, so that only missing
		// keys are appended at the end.
		boolean widthOk = false;
		boolean heightOk = false;
		boolean takeAllOk = false;
		boolean autoDetectOk = false;
		boolean isVerticalOk = false;
		StringBuffer paraGrabar = new StringBuffer();
		
		// The directory is user.home plus the ConfigExternDir setting, the same path
		// cargarConfiguracion reads.
		String nombreDir = DespliegueConfiguracionMng.getInstance().getString("ConfigExternDir");		
		File dir = new File(System.getProperty("user.home") + File.separator + nombreDir);
		// mkdir creates one level only; if it fails (parent missing, or a file with that name) the
		// method returns without writing, though the new values stay in memory.
		if (!dir.exists() || !dir.isDirectory()) {
			if (!dir.mkdir())
				return;
		}
		
		File fichero = new File(dir, nombreFichero);
		if (logger.isTraceEnabled()) logger.trace("Salva fichero de configuración en: " + fichero.getAbsolutePath());

		BufferedWriter bw = null;
		try {
			// A missing file skips the copy loop, so the output holds only the five keys.
			if(fichero.exists()) {
				BufferedReader propiedades = new BufferedReader(new FileReader(fichero));
	
				String linea = propiedades.readLine();
				StringTokenizer token = null;
				String clave = null;
				while(linea != null) {
					// A line with no tokens (empty, or only '=' characters) is written back as an
					// empty line.
					token = new StringTokenizer(linea, "=");
					if(token.hasMoreTokens()) { // Linea con contenido.
						clave = token.nextToken().trim();
						// A known key is replaced where it appears with the current value; each
						// repeated occurrence of the key is replaced in the same way.
						if(CONFIGURATION_SIZE_WIDTH.equals(clave)) {
							widthOk = true;
							paraGrabar.append(CONFIGURATION_SIZE_WIDTH);
							paraGrabar.append("=");
							// The float is written with a decimal part, e.g. 210 becomes "210.0",
							// which Float.valueOf reads back.
							paraGrabar.append(width);
							paraGrabar.append("\n");
						}
						else if(CONFIGURATION_SIZE_HEIGHT.equals(clave)) {
							heightOk = true;
							paraGrabar.append(CONFIGURATION_SIZE_HEIGHT);
							paraGrabar.append("=");
							paraGrabar.append(height);
							paraGrabar.append("\n");
						}
						else if(CONFIGURATION_SIZE_TAKEALL.equals(clave)) {
							takeAllOk = true;
							paraGrabar.append(CONFIGURATION_SIZE_TAKEALL);
							paraGrabar.append("=");
							paraGrabar.append(takeAll ? "S" : "N");
							paraGrabar.append("\n");
						}
						else if(CONFIGURATION_SIZE_AUTODETECT.equals(clave)) {
							autoDetectOk = true;
							paraGrabar.append(CONFIGURATION_SIZE_AUTODETECT);
							paraGrabar.append("=");
							paraGrabar.append(autoDetect ? "S" : "N");
							paraGrabar.append("\n");
						}
						else if(CONFIGURATION_SIZE_ISVERTICAL.equals(clave)) {
							isVerticalOk = true;
							paraGrabar.append(CONFIGURATION_SIZE_ISVERTICAL);
							paraGrabar.append("=");
							paraGrabar.append(isVertical ? "S" : "N");
							paraGrabar.append("\n");
						}
						else {
							// Lines with other keys, including comments, are copied unchanged.
							paraGrabar.append(linea);
							paraGrabar.append("\n");
						}
					}
					else {// Salto de linea.
						paraGrabar.append("\n");
					}
					linea = propiedades.readLine();
				}
				
				propiedades.close();
			}
			
			// Keys not found are appended in a fixed order: width, height, takeall, auto,
			// vertical.
			if(!widthOk) { // No se encuentra el parametro width porque no estaba, lo añadimos.
				paraGrabar.append(CONFIGURATION_SIZE_WIDTH);
				paraGrabar.append("=");
				paraGrabar.append(width);
				paraGrabar.append("\n");
			}
			if(!heightOk) { // No se encuentra el parametro height porque no estaba, lo añadimos.
				paraGrabar.append(CONFIGURATION_SIZE_HEIGHT);
				paraGrabar.append("=");
				paraGrabar.append(height);
				paraGrabar.append("\n");
			}
			if(!takeAllOk) { // No se encuentra el parametro takeall porque no estaba, lo añadimos.
				paraGrabar.append(CONFIGURATION_SIZE_TAKEALL);
				paraGrabar.append("=");
				paraGrabar.append(takeAll ? "S" : "N");
				paraGrabar.append("\n");
			}
			if(!autoDetectOk) { // No se encuentra el parametro auto porque no estaba, lo añadimos.
				paraGrabar.append(CONFIGURATION_SIZE_AUTODETECT);
				paraGrabar.append("=");
				paraGrabar.append(autoDetect ? "S" : "N");
				paraGrabar.append("\n");
			}
			if(!isVerticalOk) { // No se encuentra el parametro vertical porque no estaba, lo añadimos.
				paraGrabar.append(CONFIGURATION_SIZE_ISVERTICAL);
				paraGrabar.append("=");
				paraGrabar.append(isVertical ? "S" : "N");
				paraGrabar.append("\n");
			}
			
			// FileWriter truncates the file and writes the whole rebuilt content in one go.
			bw = new BufferedWriter(new FileWriter(fichero));
			bw.write(String.valueOf(paraGrabar));
			bw.flush();
		} catch (IOException e) {
			// On a read or write error the file may be left unwritten, but the in-memory settings
			// keep the accepted values.
			logger.error("No se puede salvar la configuración de PluginRed: " + e.getMessage(), e);
		}
		finally {
			// If the failure came before the writer was created, bw is null and the resulting
			// exception is absorbed here along with any close error.
			try{bw.close();}catch(Exception ex){}
		}
		
	}
    
    /**
     * Carga la configuración para escalado de imágenes. 
     */
	private void cargarConfiguracion() {
		// Same path as guardarConfiguracion: user.home, then the ConfigExternDir directory, then
		// Cliente.properties.
		String nombreDir = DespliegueConfiguracionMng.getInstance().getString("ConfigExternDir");		
		File dir = new File(System.getProperty("user.home") + File.separator + nombreDir);
		// A missing directory changes nothing: the current field values, defaults or previous
		// settings, stay as they are.
		if (dir.exists() && dir.isDirectory())  {
			File fichero = new File(dir, nombreFichero);
			if (logger.isTraceEnabled()) logger.trace("Carga el fichero de configuración de: " + fichero.getAbsolutePath());
			
			try {
				// A missing file throws FileNotFoundException, which resets every setting to the
				// A4 defaults.
				BufferedReader propiedades = new BufferedReader(new FileReader(fichero));

				String linea = propiedades.readLine();
				StringTokenizer token = null;
				String clave = null;
				String valor = null;
				while(linea != null)
				{
					// Only the first two '=' tokens are used: "a=b=c" yields key "a" and value
					// "b", and a key with no value is ignored.
					token = new StringTokenizer(linea, "=");
					clave = null;
					valor = null;
					if(token.hasMoreTokens()) // Clave
					{
						clave = token.nextToken().trim();
						if(token.hasMoreTokens())
						{
							valor = token.nextToken();
						}
						if(CONFIGURATION_SIZE_WIDTH.equals(clave))
						{
							if(valor != null) {
								try {
									// An unparsable number is logged and the previous width is
									// kept rather than falling back to the default.
									width = Float.valueOf(valor.trim());
								}
								catch (NumberFormatException e) {
									logger.error(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.17", new Object[] {valor}));
								}
							}
						}
						else if(CONFIGURATION_SIZE_HEIGHT.equals(clave))
						{
							if(valor != null) {
								try {
									height = Float.valueOf(valor.trim());
								}
								catch (NumberFormatException e) {
									logger.error(I18N.getLocalMessage("i18n.dranodor.img2pdf.conf.17", new Object[] {valor}));
								}
							}
						}
						else if(CONFIGURATION_SIZE_TAKEALL.equals(clave))
						{
							// Case-insensitive, so "s" and " S " give true; any other value, such
							// as "N" or "yes", gives false.
							if(valor != null)
								takeAll = valor.toUpperCase().trim().equals("S");
						}
						else if(CONFIGURATION_SIZE_AUTODETECT.equals(clave))
						{
							if(valor != null)
								autoDetect = valor.toUpperCase().trim().equals("S");
						}
						else if(CONFIGURATION_SIZE_ISVERTICAL.equals(clave))
						{
							if(valor != null)
								isVertical = valor.toUpperCase().trim().equals("S");
						}
					}
					linea = propiedades.readLine();
				}
				propiedades.close();
				// Classified from width only after the whole file is read, so the key order in the
				// file does not matter.
				if(sizeA3.width == width)
					size = PAGE_SIZE.A3;
				else if(sizeA4.width == width)
					size = PAGE_SIZE.A4;
				else if(sizeA5.width == width)
					size = PAGE_SIZE.A5;
				else
					size = PAGE_SIZE.CUSTOM;
			} catch (FileNotFoundException e) {
				// Each failure path resets all six settings, discarding any values read before the
				// error.
				if (logger.isTraceEnabled()) logger.trace("No existe el fichero de configuración, se carga la configuración por defecto");
				confPorDefecto();
			} catch (IOException e) {
				if (logger.isTraceEnabled()) logger.trace("No se puede leer el fichero de configuración, se carga la configuración por defecto");
				confPorDefecto();
			} catch (NoSuchElementException e) {
				if (logger.isTraceEnabled()) logger.trace("El fichero de configuración no esta bien formado, se carga la configuración por defecto");
				confPorDefecto();
			}
		}
		else if (logger.isTraceEnabled()) logger.trace("No existe el directorio contenedor de la configuración llamado: " + dir.getAbsolutePath());
	}
	
	/**
	 * Permite obtener la configuración por defecto del plugin.
	 */
	private void confPorDefecto() {
		// A4 portrait at 210 by 297 mm, take-all on and automatic orientation on.
		size = PAGE_SIZE.A4;
		width = sizeA4.width;
		height = sizeA4.height;
		takeAll = true;
		autoDetect = true;
		isVertical = true;
	}
	
	// </editor-fold>   

    // <editor-fold defaultstate="collapsed" desc=" G E T T E R S ">

	@Override
	public boolean autoDetectPosition() {
		// Returns the stored flag; when it is false, isVerticalPage gives the chosen orientation.
		return autoDetect;
	}

	@Override
	public PAGE_SIZE getSize() {
		return size;
	}

	@Override
	public float getWidth() {
		// Millimetres divided by 10, e.g. A4's 210 becomes 21.0 and a custom 150 becomes 15.0.
		return width / 10;
	}

	@Override
	public float getHeight() {
		// Same scaling as getWidth: 297 becomes 29.7.
		return height / 10;
	}

	@Override
	public boolean isTakeAllSelected() {
		return takeAll;
	}

	@Override
	public boolean isVerticalPage() {
		return isVertical;
	}
	// </editor-fold>   
	
	/**
	 * Permite cargar los iconos para usar en el componente de 
	 * selección de parametros de conversión a PDF.
	 */
	private void cargarIconos() {
		// The array order fixes the indexes used throughout init: A3, A4, A5, full, half,
		// horizontal, horizontal selected, A4 selected.
		iconos = new ImageIcon[] {getIcon(STR_ICON_A3), getIcon(STR_ICON_A4), getIcon(STR_ICON_A5),
								  getIcon(STR_ICON_FULL), getIcon(STR_ICON_HALF), getIcon(STR_ICON_HORIZONTAL),
								  getIcon(STR_ICON_HORIZONTAL_SEL), getIcon(STR_ICON_A4_SELECTED)};
		// Hacemos esperar la carga de los iconos.
		for(int i = 0;i < iconos.length;i++) {
			// Each icon still loading is polled every 50 ms up to 10 times, at most about 500 ms
			// per icon; an interrupted sleep does not count as a try.
			int tries = 0;
			while (iconos[i].getImageLoadStatus() == MediaTracker.LOADING && tries < 10) {
				try {Thread.sleep(50);tries++;} catch (InterruptedException ignore) {}
				// Logs once, with a one-based icon number, when an icon is still loading after the
				// tenth wait; the loop then ends.
				if (tries >= 10) logger.debug("Se superó el tiempo de carga del icono número: " + (i + 1));
			}
		}
	}

	/**
	 * Devuelve el icono recuperado con el nombre pasado como parametro.
	 * 
	 * @param name Icono a recuperar.
	 * @return Icono recuperado.
	 */
	private static ImageIcon getIcon(String name) {
		// With an absolute path the lookup starts at the classpath root, so the class only selects
		// which class loader finds the resource.
		Class<?> resourceClass = NodoRenderer.class;
		URL url = resourceClass.getResource(name);
		if (url != null) {
			return new ImageIcon(url);
		} else {
			logger.debug("No se pudo recuperar el recurso llamado " + name);
			// A missing resource is logged at debug level and yields null instead of throwing.
			return null;
		}
	}

    // <editor-fold defaultstate="collapsed" desc=" V A R I A B L E S ">
        private JDialog jConfigDialog = null;
    	/**
    	 * Every control field is null until init creates it; the field initializers run before the
    	 * constructor, so init always builds a fresh set.
    	 */
    	private JButton jButtonAceptarConfig = null;
    	private JButton jButtonCancelarConfig = null;
    	private JPanel jPageConfPanel = null;
    	private JLabel description = null;
        private JPanel sizePanel = null;
        private JRadioButton sizeA3Radio = null;
        private JRadioButton sizeA4Radio = null;
        private JRadioButton sizeA5Radio = null;
        private JRadioButton sizeIndRadio = null;
        private ButtonGroup sizeGroup = null;
        private JLabel widthLabel = null;
        private JTextField widthField = null;
        private JLabel heightLabel = null;
        private JTextField heightField = null;
        private JLabel muWidthLabel = null;
        private JLabel muHeightLabel = null;
        /**
         * Shows the preview of the chosen preset (indexes 0 to 2) and has no icon for a custom
         * size.
         */
        private JLabel sizeImageLabel = null;
        private JPanel takeAllPanel = null;
        private JCheckBox takeAllCheck = null;
        private JLabel takeAllImageLabel = null;
        private JPanel autoDetectPanel = null;
        private JCheckBox autoDetectCheck = null;
        private JRadioButton vertRadio = null;
        private JRadioButton horiRadio = null;
        /**
         * Groups the vertical and horizontal radios so exactly one stays selected even while both
         * are disabled.
         */
        private ButtonGroup autoDetectGroup = null;
    // </editor-fold>   

}
