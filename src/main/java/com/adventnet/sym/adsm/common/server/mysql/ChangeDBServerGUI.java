/*
 * Runs a Swing window that points the server at a MySQL, MSSQL or PostgreSQL database, tests the
 * connection and saves the new settings. The constructor opens a log file, loads the resource
 * bundle and builds every component at fixed bounds. It then asks ChangeDBServer for the active
 * database type and calls callMYSQLUI, callMSSQLUI or callPGSQLUI to show the matching fields and
 * prefill stored details. Test and Save read the same fields and run the same validation chain,
 * then ask ChangeDBServer whether the server answers. Save then checks the version, creates the
 * database, migrates tables through DBMigrationUtil when main got a "true" argument, writes the
 * config file and ends the JVM. For MSSQL, leaving the host or port field queries the host over
 * UDP for named instances and fills in the port.
 */
package com.adventnet.sym.adsm.common.server.mysql;

import com.adventnet.db.migration.util.DBMigrationUtil;
import com.adventnet.sym.adsm.common.server.i18n.SystemResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.SystemResourceBundleHandler;
import com.calvodex.ads.fw.ha.HAHandler;
import com.calvodex.ads.startup.util.StartupUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;

/**
 * Every component is a field that initComponents creates; the three callXXXUI methods show, hide
 * and reposition them for each database type, and the two operation methods read them back when a
 * button is pressed.
 */
public class ChangeDBServerGUI extends javax.swing.JFrame {

	/**
	 * Writes to changedbserver.log in the working directory with auto-flush. The finally block of
	 * the save path closes it unless the JVM exits first, and it stays closed for the rest of the
	 * session after that.
	 */
	private PrintWriter log = null;
	/**
	 * Title for most dialogs. During a save it is replaced by whatever ChangeDBServer.createDB
	 * returns, so dialogs shown after that use that text.
	 */
	private String alertTitle = "ADSelfService Plus - Change DataBase";
	/**
	 * Supplies every label and message. It must be loaded before initComponents, which reads it
	 * for each component.
	 */
	SystemResourceBundle rb = null;
	/**
	 * Static, so main can set it. Only the save path reads it: MSSQL and PostgreSQL then migrate
	 * tables, and MySQL shows a not-supported message and exits.
	 */
	private static boolean migrateData = false;
	/**
	 * Maps an exception message, compared after trimming, to a resource key, so
	 * displayLocalizedErrorMessage can show a localized text in place of the raw message.
	 */
	private static HashMap<String, String> localizedErrors = new HashMap<String, String>();
	
	static{
		// A match needs the whole message text, apart from surrounding whitespace; a message with
		// extra words falls through to the general key.
		localizedErrors.put("Already Server seems to be running","adssp.system.dbconfig.error1");
		localizedErrors.put("It seems that, the product server started after previous migration. Hence migration resume stopped. Please retry with new destination database.","adssp.system.dbconfig.error2");
	}
   
    /** Creates new form ChangeDBServerGUI */
    
    public ChangeDBServerGUI() throws Exception {
    	// The order matters: the log writer first, then the bundle, then the components, because
    	// initComponents reads rb. Any failure reaches main unchanged.
    	try {
    		log = new PrintWriter(new FileOutputStream("changedbserver.log"), true);    
            rb = new SystemResourceBundleHandler().getBundle();
            initComponents();
    	}
    	catch (Exception e) {
    	    throw e;
    	}
    }

