package es.dranodor.firmaJava.cliente;

import de.sty.io.mimetype.MimeType;
import de.sty.io.mimetype.MimeTypeResolver;

import es.dranodor.firmaJava.cliente.plugin.FileDialog;
import es.dranodor.firmaJava.cliente.plugin.IFileSelectorPlugin;
import es.dranodor.firmaJava.cliente.plugin.IImg2PdfPlugin;
import es.dranodor.firmaJava.cliente.plugin.NoFileReturnedException;
import es.dranodor.firmaJava.configuracion.DespliegueConfiguracionMng;
import es.dranodor.javasign.i18n.I18nFactory;
import es.dranodor.javasign.i18n.II18nManager;
import es.dranodor.javasign.pdf.ImageInfo;
import es.dranodor.javasign.pdf.PDFException;
import es.dranodor.javasign.pdf.PDFTools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

/** 
 * <p>Esta clase crea un JPanel que se integra en el asistente del cliente como 
 * 			pantalla previa a la firma del fichero.</p>
 * <p>En esta clase se muestra al usuario los datos del fichero a firmar, se le 
 * 			permite cambiar si así lo desea estos datos. </p>
 */
public class FirmarAsistente1 extends JPanel implements PasoAsistente {
	
	//Logger
	static Log logger = LogFactory.getLog(FirmarAsistente1.class);
	
	/** Cliente de this */
    private ClienteDeFirma cliente = null;
    private ArrayList<FileToSignDataModel> listaFicheros = new ArrayList<FileToSignDataModel>();
	private int ficherosSize = 0;

	//Literales del cliente
	/** Clave del literal 2 */
	private static final String CLIENTE_FIRASIS1_TEXT2 = "cliente.firasist1.text2";
	/** Clave del literal 6 */
	private static final String CLIENTE_FIRASIS1_TEXT6 = "cliente.firasist1.text6";
	/** Clave del literal 7 */
	private static final String CLIENTE_FIRASIS1_TEXT7 = "cliente.firasist1.text7";
	/** Clave del literal 11 */
	private static final String CLIENTE_FIRASIS1_TEXT11 = "cliente.firasist1.text11";
	/** Clave del literal 12 */
	private static final String CLIENTE_FIRASIS1_TEXT12 = "cliente.firasist1.text12";
	/** Clave del literal 43 */
	private static final String CLIENTE_VALFIRMA1_TEXT43 = "cliente.valfirma1.text43";
	/** Clave del literal 44 */
	private static final String CLIENTE_VALFIRMA1_TEXT44 = "cliente.valfirma1.text44";
	
	/** Internacionalizador */
	private static II18nManager i18n = I18nFactory.getI18nManager("ClienteXADES");
	
