/*
 * A modal Swing dialog that runs a fixed series of checks on the signing client's environment and
 * writes their log output to a text file the user chooses. Choosing a destination through the
 * owner's file dialog enables the launch button. Launching builds the tester array and runs it on
 * a worker thread while the log4j root logger writes only to that file. Each tester's pass or fail
 * result is appended to the result area and the progress bar advances. Afterwards the
 * application's logging configuration is reloaded. Every widget change made from the worker goes
 * through a helper that waits on the Swing event thread.
 */
package es.dranodor.firmaJava.cliente.plugin;

import es.dranodor.analizer.AnalizerException;
import es.dranodor.analizer.ITester;
import es.dranodor.analizer.TestInternetAccess;
import es.dranodor.analizer.TestJDic;
import es.dranodor.analizer.TestKeyStore;
import es.dranodor.analizer.TestOCSP;
import es.dranodor.analizer.TestSign;
import es.dranodor.analizer.TestValidation;
import es.dranodor.analizer.TestWriter;
import es.dranodor.firmaJava.cliente.ClienteDeFirma;
import es.dranodor.javasign.i18n.I18nFactory;
import es.dranodor.javasign.i18n.II18nManager;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class PluginTestDialog extends JDialog implements IGUIPlugin {

	private static final Log logger = LogFactory.getLog(PluginTestDialog.class);
	
	/** Internacionalizador de mensajes. */
	private static II18nManager i18n = I18nFactory.getI18nManager("ClienteXADES");
	
	/** Cadena con el título de la ventana. */
	private static final String TITULO_TEST    = i18n.getLocalMessage("i18n.dranodor.test.1");
	
	/** Atajo de teclado para abrir el PopUp. */
	private static final int    ATAJO_DE_TECLADO = KeyEvent.VK_T;
	
	private static final int WIDTH = 600;
	
	private static final int HEIGHT = 380;
	
	/**
	 * log4j pattern for the analysis file: the priority left-justified to five characters, the
	 * fully qualified caller class, the message and a line separator.
	 */
	private static final String ANALIZER_LAYOUT = "%-5p %C - %m%n";
	
	/**
	 * Classpath resource for the destination button's icon; if the lookup returns null the button
	 * simply has no icon.
	 */
	private static final String PATH_ICO_CARPETA = "/es/dranodor/firmaJava/cliente/graficos/carpeta.png";
	
	//ruta al fichero de texto donde se sacará el resultado del test
	private String outputFile = "output.txt";
	
	//cliente de firma propietario de esta ventana
	private ClienteDeFirma cliente = null;
	
	/**
	 * Rebuilt by every launchTester call, so each analysis starts with fresh tester instances;
	 * read by doTests on the worker thread.
	 */
	ITester[] tests = null;
	
	/**
	 * Constructor del Plugin de test
	 * @param owner Padre de esta ventana.
	 */
	public PluginTestDialog(Frame owner) {
		super(owner);
		// Only a ClienteDeFirma owner gets a built dialog. Any other owner returns early, leaving
		// cliente and every component field null.
		if (owner instanceof ClienteDeFirma) {
			this.cliente=(ClienteDeFirma) owner;
		} else {
			return;
		}
		
		this.initComponents();
		
	}

	/**
	 * Inicializa los componentes de la ventana
	 */
	private void initComponents() {

		/**
		 * Distribución de los elementos mediante un GridBagLayout
		 */
		mainPanel = new JPanel();
		descLabel = new JLabel();
		destFileLabel = new JLabel();
		destFileTxtfield = new JTextField();
		destFileButton = new JButton();
		launchTestButton = new JButton();
		cancelButton = new JButton();
		resultScrollPane = new JScrollPane();
		resultTextArea = new JTextArea(7, 10);
		statusPanelSeparator = new JSeparator();
		statusBar = new JProgressBar();
		// statusBar only acts as a busy indicator, indeterminate during a run; progressBar starts
		// at "0%" with a maximum of 100 to match the percentage doTests computes.
		statusBar.setIndeterminate(false);
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(false);
		progressBar.setStringPainted(true);
		progressBar.setString("0%");
		progressBar.setMaximum(100);

		// Grid rows: 0 description, 1 destination label, field and chooser button, 2 launch and
		// cancel, 3 results, 4 separator, 5 status and progress bars; gridwidth 5 spans columns 0
		// to 4.
		mainPanel.setLayout(new GridBagLayout());

		GridBagConstraints descLabelConstraints = new GridBagConstraints();

		/**
		 * Etiqueta de descripción de la ventana de cliente
		 */
		descLabelConstraints.gridx = 0;
		descLabelConstraints.gridy = 0;
		descLabelConstraints.gridwidth = 5;
		descLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		descLabelConstraints.weightx = 1.0;
		descLabelConstraints.insets = new Insets(5, 10, 5, 10);
		mainPanel.add(descLabel, descLabelConstraints);
		descLabel.setText(i18n.getLocalMessage("i18n.dranodor.test.2"));


		GridBagConstraints destFileLabelConstraints = new GridBagConstraints();

		/**
		 * Etiqueta para el camino del fichero destino
		 */
		destFileLabelConstraints.gridx = 1;
		destFileLabelConstraints.gridy = 1;
		destFileLabelConstraints.ipadx = 10;
		destFileLabelConstraints.insets = new Insets(5, 20, 5, 5);
		mainPanel.add(destFileLabel, destFileLabelConstraints);
		destFileLabel.setText(i18n.getLocalMessage("i18n.dranodor.test.3"));

		/**
		 * Texto con la ruta al fichero destino
		 */
		GridBagConstraints destFileTxtfieldConstraints = new GridBagConstraints();

		destFileTxtfieldConstraints.gridx = 2;
		destFileTxtfieldConstraints.gridy = 1;
		destFileTxtfieldConstraints.gridwidth = 2;
		destFileTxtfieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		destFileTxtfieldConstraints.weightx = 1.0;
		destFileTxtfieldConstraints.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(destFileTxtfield, destFileTxtfieldConstraints);

		/**
		 * Botón de selección del fichero destino
		 */

		GridBagConstraints destFileButtonConstraints = new GridBagConstraints();

		destFileButtonConstraints.gridx = 4;
		destFileButtonConstraints.gridy = 1;
		destFileButtonConstraints.anchor = GridBagConstraints.WEST;
		destFileButtonConstraints.insets = new Insets(10, 2, 10, 45);
		mainPanel.add(destFileButton, destFileButtonConstraints);

		ImageIcon icon = null;

		URL urlIcon = getClass().getResource(PATH_ICO_CARPETA);
		if (urlIcon != null) {
			icon = new ImageIcon(urlIcon);
		}
		if (icon != null) {
			destFileButton.setIcon(icon);
			destFileButton.setIconTextGap(3);
			destFileButton.setHorizontalTextPosition(SwingConstants.LEFT);
			destFileButton.setMargin(new Insets(0, 0, 0, 0));
		}

		// Opens the owner's save dialog, suggesting the current outputFile unless it is null or
		// empty. A NoFileReturnedException is printed and leaves destFile null, which disables the
		// launch button. Launching is therefore possible only right after a file has been
		// returned.
		destFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				
				File destFile=null;
				
				if(outputFile!=null && !"".equals(outputFile)){
					
					try {
						destFile=cliente.fileDialog.getPathFile(IFileSelectorPlugin.Operation.salvar, IFileSelectorPlugin.Target.documento, 
								outputFile, cliente);
						
					} catch (NoFileReturnedException e) {
						e.printStackTrace();
					}
					
				} else {
					
					try {
					
						destFile=cliente.fileDialog.getPathFile(IFileSelectorPlugin.Operation.salvar, IFileSelectorPlugin.Target.documento, 
								null, cliente);
					
					} catch (NoFileReturnedException e) {
						e.printStackTrace();
					}
				
				}
				// On success the field shows the chosen path (which TestJDic later receives),
				// outputFile takes its absolute form for the log appender, and launch is enabled.
				if(destFile!=null && !"".equals(destFile)){
					
					destFileTxtfield.setText(destFile.getPath());
					destFileTxtfield.setToolTipText(destFile.getPath());
					outputFile=destFile.getAbsolutePath();
					launchTestButton.setEnabled(true);
					
				} else {
					
					launchTestButton.setEnabled(false);
					
				}
				
			}
		});


		GridBagConstraints launchTestButtonConstraints = new GridBagConstraints();

		/**
		 * Botón de puesta en marcha del test
		 */

		launchTestButtonConstraints.gridx = 2;
		launchTestButtonConstraints.gridy = 2;
		launchTestButtonConstraints.ipadx = 10;
		launchTestButtonConstraints.insets = new Insets(5, 35, 5, 5);
		mainPanel.add(launchTestButton, launchTestButtonConstraints);
		// Stays disabled until the chooser returns a destination file.
		launchTestButton.setEnabled(false);
		launchTestButton.setText(i18n.getLocalMessage("i18n.dranodor.test.4"));

		launchTestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				launchTester();
			}
		});

		GridBagConstraints cancelButtonConstraints = new GridBagConstraints();

		cancelButtonConstraints.gridx = 3;
		cancelButtonConstraints.gridy = 2;
		cancelButtonConstraints.ipadx = 10;
		cancelButtonConstraints.insets = new Insets(5, 15, 5, 5);
		mainPanel.add(cancelButton, cancelButtonConstraints);
		cancelButton.setText(i18n.getLocalMessage("i18n.dranodor.xsig.asoc.2"));

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only disposes; the plugin keeps this instance, so the menu item can show the
				// dialog again later.
				dispose();
			}
		});

		GridBagConstraints resultAreaConstraints = new GridBagConstraints();

		resultAreaConstraints.gridx = 0;
		resultAreaConstraints.gridy = 3;
		resultAreaConstraints.gridwidth = 5;
		resultAreaConstraints.fill = GridBagConstraints.BOTH;
		resultAreaConstraints.weightx = 1.0;
		resultAreaConstraints.weighty = 1.0;
		resultAreaConstraints.insets = new Insets(5, 35, 5, 35);

		resultScrollPane.setViewportView(resultTextArea);

		mainPanel.add(resultScrollPane, resultAreaConstraints);
		// Read-only and word-wrapped, painted with the panel's background so it serves as a result
		// log rather than an input.
		resultTextArea.setMargin(new java.awt.Insets(8, 40, 5, 5));
		resultTextArea.setEditable(false);
		resultTextArea.setBackground(mainPanel.getBackground());
		resultTextArea.setLineWrap(true);
		resultTextArea.setWrapStyleWord(true);

		GridBagConstraints separatorConstraints = new GridBagConstraints();

		separatorConstraints.gridx = 0;
		separatorConstraints.gridy = 4;
		separatorConstraints.gridwidth = 5;
		separatorConstraints.fill = GridBagConstraints.HORIZONTAL;
		separatorConstraints.weightx = 1.0;
		separatorConstraints.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(statusPanelSeparator, separatorConstraints);

		GridBagConstraints statusGrid = new GridBagConstraints();

		statusGrid.gridx = 0;
		statusGrid.gridy = 5;
		statusGrid.gridwidth = 2;
		statusGrid.insets = new java.awt.Insets(5, 10, 0, 10);
		statusGrid.ipadx = 100;
		mainPanel.add(statusBar, statusGrid);

		GridBagConstraints progressGrid = new GridBagConstraints();
		
		progressGrid.gridx = 4;
		progressGrid.gridy = 5;
		progressGrid.insets = new java.awt.Insets(5, 10, 0, 10);
		progressGrid.ipadx = 130;
		mainPanel.add(progressBar, progressGrid);

		/**
		 * Ventana principal del plugin de test
		 */

		this.setLayout(new GridBagLayout());
		GridBagConstraints mainPanelConstraints = new GridBagConstraints();
		mainPanelConstraints.gridx = 0;
		mainPanelConstraints.gridy = 0;
		mainPanelConstraints.fill = GridBagConstraints.BOTH;
		mainPanelConstraints.weightx = 1.0;
		mainPanelConstraints.weighty = 1.0;
		mainPanelConstraints.insets = new Insets(5, 10, 5, 10);
		this.add(mainPanel, mainPanelConstraints);

		this.setLocationRelativeTo(super.getOwner());
		this.setTitle(TITULO_TEST);
		this.setSize(WIDTH, HEIGHT);
		if (super.getOwner() == null) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			this.setLocation((screenSize.width / 2) - (this.getWidth() / 2), (screenSize.height / 2) - (this.getHeight() / 2));
		}
		this.setResizable(false);

		this.setModal(true);
		// Closing is left to the listener below, which hides and disposes, the same end state as
		// the cancel button.
		this.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		});

		this.doLayout();
	}
	
	/**
	 * Returns a single item titled like the dialog and bound to Alt+T. Each activation re-centres
	 * the dialog on the client frame and shows it; being modal, the call blocks until it is
	 * closed.
	 */
	public ArrayList<JMenuItem> getMenuItems() {
		
		ArrayList<JMenuItem> lista = new ArrayList<JMenuItem>();
		
		// Menu Opciones
		// -------------
		JMenuItem testDialogMenu = new JMenuItem();
		testDialogMenu.setText(TITULO_TEST);
		testDialogMenu.setAccelerator(KeyStroke.getKeyStroke(ATAJO_DE_TECLADO, KeyEvent.ALT_MASK));
		testDialogMenu.setVisible(true);

		testDialogMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setLocationRelativeTo(cliente);
				setVisible(true);
			}
		});
		
		lista.add(testDialogMenu);
		
		return lista;
	}
	
	private void launchTester() {
		
		// The order here is the order of the result lines, failure messages and progress steps.
		// TestJDic receives the destination path exactly as typed or shown in the field.
		this.tests = new ITester[] {
										new TestWriter(),
										new TestKeyStore(cliente),
										new TestSign(cliente),
										new TestValidation(),
										new TestInternetAccess(cliente),
										new TestOCSP(cliente),
										new TestJDic(destFileTxtfield.getText()) 
										};

		// Captured because inside the anonymous Runnable `this` refers to the Runnable, not the
		// dialog.
		final PluginTestDialog window=this;
		
		Thread th = new Thread(new Runnable(){

			@Override
			public void run() {
				// The outer finally runs even when a tester or the logging setup throws, so
				// application logging is always restored and the launch button re-enabled. An
				// AnalizerException from activateAnalysisLogging skips doTests and is only logged.
				try {
					logger.debug("Iniciando ejecución de análisis");
					try {
						activateAnalysisLogging();
						doTests();
					} catch (AnalizerException ex) {
						logger.error(ex.getMessage(), ex);
					}
				} finally {
					recoverAppLogging();
					logger.debug("Finalizada ejecución de análisis");
					enHiloDeEventos(() -> {
						window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						launchTestButton.setEnabled(true);
					});
				}
			}});
		
		// This runs in the button handler on the event thread, so these changes are applied
		// directly; the worker undoes them through enHiloDeEventos when it finishes.
		window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Only one analysis at a time: the button comes back when this one ends.
		launchTestButton.setEnabled(false);
		th.start();
	
	}
	
	private void doTests(){
		
		// Every widget change below is handed to the event thread and waited for, so result lines
		// appear in step with the tests.
		enHiloDeEventos(() -> resultTextArea.setText(""));
		
		logger.info("-------");
		logger.info("Iniciando análisis");
		logger.info("-------");

		
		enHiloDeEventos(() -> statusBar.setIndeterminate(true));
		
		boolean result=true;
		boolean resultAll=true;
		int porcentaje=0;
		// Percentage trace for the seven testers built in launchTester: the integer step is 100/7
		// = 14, giving 14, 28, 42, 56, 70, 84, 98. Since 98 > 95, the last step is shown as 100.
		for(int i=0;i<tests.length;i++){
			
			final String testName = tests[i].getTestName();
			enHiloDeEventos(() -> resultTextArea.append(i18n.getLocalMessage("i18n.dranodor.test.14",new Object[]{testName})));
			
			// Any Throwable from a tester, Errors included, counts as a failure, so the remaining
			// tests still run.
			try{result=tests[i].test();} catch (Throwable e){e.printStackTrace();result=false;}
			
			final boolean passed = result;
			enHiloDeEventos(() -> resultTextArea.append( (passed ? " Passed" : " Failed") + "\n" ));
			if (!result){
				// Because the helper waits, the next test does not start until this failure
				// message is dismissed.
				enHiloDeEventos(() -> JOptionPane.showMessageDialog(cliente, i18n.getLocalMessage("i18n.dranodor.test.13",new Object[]{testName,0})));
			}
			
			//asignar progreso a la barra de progreso
			porcentaje+=(100/tests.length);
			if(porcentaje>95)
				porcentaje=100;
			final int progress = porcentaje;
			enHiloDeEventos(() -> {
				progressBar.setValue(progress);
				progressBar.setString(String.valueOf(progress) + "%");
			});
			
			// Turns false once any tester fails; the overall success message is shown only when
			// every tester passed.
			resultAll=resultAll && result;
		}
		
		enHiloDeEventos(() -> statusBar.setIndeterminate(false));

		if(resultAll)
			enHiloDeEventos(() -> JOptionPane.showMessageDialog(cliente, i18n.getLocalMessage("i18n.dranodor.test.12")));
		
		//resetear la progressBar
		enHiloDeEventos(() -> {
			progressBar.setValue(0);
			progressBar.setString("0%");
		});
		
	}
	
	/**
	 * Runs a change of the window on the Swing event thread and waits for it, so a modal message
	 * still pauses the analysis until it is dismissed.
	 */
	private static void enHiloDeEventos(Runnable cambio) {
		try {
			SwingUtilities.invokeAndWait(cambio);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Activa las trazas propias del análisis de configuración
	 * @throws AnalizerException
	 */
	private void activateAnalysisLogging() throws AnalizerException {
		// Resetting removes every appender from every logger, so during the analysis only the file
		// appender added below receives output.
		LogManager.resetConfiguration();
		Logger root = LogManager.getRootLogger();
		if ( root != null ) {
			try {
				// Level.ALL lets every message through. The false append flag makes the file at
				// outputFile be overwritten rather than extended.
				root.setLevel(Level.ALL);
				Layout layout = new PatternLayout(ANALIZER_LAYOUT);
				Appender appender = new FileAppender(layout, outputFile, false); 
				root.addAppender(appender);
			} catch (IOException ex) {
				// A file that cannot be opened becomes an AnalizerException, which launchTester
				// logs before skipping doTests.
				throw new AnalizerException(ex);
			}
		} else {
			throw new AnalizerException();
		}
	}
	
	/**
	 * Recupera la configuración inicial de trazas de la aplicación
	 */
	private void recoverAppLogging() {
		// Reloads the classpath /log4j.properties. It is called from launchTester's finally block,
		// so it runs whether or not the analysis succeeded.
		LogManager.resetConfiguration();
        PropertyConfigurator.configure(getClass().getResource("/log4j.properties"));
	}

	/**
	 * Component fields are assigned in initComponents and stay null when the owner is not a
	 * ClienteDeFirma.
	 */
	private JPanel mainPanel = null;
	
	private JLabel descLabel = null;
	
	private JLabel destFileLabel = null;
	
	private JTextField destFileTxtfield = null;
	
	private JButton destFileButton = null;
	
	private JButton launchTestButton = null;
	
	private JButton cancelButton = null;
	
	private JScrollPane resultScrollPane = null;
	
	private JTextArea resultTextArea = null;
	
	private JSeparator statusPanelSeparator = null;
	
	private JProgressBar progressBar = null;
	
	private JProgressBar statusBar = null;

}