    /**
     * Builds and places each component, then wires listeners. After that it picks the layout for
     * the active database. The row offsets used here match the fixed bounds set later in
     * callMSSQLUI.
     */
    private void initComponents() {

    	serverTypeLabel = new javax.swing.JLabel();
    	serverType = new javax.swing.JComboBox();
    	sqlinstance = new javax.swing.JComboBox();
    	sqlinstancelabel = new javax.swing.JLabel();
        addressLabel = new javax.swing.JLabel();
        serverAddress = new javax.swing.JTextField();
        port = new javax.swing.JTextField();
        authtypelabel = new javax.swing.JLabel();
        dblabel = new javax.swing.JLabel();
        domainlabel = new javax.swing.JLabel();
        portlabel = new javax.swing.JLabel();
        winauthtype = new javax.swing.JRadioButton();
        sqlauthtype = new javax.swing.JRadioButton();
        database = new javax.swing.JTextField();
        domainName = new javax.swing.JTextField();
        userLabel = new javax.swing.JLabel();
        userName = new javax.swing.JTextField();
        pwdlabel = new javax.swing.JLabel();
        password = new javax.swing.JPasswordField();
        cancelButton = new javax.swing.JButton();
        testButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        sslCheckBox = new javax.swing.JCheckBox();
        sslConnectionLabel = new javax.swing.JLabel();

        // Closing the window ends the whole JVM, just like the Cancel button.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("adssp.system.dbconfig.db_setup_wizard")));

        serverTypeLabel.setText(rb.getString("adssp.system.dbconfig.lbl_server_type"));
        this.add(serverTypeLabel);
        serverTypeLabel.setBounds(40, 70, 100, 20);
		
		// These display strings are compared literally in every listener and operation method, so
		// renaming one means changing each equals check.
		String[] serverTypeArr = new String[] { "Mysql Server", "MSSQL Server", "Pgsql Server" };
		serverType.setModel(new javax.swing.DefaultComboBoxModel(serverTypeArr));
		this.add(serverType);
		serverType.setBounds(180, 70, 180, 24);
		// When the type changes, all connection fields are cleared first and then the layout is
		// switched. MSSQL is shown only when checkBCPFiles returns "BCP OK". Any other result
		// shows a warning and falls back to the MySQL layout.
		serverType.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				String stype = serverType.getSelectedItem().toString();

				try {
					// Clear the Fields
					serverAddress.setText("");
					port.setText("");
					database.setText("");
					userName.setText("");
					password.setText("");

					if ("MSSQL Server".equals(stype)) {
						//checkBCPExecution
						String alertMsg = ChangeDBServer.checkBCPFiles();
						// Records the BCP check result, whatever it is, before any decision on the
						// layout.
						log.println("alertMsg : after checkBCPFiles..: "+alertMsg);
						if (!("BCP OK").equals(alertMsg)) {
							// That key has its own localized warning. Any other non-OK result gets
							// the generic native-client message.
							if (alertMsg.equals("adssp.system.dbconfig.copy_paste_bcp_files")) {
								javax.swing.JOptionPane.showMessageDialog(null, rb.getString(alertMsg), alertTitle, javax.swing.JOptionPane.WARNING_MESSAGE);
							} else {
								javax.swing.JOptionPane.showMessageDialog(null, rb.getString("adssp.system.dbconfig.msg_sqlserver_2005_download_sqlnative_client"), alertTitle, javax.swing.JOptionPane.WARNING_MESSAGE);
							}
							// When the result mentions the native client, the bundled MSSQL help
							// page under SERVER_HOME is opened through Windows rundll32 with
							// url.dll's FileProtocolHandler.
							if (alertMsg.indexOf("SQL Native Client") != -1) {
								String serverHome = System.getProperty("SERVER_HOME");
								String serverHelpFilePath = serverHome + java.io.File.separator + "help" + java.io.File.separator + "mssql" + java.io.File.separator + "config-mssql-database.html";
								String getAbsPath = new java.io.File(serverHelpFilePath).getAbsolutePath();
								ProcessBuilder pb = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", getAbsPath);
								pb.start();
							}
							callMYSQLUI();
						} else {
							callMSSQLUI();
						}
					// mysql case	
					} else if ("Mysql Server".equals(stype)) {
						callMYSQLUI();
					// postgres case	
					} else if ("Pgsql Server".equals(stype)) {
						callPGSQLUI();
					}

				}
				catch (Exception e) {
					// Failures are only printed. By then the fields have already been cleared.
					e.printStackTrace();
				}
			}
		});
		
		// If getActiveDB throws, stype keeps the raw "mssql". That matches none of the display
		// names compared below, so inc stays 0 and no callXXXUI runs at the end of this method.
		String stype = "mssql";
		try {
			// Turns the stored name into the combo's display name and sets the visibility of the
			// MSSQL-only controls. An unknown name passes through unchanged.
			stype = ChangeDBServer.getActiveDB();
			if ("mysql".equals(stype)) {
				stype = "Mysql Server";
				sqlinstance.setVisible(false);
				sqlinstancelabel.setVisible(false);
				sslCheckBox.setVisible(false);
				sslConnectionLabel.setVisible(false);
			} else if ("mssql".equals(stype)) {
				stype = "MSSQL Server";
				sqlinstance.setVisible(true);
				sqlinstancelabel.setVisible(true);
				sslCheckBox.setVisible(true);
				sslConnectionLabel.setVisible(true);
			} else if ("postgres".equals(stype)) {
				stype = "Pgsql Server";
				sqlinstance.setVisible(false);
				sqlinstancelabel.setVisible(false);
				sslCheckBox.setVisible(false);
				sslConnectionLabel.setVisible(false);
			}
			serverType.setSelectedItem(stype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        addressLabel.setText(rb.getString("adssp.system.dbconfig.lbl_host_name"));
        this.add(addressLabel);
        addressLabel.setBounds(40, 120, 110, 15);
        // A starting value only; the callXXXUI call at the end of this method replaces it with the
        // stored host.
        serverAddress.setText("localhost");
        this.add(serverAddress);
        serverAddress.setBounds(180, 120, 180, 19);
        // For MSSQL, leaving the host field re-queries instances from the typed host.
        // getNamedInstance can block for up to six seconds on the event thread. Each entry reads
        // "server;instance;port" when the reply lists them in that order, so values[2] is the
        // port: "HOST1;SQLEXPRESS;1433" sets the port to 1433.
        serverAddress.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				String stype = serverType.getSelectedItem().toString();
				if ("MSSQL Server".equals(stype)) {
					sqlinstance.setModel(new javax.swing.DefaultComboBoxModel(getNamedInstance(serverAddress.getText())));
					if (sqlinstance.getSelectedItem() != null) {
						String instance_details = sqlinstance.getSelectedItem().toString();
						String[] values = instance_details.split(";");
						serverAddress.setText(serverAddress.getText());
						port.setText(values[2]);
					}
				}
			}
		});

        this.add(portlabel);
        portlabel.setText(rb.getString("adssp.system.dbconfig.lbl_port_number"));
        portlabel.setBounds(40, 150, 110, 15);
        this.add(port);
        port.setBounds(180, 150, 180, 19);
        // Shown until a callXXXUI call fills in the stored port.
        port.setText("33308");
        // The same instance lookup runs when the port field loses focus. Whenever an instance is
        // found, a port typed by hand is replaced by the first instance's port.
        port.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				String stype = serverType.getSelectedItem().toString();
				if ("MSSQL Server".equals(stype)) {
					sqlinstance.setModel(new javax.swing.DefaultComboBoxModel(getNamedInstance(serverAddress.getText())));
					if (sqlinstance.getSelectedItem() != null) {
						String instance_details = sqlinstance.getSelectedItem().toString();
						String[] values = instance_details.split(";");
						serverAddress.setText(serverAddress.getText());
						port.setText(values[2]);
					}
				}
			}
		});

        this.add(sqlinstancelabel);
        sqlinstancelabel.setText(rb.getString("adssp.system.dbconfig.lbl_available_mssql_server_instances"));
        sqlinstancelabel.setBounds(40, 180, 420, 24);
        
        this.add(sqlinstance);
        sqlinstance.setBounds(40, 210, 320, 24);
        // Picking an instance copies its server part into the host field and its third part into
        // the port. An entry with fewer than three parts has no port to copy.
        sqlinstance.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				String instance_details = sqlinstance.getSelectedItem().toString();
				String[] values = instance_details.split(";");
				serverAddress.setText(values[0]);
				port.setText(values[2]);
			}
		});
		
		// The SSL row is shown only in the MSSQL layout. The other layouts also untick the box,
		// because the operation methods read it for every type.
		this.add(sslCheckBox);
		sslCheckBox.setBounds(36, 245, 17, 15);
		sslConnectionLabel.setText(rb.getString("adssp.system.dbconfig.lbl_ssl_connection"));
		this.add(sslConnectionLabel);
		sslConnectionLabel.setBounds(60, 240, 420, 24);

		// With MSSQL, the instance list and SSL row take space above the database rows, so the
		// database, authentication and domain rows move down 90 pixels: the database row goes from
		// 180 to 270.
		int inc = 0;
		if ("MSSQL Server".equals(stype)) {
			inc = 90;
		}
		
        dblabel.setText(rb.getString("adssp.system.dbconfig.lbl_database_name"));
        this.add(dblabel);
        dblabel.setBounds(40, 180+inc, 110, 15);
        database.setEditable(true);
        database.setText("");
        this.add(database);
        database.setBounds(180, 180+inc, 180, 19);
        
        authtypelabel.setText(rb.getString("adssp.system.dbconfig.lbl_connect_using"));
        this.add(authtypelabel);
        authtypelabel.setBounds(40, 210+inc, 110, 15);
        winauthtype.setText(rb.getString("adssp.system.dbconfig.lbl_winnt_authentication"));
        this.add(winauthtype);
        winauthtype.setBounds(30, 240+inc, 180, 25);
        
        sqlauthtype.setText(rb.getString("adssp.system.dbconfig.lbl_mssql_authentication"));
        this.add(sqlauthtype);
        sqlauthtype.setBounds(200, 240+inc, 200, 25);

        domainlabel.setText(rb.getString("adssp.system.dbconfig.lbl_domain_name"));
        domainlabel.setBounds(40, 270+inc, 110, 15);
        this.add(domainlabel);
        domainName.setText("");
        domainName.setBounds(180, 270+inc, 180, 19);
        this.add(domainName);
        
        // The user, password and button rows move down 180 with MSSQL: the user row goes from 210
        // to 390, the same value callMSSQLUI sets.
        if ("MSSQL Server".equals(stype)) {
			inc = 180;
		}
        
        // The two radio buttons are not in a ButtonGroup. These listeners keep them mutually
        // exclusive and show the domain field only for Windows authentication.
        winauthtype.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				winauthtype.setSelected(true);
				sqlauthtype.setSelected(false);
				domainlabel.setVisible(true);
				domainName.setVisible(true);
			}
		});
        
        sqlauthtype.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sqlauthtype.setSelected(true);
				winauthtype.setSelected(false);
				domainlabel.setVisible(false);
				domainName.setVisible(false);
			}
		});
        
        userLabel.setText(rb.getString("adssp.system.dbconfig.lbl_user_name"));
        this.add(userLabel);
        userLabel.setBounds(40, 210+inc, 110, 15);
        this.add(userName);
        userName.setText("");
        userName.setBounds(180, 210+inc, 180, 19);
        pwdlabel.setText(rb.getString("adssp.system.dbconfig.lbl_password"));
        this.add(pwdlabel);
        pwdlabel.setBounds(40, 240+inc, 110, 15);
        this.add(password);
        password.setText("");
        password.setBounds(180, 240+inc, 180, 19);
        
        cancelButton.setText(rb.getString("adssp.system.dbconfig.btn_cancel"));
        this.add(cancelButton);
        cancelButton.setBounds(190, 270+inc, 80, 25);
        // Ends the JVM without saving anything.
        cancelButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                System.exit(0);
            }
        });
        
        testButton.setText(rb.getString("adssp.system.dbconfig.btn_test_connection"));
        this.add(testButton);
        testButton.setBounds(280, 270+inc, 80, 25);
        // These buttons use mouse listeners rather than ActionListeners, so only a mouse click
        // starts them; keyboard activation does not.
        testButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                doCheckDBOperation();
            }
        });
        
        saveButton.setText(rb.getString("adssp.system.dbconfig.btn_save"));
        this.add(saveButton);
        saveButton.setBounds(100, 270+inc, 80, 25);
        saveButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                doSaveDBOperation();
            }
        });
        
        jPanel1.setBounds(0, 0, 360, 300);
        this.add(jPanel1);
        setTitle(rb.getString("adssp.system.dbconfig.window_title"));
        
        // Set Product Icon
      	String meImg = System.getProperty("SERVER_HOME") + File.separator + "images" + File.separator + "adsspFavicon.jpg";
      	java.awt.Image im = java.awt.Toolkit.getDefaultToolkit().getImage(meImg);
      	this.setIconImage(im);
      	
      	// Applies the layout for the type found above. Later switches go through the serverType
      	// listener.
      	try {
			if (stype.equals("MSSQL Server")) {
				callMSSQLUI();
			} else if (stype.equals("Mysql Server")) {
				callMYSQLUI();
			} else if (stype.equals("Pgsql Server")) {
				callPGSQLUI();
			}
      	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Reads the fields and validates them as doCheckDBOperation does, plus a same-configuration
	 * check. It then confirms the server answers, checks the version, creates the database,
	 * optionally migrates tables, and writes the config. Each successful branch ends the JVM;
	 * failures show a dialog and leave the window open.
	 */
	private void doSaveDBOperation() {
		boolean validation = true;
		String stype = serverType.getSelectedItem().toString();
		String sname = serverAddress.getText();
		String sport = port.getText();
        String db = database.getText();
        String domain = domainName.getText();
        String uname = userName.getText();
        String pwd = password.getText();
        Boolean sslConnection = sslCheckBox.isSelected();
        
        // Turns the display name into the name ChangeDBServer expects; any unmatched display value
        // counts as "mysql".
        String serverType = "MSSQL Server".equals(stype) ? "mssql" : "Pgsql Server".equals(stype) ? "postgres" : "mysql";
        // True only for MSSQL with the Windows-authentication radio selected. For other types the
        // domain is not required.
        boolean isWinAuthType = isWindowsAuthentication(stype);

        String err = null;
        // The first failing check sets the message: host, then empty port, database, domain
        // (Windows auth only), user name, and last a numeric port. An empty password passes. For
        // example, a port of "abc" passes the empty check and then fails parseInt.
        if(sname.trim().equals("")) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_server_address");
            validation = false;
        }
        else if(sport.trim().equals("")) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_valid_server_port");
            validation = false;
        }
        else if(db.trim().equals("")) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_database");
            validation = false;
        }
		else if(domain.trim().equals("") && isWinAuthType) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_valid_domain_name");
            validation = false;
        }
        else if(uname.trim().equals("")) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_valid_user_name");
            validation = false;
        }
        else {
            try { Integer.parseInt(sport);}
            catch(Exception e){ 
            	err = rb.getString("adssp.system.dbconfig.msg_please_enter_valid_server_port");
                validation = false;
            }
        }
        // Host names are checked only after the basic checks pass, so an earlier message is not
        // overwritten.
        if(validation){
			if(!StringUtil.isValidHostName(sname)){
				err = rb.getString("adssp.system.dbconfig.invalid_host_name");
				validation = false;
			}
		}
		// A name like "my-db" fails, because only letters, digits and underscores are allowed.
		if(validation && !db.trim().equals("")){
			if(!isValidDBName(db)){
				err = rb.getString("adssp.system.dbconfig.invalid_db_name");
				validation = false;
			}
		}
		// Used below only to write the config file.
		ChangeDBServer cdb = new ChangeDBServer();
		// Runs whatever the earlier checks found. When it matches, its message replaces any
		// earlier one.
		if(ChangeDBServer.isSameDBConfiguration(serverType,sname,sport,db,uname,pwd,isWinAuthType,domain,sslConnection)){
			err = rb.getString("adssp.system.dbconfig.same_db_config");
                        validation = false;
		}
		if (!validation) {
            javax.swing.JOptionPane.showMessageDialog(null, err, alertTitle, javax.swing.JOptionPane.ERROR_MESSAGE);
        }
        else {
            try {
				// Returns "yes" when the server answers. Any other string is shown to the user as
				// it is in the else branch below.
				String running = ChangeDBServer.isDBServerRunning(serverType, sname,
						sport, isWinAuthType, domain, uname, pwd, sslConnection);
				if ("yes".equals(running)) {
					// Collects the destination settings under the keys that getUpdatedDBParams
					// turns into migration parameters.
					Hashtable destDBProps = new Hashtable();
					destDBProps.put("HOST", sname);
					destDBProps.put("PORT", sport);
					destDBProps.put("DB_NAME", db);
					destDBProps.put("IS_WIN_AUTH", isWinAuthType);
					destDBProps.put("USERNAME", uname);
					destDBProps.put("DOMAIN_NAME", domain);
					if(pwd == null){
						pwd = "";
					}
					destDBProps.put("PASSWORD", pwd);
					destDBProps.put("SSL_CONNECTION", sslConnection);
					// The version is checked before anything is created. On failure the method
					// returns, and the finally block still closes the log.
					if(!ChangeDBServer.validateVersion(serverType, sname, sport, db, domain, uname, pwd, isWinAuthType, sslConnection)){
						JOptionPane.showMessageDialog(null, MessageFormat.format(rb.getString("adssp.system.dbconfig.version_error"),stype), rb.getString("adssp.system.dbconfig.msg_alert"), 0);
						return;
					}
					if ("MSSQL Server".equals(stype)) {
						destDBProps.put("DESTINATION_DB", "mssql");
						ChangeDBServer.getLicenseType();
						// Creates the database. The returned text becomes alertTitle for every
						// later dialog in this branch.
						alertTitle = ChangeDBServer.createDB("mssql", sname, sport, db, isWinAuthType, domain, uname, pwd,sslConnection);
						// Tables are migrated before the config file is written. An invalid name
						// pattern shows the invalid-name warning and exits. Any other failure goes
						// through displayLocalizedErrorMessage, which also exits, so the config is
						// not written.
						if(migrateData) {
							Properties destDBParams = ChangeDBServer.getUpdatedDBParams(destDBProps);
	            			try {
	   	 						DBMigrationUtil.migrateTables("mssql", destDBParams);
							} catch (PatternSyntaxException pse) {
							    pse.printStackTrace();
								javax.swing.JOptionPane.showMessageDialog(null, rb.getString("adssp.system.dbconfig.invalid_db_name"), alertTitle, JOptionPane.WARNING_MESSAGE);
								System.exit(0);
							} catch (Exception e) {
								displayLocalizedErrorMessage(e, "adssp.system.dbconfig.error_general", true);
							}
	            		}
						// Written only after creation and any migration succeed. Then the success
						// dialog shows and the JVM ends.
						cdb.updateDBConfigFile("mssql", sname, sport, db, isWinAuthType, domain, uname, pwd,null,sslConnection);
						javax.swing.JOptionPane.showMessageDialog(null, rb.getString("adssp.system.dbconfig.msg_mssql_server_config_success"), rb.getString("adssp.system.dbconfig.msg_alert"), JOptionPane.PLAIN_MESSAGE);
						System.exit(0);
					}
					else if ("Mysql Server".equals(stype)) {
            		   // MySQL is always created with SQL authentication and no domain. With
            		   // migration on, the database is still created first, but the JVM exits
            		   // before the config is written.
            		   alertTitle = ChangeDBServer.createDB("mysql", sname, sport, db, false, "", uname, pwd,sslConnection);
					   if(migrateData) {
	   	 					javax.swing.JOptionPane.showMessageDialog(null, rb.getString("adssp.system.dbconfig.db_mig_mysql_not_support"), rb.getString("adssp.system.dbconfig.msg_alert"), JOptionPane.PLAIN_MESSAGE);
	   	 					System.exit(0);
						}	
                      	cdb.updateDBConfigFile("mysql", sname, sport, db, false, "", uname, pwd,null,sslConnection);
                      	javax.swing.JOptionPane.showMessageDialog(null, rb.getString("adssp.system.dbconfig.msg_mysql_server_config_success"), rb.getString("adssp.system.dbconfig.msg_alert"), JOptionPane.PLAIN_MESSAGE);
                      	System.exit(0);
                    }
					else if ("Pgsql Server".equals(stype)) {
						// PostgreSQL names are lowercased, and destDBProps is updated, so
						// creation, migration and the config all use the same name: "MyDb" becomes
						// "mydb".
						db = db.toLowerCase();
						destDBProps.put("DB_NAME", db);
                	   	alertTitle = ChangeDBServer.createDB("postgres", sname, sport, db, false,"", uname, pwd, sslConnection);
	                	if(migrateData) {
	   	 					destDBProps.put("DESTINATION_DB", "postgres");
	   	 				    Properties destDBParams = ChangeDBServer.getUpdatedDBParams(destDBProps);
            				try {
	   	 						DBMigrationUtil.migrateTables("postgres", destDBParams);
							} catch (PatternSyntaxException pse) {
							    pse.printStackTrace();
								javax.swing.JOptionPane.showMessageDialog(null, rb.getString("adssp.system.dbconfig.invalid_db_name"), alertTitle, JOptionPane.WARNING_MESSAGE);
								System.exit(0);
							} catch (Exception e) {
								e.printStackTrace();
								displayLocalizedErrorMessage(e, "adssp.system.dbconfig.error_general", true);	
							}
	            		}
		                cdb.updateDBConfigFile("postgres", sname, sport, db, false, "", uname, pwd,null,sslConnection);
		                javax.swing.JOptionPane.showMessageDialog(null, rb.getString("adssp.system.dbconfig.msg_pgsql_server_config_success"), rb.getString("adssp.system.dbconfig.msg_alert"), JOptionPane.PLAIN_MESSAGE);
	                	System.exit(0);
                	}
				} else {
					// The server did not answer, so the message from isDBServerRunning is shown
					// and the window stays open.
					javax.swing.JOptionPane.showMessageDialog(
									null, running, rb
											.getString("adssp.system.dbconfig.msg_alert"),
									JOptionPane.PLAIN_MESSAGE);
				}
            } catch (Exception ex) {
            	// No general key is passed. Only messages listed in localizedErrors get a dialog,
            	// and those also exit; others are only printed and logged.
            	displayLocalizedErrorMessage(ex, null, true);
                ex.printStackTrace();
                log.println(ex.getMessage());
            } catch (Throwable t) {
				// Errors that are not Exceptions are only printed and logged, with no dialog.
				t.printStackTrace();
				log.println(t.getMessage());				
			} finally {
				if (log != null) {
					// Runs after every attempt that passed validation unless the JVM already
					// exited, so a later save or test in the same session logs nothing.
					log.close();
				}
			}
        }
    }
	
	//This method will display the localized message for specific error code
	private void displayLocalizedErrorMessage(Exception e, String generalMessage, boolean exitAfterDisplay){
		// The cause's message is used when there is one. For example, a wrapper whose cause says
		// "Already Server seems to be running " matches the first entry after trimming. With no
		// match and no general key, nothing is shown and the method returns without exiting.
		String message = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
		
		if(message != null && localizedErrors.containsKey(message.trim())){
			javax.swing.JOptionPane.showMessageDialog(null, rb.getString(localizedErrors.get(message.trim())), rb.getString("adssp.system.dbconfig.msg_alert"), javax.swing.JOptionPane.WARNING_MESSAGE);
			if(exitAfterDisplay){
				System.exit(0);
			}
		}else if(generalMessage != null){
			javax.swing.JOptionPane.showMessageDialog(null, rb.getString(generalMessage), rb.getString("adssp.system.dbconfig.msg_alert"), javax.swing.JOptionPane.WARNING_MESSAGE);
			if(exitAfterDisplay){
				System.exit(0);
			}
		}
	}

    /**
     * Runs the save path's validation, without the same-configuration check, then only tests
     * reachability and version. It never changes configuration or exits.
     */
    private void doCheckDBOperation() {
        String stype = serverType.getSelectedItem().toString();
        String sname = serverAddress.getText();
        String sport = port.getText();
        String db = database.getText();
        String domain = domainName.getText();
        String uname = userName.getText();
        String pwd = password.getText();
        Boolean sslConnection = sslCheckBox.isSelected();
        
        String serverType = "MSSQL Server".equals(stype) ? "mssql" : "Pgsql Server".equals(stype) ? "postgres" : "mysql";
        boolean isWinAuthType = isWindowsAuthentication(stype);
        
        boolean validation = true;
        String err = null;
        if(sname.trim().equals("")) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_server_address");
            validation = false;
        }
        else if(sport.trim().equals("")) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_valid_server_port");
            validation = false;
        }
        else if(db.trim().equals("")) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_database");
            validation = false;
        }
        else if(domain.trim().equals("") && isWinAuthType) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_valid_domain_name");
            validation = false;
        }
        else if(uname.trim().equals("")) {
            err = rb.getString("adssp.system.dbconfig.msg_please_enter_valid_user_name");
            validation = false;
        }
        else {
            try { Integer.parseInt(sport);}
            catch(Exception e){ 
            	err = rb.getString("adssp.system.dbconfig.msg_please_enter_valid_server_port");
                validation = false;
            }
        }
		if(validation){
			if(!StringUtil.isValidHostName(sname)){
				err = rb.getString("adssp.system.dbconfig.invalid_host_name");
				validation = false;
			}
		}
		if(validation && !db.trim().equals("")){
			if(!isValidDBName(db)){
				err = rb.getString("adssp.system.dbconfig.invalid_db_name");
				validation = false;
			}
		}
		if (!validation) {
			   javax.swing.JOptionPane.showMessageDialog(null, err,alertTitle, javax.swing.JOptionPane.ERROR_MESSAGE);
        }
        else {
        	// If isDBServerRunning throws, running stays "no", and the else branch shows that text
        	// as the message.
        	String running = "no";
        	try {
        		running = ChangeDBServer.isDBServerRunning(serverType, sname,
						sport, isWinAuthType, domain, uname, pwd, sslConnection);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if ("yes".equals(running)) {
				if ("MSSQL Server".equals(stype)) {
					// For MSSQL the BCP query check comes first. Its warning does not stop the
					// version check below.
					sqlServerValidation(sname, uname, pwd, isWinAuthType);
				}
				if(ChangeDBServer.validateVersion(serverType, sname, sport, db, domain, uname, pwd, isWinAuthType, sslConnection)){
					javax.swing.JOptionPane.showMessageDialog(
									null,
									rb
											.getString("adssp.system.dbconfig.msg_conn_establish_success"
													),
									rb
											.getString("adssp.system.dbconfig.msg_alert"),
									JOptionPane.PLAIN_MESSAGE);
				}
				else{
					JOptionPane.showMessageDialog(null, MessageFormat.format(rb.getString("adssp.system.dbconfig.version_error"),stype), rb.getString("adssp.system.dbconfig.msg_alert"), 0);
				}
			} else {
				javax.swing.JOptionPane.showMessageDialog(
						null, running, rb
								.getString("adssp.system.dbconfig.msg_alert"),
						JOptionPane.PLAIN_MESSAGE);
			}
		}
    }

	private boolean isValidDBName(String dbName) {
		// One or more ASCII letters, digits or underscores; spaces, hyphens and dots fail.
		return (dbName.length() > 0 && dbName.matches("[a-zA-Z0-9_]+"));
	}

    /**
     * Runs ChangeDBServer.checkBCPQuery. Any result other than "BCP OK" is shown as a warning, and
     * the remote-connections help page under SERVER_HOME is opened through rundll32.
     */
    private void sqlServerValidation(String sname, String uname, String pwd, boolean isWinAuthType) {
        String bcpMsg = ChangeDBServer.checkBCPQuery(sname, isWinAuthType,uname,pwd);
		if (!("BCP OK").equals(bcpMsg)) {
			JOptionPane.showMessageDialog(null, bcpMsg, alertTitle,
					JOptionPane.WARNING_MESSAGE);
			try {
				String serverHome = System.getProperty("SERVER_HOME");
				String serverHelpFilePath = serverHome + File.separator
						+ "help" + File.separator + "mssql" + File.separator
						+ "mssql-remote-connections-config.html";
				String getAbsPath = new File(serverHelpFilePath)
						.getAbsolutePath();
				ProcessBuilder pb = new ProcessBuilder("rundll32",
						"url.dll,FileProtocolHandler", getAbsPath);
				pb.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    /**
     * Sends a one-byte request to UDP port 1434 of the host and reads up to 4096 bytes of reply.
     * On any failure it shows a dialog and still goes on to parse the buffer. It returns one
     * "server;instance;port" string per instance, ready for the instance combo.
     */
    private Object[] getNamedInstance(String hostName) {
		byte[] bytBuffer = new byte[4096];
		try {
			DatagramSocket ds = new DatagramSocket();
			// receive waits at most 6000 ms, which also blocks the focus listener that called this
			// method.
			ds.setSoTimeout(6000);
			InetAddress iadd = InetAddress.getByName(hostName);
			// Connecting the socket lets an ICMP port-unreachable reply surface as
			// PortUnreachableException instead of a silent timeout.
			ds.connect(iadd, 1434);
			byte[] msg = new byte[1];
			msg[0] = 2;
			DatagramPacket dp = new DatagramPacket(msg, msg.length);
			ds.send(dp);
			DatagramPacket dpr = new DatagramPacket(bytBuffer, bytBuffer.length);
			ds.receive(dpr);
		} catch (PortUnreachableException ure) {
			String msg = "Unable to fetch the SQL server instances\n\nRoot Causes:\n";
			msg += "1) SQL server is not installed in " + hostName + "\n";
			msg += "2) There is a firewall blocking port 1434 on the server\n";
			msg += "3) If you are using MSSQL Server 2005/2012, Please start the 'SQL Server Browser' from the Services\n";	
			JOptionPane.showMessageDialog(null, msg, alertTitle, JOptionPane.PLAIN_MESSAGE);
		} catch (UnknownHostException uhe) {
			JOptionPane.showMessageDialog(null, "Unknown host : " + hostName,alertTitle, JOptionPane.PLAIN_MESSAGE);
		} catch (SocketTimeoutException ste) {
			JOptionPane.showMessageDialog(
					null,
					"Socket Time out while fetching the database instances from host : "
							+ hostName, alertTitle, JOptionPane.PLAIN_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply is decoded with the platform's default charset. Instances are separated by
		// ";;", and each holds alternating name;value fields.
		String instances = new String(bytBuffer);
		String[] instance = instances.split(";;");
		int len = instance.length;
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < len; i++) {
			if (!instance[i].trim().equals("")) {
				String[] temp = instance[i].split(";");
				int l = temp.length;
				String val = "";
				// Walks the name/value pairs, matching names by substring.
				// "ServerName;HOST1;InstanceName;SQLEXPRESS;IsClustered;No;tcp;1433" becomes
				// "HOST1;SQLEXPRESS;1433", with unlisted fields skipped.
				for (int j = 0; j < l; j += 2) {
					if (temp[j].indexOf("ServerName") >= 0) {
						val += temp[j + 1].trim();
					} else if (temp[j].indexOf("InstanceName") >= 0) {
						val += ";" + temp[j + 1].trim();
					} else if (temp[j].indexOf("tcp") >= 0) {
						val += ";" + temp[j + 1].trim();
					}
				}
				v.add(val);
			}
		}
		return v.toArray();
	}
	/**
	 * getSelectedObjects on the radio button returns null unless it is selected, so only a
	 * selected Windows-authentication radio in the MSSQL layout yields true.
	 */
	private boolean isWindowsAuthentication(String stype){
		boolean isWinAuthType = false;
		if("MSSQL Server".equals(stype)){
        	Object [] authType = winauthtype.getSelectedObjects();
        	if(authType != null){
				isWinAuthType = true;
			}
        }
		return isWinAuthType;
	}
    public static void main(String args[]) throws Exception {
    	// The product home is taken from the server.home system property. Other code here reads
    	// SERVER_HOME.
    	HAHandler.setProductHome(System.getProperty("server.home"));
    	// When high availability is on, the window never opens.
    	if(HAHandler.isHAEnabled()){
    		JOptionPane.showMessageDialog(null,"High availability setup must be disabled before you can change the database.", "ADSelfService Plus - Change DataBase", JOptionPane.ERROR_MESSAGE);
    		System.exit(0);
    	}
    	
    	// When clustering is on, the window never opens either.
    	if("true".equals(StartupUtil.getProductDetails("IS_CLUSTER_ENABLED", null))){
    		JOptionPane.showMessageDialog(null,"Load Balancing setup must be disabled before you can change the database.", "ADSelfService Plus - Change DataBase", JOptionPane.ERROR_MESSAGE);
    		System.exit(0);
    	}
    	
        ChangeDBServerGUI obj = new ChangeDBServerGUI();
        obj.setLocation(300, 200);
        obj.setSize(420, 530);
        obj.setVisible(true);
        // Only a first argument equal to "true", in any letter case, turns on migration; any other
        // value leaves it off.
        if (args.length > 0 && "true".equalsIgnoreCase(args[0])) {
			migrateData = true;
		}
        
           
    }
    //mysql GUI
    public void callMYSQLUI() throws Exception {
		// Hides the MSSQL-only controls, sets the compact layout and prefills the stored MySQL
		// details. The password is always cleared. The database and user fields are also cleared
		// when another type is active, so only the active server's details are proposed.
		HashMap hash = null;
		sqlinstance.setVisible(false);
		sqlinstancelabel.setVisible(false);
		authtypelabel.setVisible(false);
		winauthtype.setVisible(false);
		sqlauthtype.setVisible(false);
		domainlabel.setVisible(false);
		domainName.setVisible(false);
		sslCheckBox.setVisible(false);
		// Unticking the box keeps SSL false for MySQL saves, since the operation methods read it
		// regardless of type.
		sslCheckBox.setSelected(false);
		sslConnectionLabel.setVisible(false);
		
		database.setLocation((int) database.getLocation().getX(), (int) database.getLocation().getY() - 60);
		dblabel.setLocation((int) dblabel.getLocation().getX(), (int) dblabel.getLocation().getY() - 60);
		userLabel.setLocation((int) userLabel.getLocation().getX(), (int) userLabel.getLocation().getY() - 60);
		userName.setLocation((int) userName.getLocation().getX(), (int) userName.getLocation().getY() - 60);
		pwdlabel.setLocation((int) pwdlabel.getLocation().getX(), (int) pwdlabel.getLocation().getY() - 60);
		password.setLocation((int) password.getLocation().getX(), (int) password.getLocation().getY() - 60);
		saveButton.setLocation((int) saveButton.getLocation().getX(), (int) saveButton.getLocation().getY() - 60);
		cancelButton.setLocation((int) cancelButton.getLocation().getX(), (int) cancelButton.getLocation().getY() - 60);
		testButton.setLocation((int) testButton.getLocation().getX(), (int) testButton.getLocation().getY() - 60);

		serverType.setSelectedItem("Mysql Server");
		// Fixed positions for the compact layout, with the rows 30 pixels apart from 180 down to
		// the buttons at 270.
		dblabel.setBounds(40, 180, 110, 15);
		database.setBounds(180, 180, 180, 19);
		userLabel.setBounds(40, 210, 110, 15);
		userName.setBounds(180, 210, 180, 19);
		pwdlabel.setBounds(40, 240, 110, 15);
		password.setBounds(180, 240, 180, 19);

		cancelButton.setBounds(190, 270, 80, 25);
		testButton.setBounds(280, 270, 80, 25);
		saveButton.setBounds(100, 270, 80, 25);
		// getDBDetails supplies HOST, PORT, DATABASE and USERNAME. A missing port falls back to
		// 33308.
		hash = ChangeDBServer.getDBDetails("mysql");
		serverAddress.setText((String) hash.get("HOST"));
		String portNo = (String) hash.get("PORT");
		if (portNo != null) {
			port.setText(portNo);
		} else {
			port.setText("33308");
		}
		database.setText((String) hash.get("DATABASE"));
		userName.setText((String) hash.get("USERNAME"));
		password.setText("");
		String stype = ChangeDBServer.getActiveDB();
		if(stype.equals("mssql") || stype.equals("postgres")) {
			database.setText("");
			userName.setText("");
			password.setText("");
		}
	}

    
    // postgres GUI
    public void callPGSQLUI() throws Exception {
        // Same steps as callMYSQLUI, but with the stored PostgreSQL details and PostgreSQL as the
        // type kept when the active database is compared.
        HashMap hash = null;
        sqlinstance.setVisible(false);
        sqlinstancelabel.setVisible(false);
        authtypelabel.setVisible(false);
        winauthtype.setVisible(false);
        sqlauthtype.setVisible(false);
        domainlabel.setVisible(false);
        domainName.setVisible(false);
		sslCheckBox.setVisible(false);
		// Keeps SSL false for PostgreSQL saves.
		sslCheckBox.setSelected(false);
		sslConnectionLabel.setVisible(false);
        database.setLocation((int)database.getLocation().getX(),(int)database.getLocation().getY()-60);
        dblabel.setLocation((int)dblabel.getLocation().getX(),(int)dblabel.getLocation().getY()-60);
        userLabel.setLocation((int)userLabel.getLocation().getX(),(int)userLabel.getLocation().getY()-60);
        userName.setLocation((int)userName.getLocation().getX(),(int)userName.getLocation().getY()-60);
        pwdlabel.setLocation((int)pwdlabel.getLocation().getX(),(int)pwdlabel.getLocation().getY()-60);
        password.setLocation((int)password.getLocation().getX(),(int)password.getLocation().getY()-60);
        saveButton.setLocation((int)saveButton.getLocation().getX(),(int)saveButton.getLocation().getY()-60);
        cancelButton.setLocation((int)cancelButton.getLocation().getX(),(int)cancelButton.getLocation().getY()-60);
        testButton.setLocation((int)testButton.getLocation().getX(),(int)testButton.getLocation().getY()-60);
        serverType.setSelectedItem("Pgsql Server");
        dblabel.setBounds(40, 180, 110, 15);
        database.setBounds(180, 180, 180, 19);
        userLabel.setBounds(40, 210, 110, 15);
        userName.setBounds(180, 210, 180, 19);
        pwdlabel.setBounds(40, 240, 110, 15);
        password.setBounds(180, 240, 180, 19);
        cancelButton.setBounds(190, 270, 80, 25);
        testButton.setBounds(280, 270, 80, 25);
        saveButton.setBounds(100, 270, 80, 25);
		// A missing PORT falls back to the same 33308 default as MySQL.
		hash = ChangeDBServer.getDBDetails("postgres");
		serverAddress.setText((String) hash.get("HOST"));
		String portNo = (String) hash.get("PORT");
		if (portNo != null) {
			port.setText(portNo);
		}
		else {
			port.setText("33308");
		}
        database.setText((String) hash.get("DATABASE"));
        userName.setText((String) hash.get("USERNAME"));
        password.setText("");
        // Clears the database, user and password unless PostgreSQL is the active database.
        String stype = ChangeDBServer.getActiveDB();
        if(stype.equals("mssql") || stype.equals("mysql")) {
        	database.setText("");
            userName.setText("");
            password.setText("");
        }
    }
    
    // MSSQL GUI
    public void callMSSQLUI() throws Exception {
		// Shows the instance list, authentication choice and SSL row in the taller layout, then
		// prefills from the stored MSSQL details. The user name and password are always left
		// blank.
		HashMap<String, String> hash = null;
		
		sqlinstance.setVisible(true);
		sqlinstancelabel.setVisible(true);
		authtypelabel.setVisible(true);
		winauthtype.setVisible(true);
		sqlauthtype.setVisible(true);
		sslCheckBox.setVisible(true);
		sslConnectionLabel.setVisible(true);
		
		authtypelabel.setLocation((int) authtypelabel.getLocation().getX(), (int) authtypelabel.getLocation().getY() + 60);
		winauthtype.setLocation((int) winauthtype.getLocation().getX(), (int) winauthtype.getLocation().getY() + 60);
		sqlauthtype.setLocation((int) sqlauthtype.getLocation().getX(), (int) sqlauthtype.getLocation().getY() + 60);
		sslCheckBox.setLocation((int) sslCheckBox.getLocation().getX(), (int) sslCheckBox.getLocation().getY() + 60);
		sslConnectionLabel.setLocation((int) sslConnectionLabel.getLocation().getX(), (int) sslConnectionLabel.getLocation().getY() + 60);
		dblabel.setLocation((int) dblabel.getLocation().getX(), (int) dblabel.getLocation().getY() + 60);
		database.setLocation((int) database.getLocation().getX(), (int) database.getLocation().getY() + 60);
		domainlabel.setLocation((int) domainlabel.getLocation().getX(), (int) domainlabel.getLocation().getY() + 60);
		domainName.setLocation((int) domainName.getLocation().getX(), (int) domainName.getLocation().getY() + 60);
		userLabel.setLocation((int) userLabel.getLocation().getX(), (int) userLabel.getLocation().getY() + 60);
		userName.setLocation((int) userName.getLocation().getX(), (int) userName.getLocation().getY() + 60);
		pwdlabel.setLocation((int) pwdlabel.getLocation().getX(), (int) pwdlabel.getLocation().getY() + 60);
		password.setLocation((int) password.getLocation().getX(), (int) password.getLocation().getY() + 60);
		saveButton.setLocation((int) saveButton.getLocation().getX(), (int) saveButton.getLocation().getY() + 60);
		cancelButton.setLocation((int) cancelButton.getLocation().getX(), (int) cancelButton.getLocation().getY() + 60);
		testButton.setLocation((int) testButton.getLocation().getX(), (int) testButton.getLocation().getY() + 60);

		// Final positions for the MSSQL layout. They match the offsets initComponents adds: the
		// database row at 270, the user row at 390, the buttons at 450.
		sslCheckBox.setBounds(36, 245, 17, 15);
		sslConnectionLabel.setBounds(60, 240, 420, 24);
		dblabel.setBounds(40, 270, 110, 15);
		database.setBounds(180, 270, 180, 19);
		authtypelabel.setBounds(40, 300, 110, 15);
		winauthtype.setBounds(35, 330, 170, 15);
		sqlauthtype.setBounds(200, 330, 190, 15);
		domainlabel.setBounds(40, 360, 110, 15);
		domainName.setBounds(180, 360, 180, 19);
		userLabel.setBounds(40, 390, 110, 15);
		userName.setBounds(180, 390, 180, 19);
		pwdlabel.setBounds(40, 420, 110, 15);
		password.setBounds(180, 420, 180, 19);

		cancelButton.setBounds(190, 450, 80, 25);
		testButton.setBounds(280, 450, 80, 25);
		saveButton.setBounds(100, 450, 80, 25);
		hash = ChangeDBServer.getDBDetails("mssql");
		// The radio buttons and domain field follow the stored authentication type. The domain is
		// prefilled only for Windows authentication.
		if (!ChangeDBServer.isWinAuthType()) {
			sqlauthtype.setSelected(true);
			winauthtype.setSelected(false);
			domainlabel.setVisible(false);
			domainName.setVisible(false);
		} else {
			winauthtype.setSelected(true);
			sqlauthtype.setSelected(false);
			domainlabel.setVisible(true);
			domainName.setVisible(true);
			domainName.setText(hash.get("DOMAINNAME"));
		}
		
		// The checkbox mirrors the stored SSL setting, so saving without changes keeps it.
		if(ChangeDBServer.isSSLEnabled()){
			sslCheckBox.setSelected(true);
		}else{
			sslCheckBox.setSelected(false);
		}
		
		serverAddress.setText(hash.get("HOST"));
		port.setText(hash.get("PORT"));
		database.setText(hash.get("DATABASE"));
		// Unlike the other layouts, the stored user name is not prefilled here.
		userName.setText("");
		password.setText("");
	}
    private javax.swing.JComboBox serverType;
    /**
     * Holds the "server;instance;port" strings built by getNamedInstance.
     */
    private javax.swing.JComboBox sqlinstance;
    private javax.swing.JLabel sqlinstancelabel;
    private javax.swing.JLabel serverTypeLabel;
    private javax.swing.JLabel addressLabel;
    private javax.swing.JLabel authtypelabel;
    private javax.swing.JLabel dblabel;
    private javax.swing.JLabel domainlabel;
    private javax.swing.JLabel portlabel;
    private javax.swing.JLabel userLabel;
    private javax.swing.JLabel pwdlabel;
    private javax.swing.JPasswordField password;
    private javax.swing.JTextField serverAddress;
    private javax.swing.JTextField database;
    /**
     * Not grouped; the two listeners in initComponents keep exactly one of the pair selected.
     */
    private javax.swing.JRadioButton winauthtype;
    private javax.swing.JRadioButton sqlauthtype;
    private javax.swing.JTextField domainName;    
    private javax.swing.JTextField userName;
    private javax.swing.JTextField port;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton testButton;
    private javax.swing.JButton saveButton;
    /**
     * Created at declaration, unlike the other components, because initComponents sets its border
     * and bounds without constructing it.
     */
    private javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
    private javax.swing.JCheckBox sslCheckBox;
    private javax.swing.JLabel sslConnectionLabel;
}