	/** Constructor
     * Se inicializan los componentes del panel.
     * @param cliente cliente de firma que aloja este paso.
     */
    public FirmarAsistente1(ClienteDeFirma cliente){
        this.cliente = cliente;
        // The step registers itself as the client's current step before anything else.
        // siguientePaso later removes whatever cliente.pasoActual refers to from the content pane.
        cliente.pasoActual = this;
        // Restores the list the client kept from an earlier visit. A null client list leaves this
        // step with an empty list.
        if (cliente.listaFicheros!=null) setListaFicheros(cliente.listaFicheros);
        initComponents();
        initProperties();
    }
    /**
     * Este metodo inicializa cada uno de los campos, botones,.. con los que se forma
     * la pantalla de inicio al asistente de firma. 
     * Se cargan los datos iniciales del panel.
     */
    private void initComponents() {
        jListaDocumentosScrollPane = new JScrollPane();
        jPanelDocs = new JPanel();
        jTableFicheros = new JTable();
        jButtonAdd = new JButton();
        jTableFicheros.setDefaultRenderer(Object.class, new FilesToSignRenderer());
        jTableFicheros.addMouseListener(new MouseAdapter() {
        	  public void mousePressed(MouseEvent evt) {
        		  if(evt.getButton() == MouseEvent.BUTTON1) {
        			  int col = jTableFicheros.getSelectedColumn();
          			// Column 0 holds the FileToSignDataModel of the row. The clicked column picks
          			// the action: 2 opens the file with its associated application, 3 opens its
          			// folder, 4 removes the row.
          			String fileUri = ((FileToSignDataModel)jTableFicheros.getModel().getValueAt(jTableFicheros.getSelectedRow(), 0)).getUri(); 
          			File file = new File(fileUri);
          			if (col==2)
          				verUrl(file);
          			else if (col==3)
          				verUrl(file.getParentFile());
          			else if (col==4)
          				borrarFichero();
        		  }
        	  }
        	});
        jButtonAdd.setIcon(new ImageIcon(getClass().getResource("/es/dranodor/firmaJava/cliente/graficos/agregar.png")));
        jButtonAdd.setText("Agregar documento");
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	agregarFichero();
            }
        });
        
        jPanelDocs.setLayout(new GridBagLayout());
        // Keeps the table at least 360 by 247 pixels when the window shrinks.
        jListaDocumentosScrollPane.setMinimumSize(new Dimension(360, 247));
        jListaDocumentosScrollPane.setViewportView(jTableFicheros);
        
        GridBagConstraints docsTableConstraints = new GridBagConstraints();
        docsTableConstraints.gridx = 0;
        docsTableConstraints.gridy = 0;
        docsTableConstraints.weightx = 1.0;
        docsTableConstraints.weighty = 1.0;
        docsTableConstraints.fill = GridBagConstraints.BOTH;
        docsTableConstraints.insets = new Insets(5, 5, 2, 5);
        
        jPanelDocs.add(jListaDocumentosScrollPane, docsTableConstraints);
        
        GridBagConstraints addButtonConstraints = new GridBagConstraints();
        addButtonConstraints.gridx = 0;
        addButtonConstraints.gridy = 1;
        addButtonConstraints.ipady = 10;
        addButtonConstraints.weightx = 1.0;
        addButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        addButtonConstraints.insets = new Insets(5, 5, 5, 5);
        jButtonAdd.setSize(10,900);
        jPanelDocs.add(jButtonAdd, addButtonConstraints);
        
        this.setBorder(BorderFactory.createTitledBorder(I18n.getResource(CLIENTE_FIRASIS1_TEXT2)));
        this.setLayout(new GridBagLayout());
        
        GridBagConstraints ListaDocumentosScrollPaneConstraints = new GridBagConstraints();
        ListaDocumentosScrollPaneConstraints.gridx = 0;
        ListaDocumentosScrollPaneConstraints.gridy = 0;
        ListaDocumentosScrollPaneConstraints.gridheight = 2;
        ListaDocumentosScrollPaneConstraints.weightx = 1.0;
        ListaDocumentosScrollPaneConstraints.weighty = 1.0;
        ListaDocumentosScrollPaneConstraints.fill = GridBagConstraints.BOTH;
        ListaDocumentosScrollPaneConstraints.insets = new Insets(5, 5, 10, 5);
        this.add(jPanelDocs, ListaDocumentosScrollPaneConstraints);
        // Dropped files are accepted on the panel itself.
        this.setTransferHandler(new DragDropHandler(this));
        
        this.setBounds(10, 90, 637, 300);
        // The panel adds itself to the client window, so creating it is enough to show the step.
        cliente.getContentPane().add(this);
        
        //Cambiamos el texto de la barra de informacion
        cliente.ponTextoBarra(I18n.getResource("cliente.clidefirma.text1"), I18n.getResource("cliente.clidefirma.text2"), 
				  I18n.getResource("cliente.clidefirma.text3"), i18n.getLocalMessage("i18n.dranodor.tooltip.valcert.1"), 
				  i18n.getLocalMessage("i18n.dranodor.tooltip.firma.1"));

    }
    
    private void initProperties() {
    	jTableFicheros.setModel(new FilesToSignModel(listaFicheros));
    	setTableColumnWidths();
    	// With no files loaded, the file selector opens at once, so the user is never left on an
    	// empty first screen without being asked.
    	if ((listaFicheros == null) || ((listaFicheros != null) && (listaFicheros.size() == 0))) agregarFichero();
    }
    
    /**
     * Obtiene una copia de la lista de ficheros a firmar cargadas en este paso.
     * @return lista con las rutas de los ficheros a firmar
     */
    public ArrayList<String> getListaFicheros() {
    	// Returns a new list of paths; changing it does not affect this step.
    	ArrayList<String> retorno = new ArrayList<String>();
    	Iterator<FileToSignDataModel> it = listaFicheros.iterator();
    	FileToSignDataModel fichero = null;
    	while (it.hasNext()) {
    		fichero = it.next();
    		retorno.add(fichero.getUri());
    	}
    	return retorno;
    }
    
    /**
     * Carga la lista de ficheros a firmar creada por el usuario en este paso.
     * @param listaFicheros no debe ser null
     */
    public void setListaFicheros(ArrayList<String> listaFicheros) {
    	// Replaces the current list entirely. A null argument fails on iterator().
    	this.listaFicheros = new ArrayList<FileToSignDataModel>();
    	Iterator<String> it = listaFicheros.iterator();
    	String fichero = null;
    	while (it.hasNext()) {
    		fichero = it.next();
    		this.listaFicheros.add(new FileToSignDataModel(fichero));
    	}
    }
    
    /**
     * Carga en la tabla el fichero seleccionado  por el usuaro
     */
    public void agregarFichero(){
    	File[] ficheros = null;
    	File fichero = null;
    	try {
    		// A null result means nothing is added, but the size checks below still run over the
    		// files already listed.
    		ficheros = cliente.fileDialog.getPathFiles(IFileSelectorPlugin.Target.documento, null, cliente);
    	} catch (NoFileReturnedException e) {
    		logger.debug("No se pudo recuperar el fichero", e);
			// When the selector returns no file, an error is shown and no size check runs.
			JOptionPane.showMessageDialog(FirmarAsistente1.this, i18n.getLocalMessage("i18n.dranodor.client.fa.1"), 
					i18n.getLocalMessage("i18n.dranodor.client.mem.1"), JOptionPane.ERROR_MESSAGE);
			return;
		}
    	if (ficheros != null) {
    		for (int i = 0; i < ficheros.length; i++) {
    			fichero = ficheros[i];
    			String[] pathOrigen = FileDialog.getPath(fichero);
    			// Se comprueba si el archivo a firmar ya está incluido en la tabla de ficheros
    			boolean archivoNoIncluido = true;
    			// A file counts as already listed only when the joined directory and name equal a
    			// stored URI exactly. The same file reached through a differently spelled path is
    			// added again.
    			String archivoIncluido = pathOrigen[0] + pathOrigen[1];
    			int listaFicherosSize = this.listaFicheros.size();
    			for (int j = 0; j < listaFicherosSize; j++) {
    				if (archivoIncluido.equals(this.listaFicheros.get(j).getUri())) {
    					archivoNoIncluido = false;
    				}
    			}
    			if (archivoNoIncluido) {
    				listaFicheros.add(new FileToSignDataModel(pathOrigen[0] + pathOrigen[1]));
			    	// Swing rebuilds the columns when a new model is set, so the widths must be
			    	// applied again after every setModel.
			    	jTableFicheros.setModel(new FilesToSignModel(listaFicheros));
			    	setTableColumnWidths();
    			}
    		}
    	}
    	
	    if (listaFicheros != null) {
	    	int listaFicherosSize = listaFicheros.size();
			FileInputStream fis = null;
			// With one signature per file, each file is checked alone against
			// cliente.sign.maxSize, and the warning names that file. Otherwise the sizes of all
			// listed files are added up and checked once. Either way this is only a warning; the
			// files stay in the list.
			if (cliente.getSignData().isOneSignPerFile()) {
				for (int index = 0; index < listaFicherosSize; index++) {
					fichero = new File(listaFicheros.get(index).getUri());
					if (fichero != null && fichero.exists()) {
						try {
							fis = new FileInputStream(fichero);
							// available() is taken as the file size. The field is overwritten on
							// each pass, so after the loop it holds the last file's size, not a
							// total.
							this.ficherosSize = fis.available();
							fis.close();
							// The limit is read and parsed on every check; a non-numeric setting
							// throws NumberFormatException. A negative size is also rejected.
							if (this.ficherosSize >= Integer.parseInt(DespliegueConfiguracionMng.getInstance().getString("cliente.sign.maxSize")) ||
								this.ficherosSize < 0){
								JOptionPane.showMessageDialog(cliente, i18n.getLocalMessage("i18n.dranodor.client.mem.3", new Object[] { fichero.getName() }), 
										i18n.getLocalMessage("i18n.dranodor.client.mem.1"), JOptionPane.WARNING_MESSAGE);
							}
						} catch (IOException e) {
							logger.debug("No se pudo recuperar el fichero " + fichero.getAbsolutePath(), e);
							// A read error stops the size checks for the remaining files. Files
							// already added stay in the list.
							return;
						}
					}
				}
			} else {
				// The total is rebuilt from the whole list each time, so files added by earlier
				// calls are not counted twice. For example, 3 MB plus 4 MB gives 7 MB, which is
				// compared with the limit.
				this.ficherosSize = 0;
				for (int index = 0; index < listaFicherosSize; index++) {
					fichero = new File(listaFicheros.get(index).getUri());
					if (fichero != null && fichero.exists()) {
						try {
							fis = new FileInputStream(fichero);
							this.ficherosSize += fis.available();
							fis.close();
						} catch (IOException e) {
							logger.debug("No se pudo recuperar el fichero " + fichero.getAbsolutePath(), e);
							return;
						}
					}
				}
				if (this.ficherosSize >= Integer.parseInt(DespliegueConfiguracionMng.getInstance().getString("cliente.sign.maxSize")) ||
					this.ficherosSize < 0){
					JOptionPane.showMessageDialog(cliente, i18n.getLocalMessage("i18n.dranodor.client.mem.2"), 
							i18n.getLocalMessage("i18n.dranodor.client.mem.1"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
    }
    
	/**
	 * Se encarga de encriptar el fichero seleccionado a través
	 * del dialog <code>EncripFileDialog</code>
	 * @param file fichero a encriptar
	 */
    private void protegerFichero(File file){
    	EncripFileDialog efd = new EncripFileDialog(cliente, file);
    	efd.setVisible(true);
    	efd.getEncriptedFile();
    	int index = 0;
    	File storedFile = null;
    	for (; index < listaFicheros.size(); index++) {
			storedFile = new File(listaFicheros.get(index).getUri());
    		if (file.equals(storedFile)) break;
		}
    	listaFicheros.get(index).setEncripted(true);
    	jTableFicheros.setModel(new FilesToSignModel(listaFicheros));
    	((FileToSignDataModel)jTableFicheros.getModel().getValueAt(listaFicheros.size()-1, 0)).setEncripted(true); 
    	setTableColumnWidths();
    }
    
    /**
     * Se encarga de mostrar el fichero <code>file</code> con la aplicación
     * asociada al fichero por el sistema operativo.
     * @param file fichero seleccionado en el panel.
     */
    private void verUrl(File file){
        try {
        	Desktop.open(file);
        } catch (DesktopException exc) {
        	logger.warn(I18n.getResource(CLIENTE_VALFIRMA1_TEXT43));
        	if (logger.isDebugEnabled()) logger.debug(exc.getMessage(), exc);
        	JOptionPane.showMessageDialog(FirmarAsistente1.this, i18n.getLocalMessage("i18n.dranodor.client.fa.2"), I18n.getResource(CLIENTE_VALFIRMA1_TEXT44), JOptionPane.WARNING_MESSAGE);
        }
    }

    /** Elimina el fichero seleccionado*/
    private void borrarFichero(){
    	// Resetting the accumulated size lets the next drop recount the remaining files against
    	// the limit.
    	this.ficherosSize = 0;
    	int index = jTableFicheros.getSelectedRow();
		if (index >= 0) {
			listaFicheros.remove(index);
	    	jTableFicheros.setModel(new FilesToSignModel(listaFicheros));
	    	setTableColumnWidths();
    	}else {
			JOptionPane.showMessageDialog(FirmarAsistente1.this, I18n.getResource(CLIENTE_FIRASIS1_TEXT6), I18n.getResource(CLIENTE_FIRASIS1_TEXT7), JOptionPane.ERROR_MESSAGE);
		}
    }
    
    /** Avanza hasta la siguiente pantalla del Asistente de firma. */
    public void siguientePaso() {    
       	if(!validarCampos()) {
    		logger.trace("Los campos del formulario no pasaron la validación");
    		return;
    	}
		// The list is copied into the client before the next step is built, so FirmarAsistente2
		// reads the current selection.
		cliente.getContentPane().remove((Component)this.cliente.pasoActual);
		cliente.listaFicheros = getListaFicheros();
		this.setVisible(false);
		cliente.ponTextoBarra(null, null, null, null, null);
		cliente.getContentPane().remove(this);
		new FirmarAsistente2(this.cliente);
	}

    /** Vuelve a la pantalla anterior del Asistente de firma. */
    public void anteriorPaso() {
		// Going back does not store the list in the client. The first screen is rebuilt through
		// inicializa.
		cliente.remove(this);
		cliente.ponTextoBarra(null, null, null, null, null);
		cliente.inicializa();
	}

	/** Valida que la informacion seleccionada es correcta.
	 * @return Valor <code>true</code> si se valida correctamente y <code>false</code> en caso contrario. */
	public boolean validarCampos() {
		// areAllImg starts true and turns false at the first file that is not an image or whose
		// MIME type cannot be resolved. After that no further MIME checks are made. A type with a
		// null name leaves the flag unchanged.
		boolean areAllImg = true;
		if (listaFicheros.isEmpty()) {
			JOptionPane.showMessageDialog(cliente, I18n.getResource(CLIENTE_FIRASIS1_TEXT11), I18n.getResource(CLIENTE_FIRASIS1_TEXT12), JOptionPane.ERROR_MESSAGE);	
			return false;
		}
		int listaFicherosSize = listaFicheros.size();
		ArrayList<ImageInfo> imagenes = new ArrayList<ImageInfo>();
		ImageInfo imageInfo = null;
		IImg2PdfPlugin conversor = cliente.getPdfConversor();
		for (int index = 0; index < listaFicherosSize; index++) {
			File fichero = new File(listaFicheros.get(index).getUri());
			// Any missing file stops validation and names its path, so the next step is never
			// reached with a vanished file.
			if(!fichero.exists()){
				//El fichero no existe notificamos al usuario.
				StringBuilder msgError = new StringBuilder("");
				msgError.append(I18n.getResource("cliente.valfirma1.text52"));
				msgError.append(" ");
				msgError.append(fichero.getPath());
				msgError.append(" ");
				msgError.append(I18n.getResource("cliente.valfirma1.text53"));
				JOptionPane.showMessageDialog(cliente, msgError.toString(),  I18n.getResource(CLIENTE_VALFIRMA1_TEXT44), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (areAllImg) {
				List<MimeType> tipoMimeList = MimeTypeResolver.resolve(fichero);
				if (tipoMimeList != null && tipoMimeList.size() > 0) {
					MimeType mime = tipoMimeList.get(0);
					String tipoMime = mime.getName();
					if (tipoMime!=null) {
						if (tipoMime.startsWith("image")){
							try {
								imageInfo = new ImageInfo(fichero);
								imageInfo.setPageSize(conversor.getSize());
								// Width and height are passed only for a custom page size; the
								// other sizes ignore them.
								if (ImageInfo.PAGE_SIZE.CUSTOM.equals(conversor.getSize())) {
									imageInfo.setCustomPageSize(conversor.getWidth(), conversor.getHeight());
								}
								imageInfo.setFullresize(conversor.isTakeAllSelected());
								// Automatic orientation overrides the vertical-page choice.
								if (conversor.autoDetectPosition()) {
									imageInfo.setPageStyle(ImageInfo.PAGE_STYLE.AUTO);
								} else if (conversor.isVerticalPage()) {
									imageInfo.setPageStyle(ImageInfo.PAGE_STYLE.PORTRAIT);
								} else {
									imageInfo.setPageStyle(ImageInfo.PAGE_STYLE.LANDSCAPE);
								}
								imagenes.add(imageInfo);
							} catch (PDFException ex) {
								logger.error("No se pudo convertir la imagen a pdf: " + fichero.getName(), ex);
								areAllImg = false;
							}
						} else {
							areAllImg = false;
						}
					}
				} else {
	    			areAllImg = false;
	    		}
			}
		}
		if(logger.isDebugEnabled()) logger.debug("Todos los tipos MIME introducidos son de imágenes? --> " + areAllImg);
		
		// Images are merged into one PDF only when every file is an image and the deployment
		// allows it. The auto setting skips the confirmation. Cancelling or closing the question
		// still returns true, so the images go on unchanged.
		if (areAllImg && DespliegueConfiguracionMng.getInstance().getBoolean("cliente.firma.Img2Pdf.allowed")) {
			if (DespliegueConfiguracionMng.getInstance().getBoolean("cliente.firma.Img2Pdf.auto")) {
				// Auto generar pdf
			} else {
				int ret = JOptionPane.showConfirmDialog(this, i18n.getLocalMessage("i18n.dranodor.img2pdf.conf.18"), 
						i18n.getLocalMessage("i18n.dranodor.img2pdf.conf.2"), JOptionPane.OK_CANCEL_OPTION);
				if(JOptionPane.OK_OPTION != ret) {
					return true;
				}
			}
			
			File ficheroAFirmarTemp = null;
			BufferedOutputStream fos = null;
			try {
				ficheroAFirmarTemp = File.createTempFile("DocumentoImagenes", ".pdf"); 
		        // The temporary PDF lives until the JVM exits.
		        ficheroAFirmarTemp.deleteOnExit();
				fos = new BufferedOutputStream(new FileOutputStream(ficheroAFirmarTemp));
				PDFTools.createPDFFromImages(imagenes, fos);
				// After a successful merge the list holds only the temporary PDF, and the image
				// files are dropped from it.
				listaFicheros = new ArrayList<FileToSignDataModel>();
				String[] pathOrigen = FileDialog.getPath(ficheroAFirmarTemp);
				listaFicheros.add(new FileToSignDataModel(pathOrigen[0] + pathOrigen[1]));
				fos.flush();
			} catch (FileNotFoundException e) {
				// Conversion errors still return true, so the wizard advances with the files it
				// has.
				logger.error("No se puede escribir el pdf de salida: " + e.getMessage());
				// No convertimos
				return true;
			} catch (IOException e) {
				logger.error("No se pudo convertir la imagen a pdf");
				// No convertimos
				return true;
			} catch  (PDFException e) {
				logger.error("Error al crear el pdf con las imágenes: " + e.getMessage());
				// No convertimos
				return true;
			} finally {
				try {
					// Close errors are ignored so they cannot replace the result of the
					// conversion.
					if (fos != null) fos.close();
				} catch (IOException e) {/* Se ignora el error al cerrar */}
			}
		}
		return true;
	}
	
	/**
	 * Columns 2 and 3 are fixed at 28 pixels and column 4 at 40, so extra width spreads over
	 * columns 0 and 1. Requires a model with at least five columns.
	 */
	private void setTableColumnWidths(){
    	jTableFicheros.setRowHeight(23);
    	jTableFicheros.getColumnModel().getColumn(0).setPreferredWidth(300);
    	jTableFicheros.getColumnModel().getColumn(0).setWidth(300);
    	jTableFicheros.getColumnModel().getColumn(1).setPreferredWidth(50);
    	jTableFicheros.getColumnModel().getColumn(1).setWidth(50);
    	jTableFicheros.getColumnModel().getColumn(2).setPreferredWidth(28);
    	jTableFicheros.getColumnModel().getColumn(2).setMaxWidth(28);
    	jTableFicheros.getColumnModel().getColumn(2).setMinWidth(28);
    	jTableFicheros.getColumnModel().getColumn(2).setWidth(28);
    	jTableFicheros.getColumnModel().getColumn(3).setPreferredWidth(28);
    	jTableFicheros.getColumnModel().getColumn(3).setMaxWidth(28);
    	jTableFicheros.getColumnModel().getColumn(3).setMinWidth(28);
    	jTableFicheros.getColumnModel().getColumn(3).setWidth(28);
    	jTableFicheros.getColumnModel().getColumn(4).setPreferredWidth(40);
    	jTableFicheros.getColumnModel().getColumn(4).setMaxWidth(40);
    	jTableFicheros.getColumnModel().getColumn(4).setMinWidth(40);
    	jTableFicheros.getColumnModel().getColumn(4).setWidth(40);
    	jTableFicheros.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}

    /** Panel de documentos */
    private JPanel jPanelDocs = null;
    private javax.swing.JButton jButtonAdd = null;
    /** Tabla de visualizacion de la lista */
    private JTable jTableFicheros = null;
    /** Panel para empotrar la lista */
    private JScrollPane jListaDocumentosScrollPane = null;
    
    /**
     * Handlder de eventos que implementan la interfaz Drag-Drop
     * 
     */
    private class DragDropHandler extends TransferHandler {
		private Object owner = null;
		
		public DragDropHandler(Object owner) {
			this.owner = owner;
		}
		
		/**
		 * Every drop is accepted here; only Java file lists are used in importData.
		 */
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			return true;
		}
		
		public boolean importData(JComponent comp, Transferable t) {
			boolean res = false;
			DataFlavor[] transferFlavors = t.getTransferDataFlavors();
			File file = null;
			// Se soporta el formato lista de ficheros, el resto no
			for (DataFlavor dataFlavor : transferFlavors) {
				if (dataFlavor.isFlavorJavaFileListType()) {
					try {
						List<?> files = (List<?>)t.getTransferData(dataFlavor);
						if (files.size() > 0) {
							// Only the first file of a dropped list is taken.
							file = (File)files.get(0);
							if (file != null && file.exists()) {					
								String[] pathOrigen = FileDialog.getPath(file);
								// Se comprueba si el archivo a firmar ya está incluido en la tabla de ficheros
				    			boolean archivoNoIncluido = true;
				    			String archivoIncluido = pathOrigen[0] + pathOrigen[1];
				    			int listaFicherosSize = FirmarAsistente1.this.listaFicheros.size();
				    			for (int i = 0; i < listaFicherosSize; i++) {
				    				if (archivoIncluido.equals(FirmarAsistente1.this.listaFicheros.get(i).getUri())) {
				    					archivoNoIncluido = false;
				    				}
				    			}
				    			if (archivoNoIncluido) {
				    				FirmarAsistente1.this.listaFicheros.add(new FileToSignDataModel(pathOrigen[0] + pathOrigen[1]));
							    	jTableFicheros.setModel(new FilesToSignModel(FirmarAsistente1.this.listaFicheros));
							    	setTableColumnWidths();
				    			}
						    	
							    //Solo se valida el tamaño si no hay un tamaño acumulado
						    	if (FirmarAsistente1.this.ficherosSize == 0 && FirmarAsistente1.this.listaFicheros != null) {
						    		FileInputStream fis = null;
								    for (int index = 0; index < FirmarAsistente1.this.listaFicheros.size(); index++) {
										file = new File(FirmarAsistente1.this.listaFicheros.get(index).getUri());
										if (file != null && file.exists()) {
											try {
												fis = new FileInputStream(file);
												FirmarAsistente1.this.ficherosSize += fis.available();
												fis.close();
											} catch (IOException e) {
												logger.debug("No se pudo recuperar el fichero " + file.getAbsolutePath(), e);
												FirmarAsistente1.this.ficherosSize = 0;
												return false;
											}
										}
									}
								    if (FirmarAsistente1.this.ficherosSize >= Integer.parseInt(DespliegueConfiguracionMng.getInstance().getString("cliente.sign.maxSize")) ||
								    		FirmarAsistente1.this.ficherosSize < 0){
								    	JOptionPane.showMessageDialog(FirmarAsistente1.this.cliente, FirmarAsistente1.i18n.getLocalMessage("i18n.dranodor.client.mem.2"), 
								    			FirmarAsistente1.i18n.getLocalMessage("i18n.dranodor.client.mem.1"), JOptionPane.WARNING_MESSAGE);
									} else {
										FirmarAsistente1.this.ficherosSize = 0;
									}
								}
							} else {
								// The error dialog is shown later on the event queue, so it does
								// not open inside the drop callback.
								EventQueue.invokeLater(new Runnable() {
									@Override
									public void run() {
										JOptionPane.showMessageDialog((Component) owner, "No se pudo agregar el fichero", "Error", JOptionPane.ERROR_MESSAGE);
									}
								});
							}
							// A handled file list ends the search even when the file did not
							// exist.
							res = true;
							break;
						}
					} catch (UnsupportedFlavorException ex) {
						// Formato no reconocido
					} catch (IOException ex) {
						// No se puede leer
					}
				}
			}
			// Drops without a usable file list fall back to the default TransferHandler behaviour.
			return res ? res : super.importData(comp, t);
		}
		
		public void exportAsDrag(JComponent comp, InputEvent e, int action) {
			// No se necesita
		}
    	
    }
    
    /**
     * Modelo de datos que representa un fichero a firmar
     */
    public class FileToSignDataModel {
    	/** URI del fichero */
    	private String uri = null;
    	/** Flag utilizado para señalar si el fichero esta encriptado */
    	private boolean isEncripted = false;
    	
    	/**
    	 * A new entry starts unencrypted.
    	 */
    	public FileToSignDataModel(String uri) {
    		this.uri = uri;
    	}
    	
    	/**
    	 * Obtiene el uri del fichero, este uri es una ruta válida de fichero
    	 * @return ruta del fichero
    	 */
	    public String getUri() {
			return uri;
		}
	    
	    /**
	     * Flag utilizado para señalar si el fichero esta
	     * encriptado.
	     * @return valor deseado.
	     */
	    public boolean isEncripted() {
	    	return isEncripted;
	    }
	    
	    /**
	     * Pone el estado deseado en el flag que indica
	     * si el fichero esta encriptado.
	     * @param isEncripted valor deseado.
	     */
	    public void setEncripted(boolean isEncripted) {
			this.isEncripted = isEncripted;
		}
    }
}
