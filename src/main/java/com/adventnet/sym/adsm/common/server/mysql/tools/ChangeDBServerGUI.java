/*
 * Swing form that switches the application's database to the in-built PostgreSQL server or to a
 * SQL Server, then optionally copies the existing tables and rewrites the configuration. main
 * refuses to start while high availability is enabled, and the constructor loads the current
 * database details before building the form. Changing the server type reshapes the form through
 * callMSSQLUI or callMYSQLUI. Test Connection runs doCheckDBOperation. Save runs
 * doSaveDBOperation, which validates the input, backs up the configuration, prepares the SQL
 * Server database and its keys, migrates the data when asked, writes the new settings and ends the
 * JVM. The radio handlers write the static flags and ChangeDBServer.mssql_ssl_require, and those
 * operations read them later.
 */
package com.adventnet.sym.adsm.common.server.mysql.tools;

import com.adventnet.db.migration.util.DBMigrationUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.sym.adsm.common.server.util.FileConstants;
import com.adventnet.sym.adsm.common.server.util.HAUtil;
import com.calvodex.ads.fw.ha.HAHandler;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * GUI to change the database server to PostgreSQL or MSSQL Server, optionally migrating the data.
 */
public class ChangeDBServerGUI extends javax.swing.JFrame {

    /**
     * Also passed into the ChangeDBServer helpers, so their checks and migration steps log through
     * this same logger.
     */
    private static Logger logger = Logger.getLogger("DBMigration_");

    /**
     * Used as the title of validation dialogs. doSaveDBOperation also overwrites it with
     * database-creation and master-key status text, and later tests that text for "Successfully
     * Executed" to decide whether to go on.
     */
    private String alertTitle = "ADAudit Plus - Change DataBase";
    /**
     * In-built database details from ChangeDBServer.getInbuildDBDetails. DB_SERVER_NAME gives the
     * server type for non-SQL-Server operations, and HOST_NAME, PORT and USENAME prefill the
     * PostgreSQL form. It must be loaded before initComponents runs.
     */
    private HashMap dbDetMap = null;
    /**
     * Static so that main can set it before the frame exists. The Yes/No handlers write it, and
     * doSaveDBOperation reads it to decide whether DBMigrationUtil.migrateTables runs before the
     * configuration is rewritten.
     */
    private static boolean migrateData = true;
    /**
     * True means the SQL Server instance comes from the discovered-instance combo; false means it
     * comes from the typed instance name. getInstanceDetails, the host focus handler and the type
     * listener all depend on it.
     */
    private static boolean autoConfig = true;
    /**
     * Mirrors the SSL radio buttons so that callMSSQLUI can restore their selection. The
     * connection-URL suffix itself lives in ChangeDBServer.mssql_ssl_require and is changed only
     * by the SSL handlers.
     */
    private static boolean sslNeeded = false;
    /**
     * Keyed by server type. Its "mssql" entry is a Properties object holding the encrypted master
     * key password, certificate name and symmetric key name, which are decrypted with CryptoUtil
     * only when present.
     */
    private static HashMap hmap = null; // getConfigurationProps
    /**
     * Password given to ChangeDBServer.testMasterKey. The constructor replaces this default with
     * the decrypted configured value, and doSaveDBOperation replaces it again from
     * ChangeDBServer.updateDBMkPwd before any key test.
     */
    private String dbMKPwd = "Password123";

    private javax.swing.JComboBox serverType;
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
    private javax.swing.JLabel migrateDataLabel;


    private javax.swing.JPasswordField password;
    private javax.swing.JTextField serverAddress;
    private javax.swing.JTextField database;
    private javax.swing.JRadioButton winauthtype;
    private javax.swing.JRadioButton sqlauthtype;
    private javax.swing.JTextField domainName;
    private javax.swing.JTextField userName;
    private javax.swing.JTextField port;

    private javax.swing.JButton cancelButton;
    private javax.swing.JButton testButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
    private javax.swing.JRadioButton migrateDataYesButton;
    private javax.swing.JRadioButton migrateDataNoButton;
    private javax.swing.ButtonGroup migrateDataBtGroup;

    private javax.swing.JRadioButton autoConfigButton;
    private javax.swing.JRadioButton manualConfigButton;
    private javax.swing.ButtonGroup configBtGroup;
    private javax.swing.JTextField instanceName;
    private javax.swing.JLabel instanceNameText;

    private javax.swing.JLabel sslRequireLabel;
    private javax.swing.JRadioButton sslRequireYesButton;
    private javax.swing.JRadioButton sslRequireNoButton;
    private javax.swing.ButtonGroup sslRequireBtGroup;

    /**
     * Logging is initialised first so that the later steps can log. dbDetMap and hmap are loaded
     * before initComponents because selecting the active type there runs the type listener, and
     * its callMYSQLUI path reads dbDetMap. Any exception from these loads reaches main, and no
     * frame is shown.
     */
    public ChangeDBServerGUI() throws Exception {
        String logFileName = "DBMigration";
        LoggerUtil.initLog(logFileName, 0, false);
        dbDetMap = ChangeDBServer.getInbuildDBDetails();

        hmap = ChangeDBServer.getConfigurationProps(FileConstants.PERSISTANCE_CONFIGURATION_XML);
        if (hmap != null && hmap.get("mssql") != null) {
            Properties propVal = (Properties) hmap.get("mssql");
            if (propVal.getProperty("masterkey.password") != null) {
                // Decrypted only when the property exists; without it the field keeps its initial
                // default.
                dbMKPwd = CryptoUtil.decrypt(propVal.getProperty("masterkey.password"),2);
            }
        }
        initComponents();
    }

    private void initComponents() {

        serverTypeLabel = new javax.swing.JLabel();
        serverType = new javax.swing.JComboBox<>();
        sqlinstance = new javax.swing.JComboBox<>();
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
        instanceName = new javax.swing.JTextField();
        instanceNameText = new javax.swing.JLabel();
        migrateDataYesButton = new javax.swing.JRadioButton();
        migrateDataNoButton = new javax.swing.JRadioButton();
        migrateDataLabel = new javax.swing.JLabel();
        migrateDataBtGroup = new javax.swing.ButtonGroup();
        autoConfigButton = new javax.swing.JRadioButton();
        manualConfigButton = new javax.swing.JRadioButton();
        configBtGroup = new javax.swing.ButtonGroup();
        sslRequireYesButton = new javax.swing.JRadioButton();
        sslRequireNoButton = new javax.swing.JRadioButton();
        sslRequireLabel = new javax.swing.JLabel();
        sslRequireBtGroup = new javax.swing.ButtonGroup();

        // Closing the window ends the JVM without saving, the same as the Cancel button.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Database Setup Wizard"));

        serverTypeLabel.setText("Server Type");
        add(serverTypeLabel);
        serverTypeLabel.setBounds(40, 70, 100, 20);

        // The combo offers only these two labels. The same literal strings are compared throughout
        // the class, so a renamed label must be changed in every comparison.
        ArrayList serverTypeList = new ArrayList();

        serverTypeList.add("PostgreSQL Server");
        serverTypeList.add("MSSQL Server");

        int size = serverTypeList.size();
        String serverTypeArr[] = new String[size];
        for (int i = 0; i < size; i++) {
            serverTypeArr[i] = (String) serverTypeList.get(i);
        }
        serverType.setModel(new javax.swing.DefaultComboBoxModel(serverTypeArr));

        add(serverType);
        serverType.setBounds(180, 70, 180, 24);

        // Clears host, port, database, user and password so values typed for one server type do
        // not carry over, then rebuilds the form for the chosen type. Choosing SQL Server sets
        // autoConfig back to true, so instance discovery becomes the active mode after each switch
        // to SQL Server.
        serverType.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                String stype = serverType.getSelectedItem().toString();

                try {
                    serverAddress.setText("");
                    port.setText("");
                    database.setText("");
                    userName.setText("");
                    password.setText("");
                    if ("MSSQL Server".equalsIgnoreCase(stype)) {
                        autoConfig=true;
                        callMSSQLUI();
                    } else if (stype.equalsIgnoreCase("Mysql Server") || stype.equalsIgnoreCase("PostgreSQL Server")) {
                        callMYSQLUI(stype);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        HashMap hash = null;
        // Any active type other than "mssql" is shown as PostgreSQL Server. If getActiveDB throws,
        // stype keeps the raw value "mssql", which equals none of the labels tested below, so the
        // layout below uses the non-SQL-Server offsets.
        String stype = "mssql";
        try {
            stype = ChangeDBServer.getActiveDB();
            if ("mssql".equals(stype)) {
                stype = "MSSQL Server";
                sqlinstance.setVisible(true);
                sqlinstancelabel.setVisible(true);
            } else {
                stype = "PostgreSQL Server";
                sqlinstance.setVisible(false);
                sqlinstancelabel.setVisible(false);
            }
            // The type listener is already attached, and JComboBox fires an action event from
            // setSelectedItem, so callMSSQLUI or callMYSQLUI runs here during construction. The
            // explicit setBounds calls further down then override the positions it set.
            serverType.setSelectedItem(stype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        autoConfigButton.setText("Auto Discover");
        add(autoConfigButton);
        autoConfigButton.setBounds(170, 100, 115, 15);
        manualConfigButton.setText("Manual");
        add(manualConfigButton);
        manualConfigButton.setBounds(285, 100, 100, 15);


        addressLabel.setText("Host Name");
        add(addressLabel);
        addressLabel.setBounds(40, 120, 110, 15);
        // The host may already have been filled by the type listener run above; localhost is used
        // only when it is still empty.
        if (serverAddress.getText().equals("")) {
            serverAddress.setText("localhost");
        }
        add(serverAddress);
        serverAddress.setBounds(180, 120, 180, 19);

        // On leaving the host field with SQL Server and auto discovery active, the host is probed
        // again and the combo is refilled. The first entry is then copied into the fields: for
        // example "HOST1;SQLEXPRESS;1433" sets the host to HOST1 and the port to 1433. An entry
        // with only two parts leaves the port field as it was.
        serverAddress.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                String stype = serverType.getSelectedItem().toString();
                logger.info("Auto Config :: "+autoConfig);
                if ("MSSQL Server".equals(stype) && autoConfig) {
                    sqlinstance.setModel(new javax.swing.DefaultComboBoxModel(getNamedInstance(serverAddress.getText())));

                    if (sqlinstance.getSelectedItem() != null) {
                        String instance_details = sqlinstance.getSelectedItem().toString();
                        String[] values = instance_details.split(";");
                        serverAddress.setText(values[0]);
                        if (values.length > 2) {
                            port.setText(values[2]);
                        }
                    }
                }
            }
        });

        add(portlabel);
        portlabel.setText("Port");
        portlabel.setBounds(40, 150, 110, 15);

        add(port);

        port.setBounds(180, 150, 180, 19);

        add(instanceName);
        add(instanceNameText);
        instanceNameText.setText("Instance Name");
        instanceNameText.setBounds(40, 190, 110, 15);
        instanceName.setBounds(180, 190, 180, 19);

        // This label shares its rows with instanceNameText and instanceName. The auto and manual
        // handlers show one pair and hide the other, so the two never appear together.
        add(sqlinstancelabel);
        sqlinstancelabel.setText("Select MSSQL Server Instances");
        sqlinstancelabel.setBounds(40, 180, 420, 24);

        add(sqlinstance);
        sqlinstance.setBounds(40, 210, 320, 24);

        // Startup discovery runs only for SQL Server with auto discovery. getNamedInstance can
        // block for up to its 6-second socket timeout and may show an error dialog before the
        // frame appears.
        if ("MSSQL Server".equals(stype) && (serverAddress.getText() != null) && autoConfig) {
            sqlinstance.setModel(new javax.swing.DefaultComboBoxModel(getNamedInstance(serverAddress.getText())));
        }

        // The listener is attached only if autoConfig is true at this point. Picking an entry
        // copies its first part into the host and its third part, when present, into the port,
        // using the same format as the focus handler.
        if(autoConfig){
            sqlinstance.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {

                    String instance_details = sqlinstance.getSelectedItem().toString();
                    String[] values = instance_details.split(";");
                    serverAddress.setText(values[0]);
                    if (values.length > 2) {
                        port.setText(values[2]);
                    }
                }
            });
        }


        // For SQL Server every row below the port is pushed down by 60 to make room for the
        // instance label and combo at 180 to 234. With inc 60 the database row lands at 240,
        // Migrate Data at 270, SSL at 300, Connect Using at 330, the auth radios at 360 and the
        // domain at 400.
        int inc = 0;
        if ("MSSQL Server".equals(stype)) {
            inc = 60;
        }

        dblabel.setText("Database Name");
        add(dblabel);
        dblabel.setBounds(40, 180+inc, 110, 15);

        database.setEditable(true);
        database.setText("");
        add(database);
        database.setBounds(180, 180+inc, 180, 19);

        migrateDataLabel.setText("Migrate Data");
        add(migrateDataLabel);
        migrateDataLabel.setBounds(40, 210+inc, 133, 15);

        migrateDataYesButton.setText("Yes");
        add(migrateDataYesButton);
        migrateDataYesButton.setBounds(173, 210+inc, 60, 15);

        migrateDataNoButton.setText("No");
        add(migrateDataNoButton);
        migrateDataNoButton.setBounds(233, 210+inc, 60, 15);

        sslRequireLabel.setText("SSL Encrypted");
        add(sslRequireLabel);
        sslRequireLabel.setBounds(40, 240+inc, 133, 15);

        sslRequireYesButton.setText("Yes");
        add(sslRequireYesButton);
        sslRequireYesButton.setBounds(173, 240+inc, 60, 15);

        sslRequireNoButton.setText("No");
        add(sslRequireNoButton);
        sslRequireNoButton.setBounds(233, 240+inc, 60, 15);

        authtypelabel.setText("Connect Using");
        add(authtypelabel);
        authtypelabel.setBounds(40, 270+inc, 110, 15);

        winauthtype.setText("Windows Authentication");
        add(winauthtype);
        winauthtype.setBounds(30, 300+inc, 170, 25);

        sqlauthtype.setText("SQL Server Authentication");
        add(sqlauthtype);
        sqlauthtype.setBounds(200, 300+inc, 190, 25);

        domainlabel.setText("Domain Name");
        domainlabel.setBounds(40, 340+inc, 110, 15);
        add(domainlabel);
        domainName.setText("");
        domainName.setBounds(180, 340+inc, 180, 19);
        add(domainName);

        // From here inc shifts the user, password and button rows. SQL Server gets user 420,
        // password 450 and buttons 490; PostgreSQL keeps 270, 300 and 340. The port is hidden for
        // SQL Server because its connection is reached through the instance.
        if ("MSSQL Server".equals(stype)) {
            inc = 150;
            port.setVisible(false);
            portlabel.setVisible(false);
        }

        // Restores the radio state from the static flag, so a value set by main is what the form
        // shows.
        if (migrateData) {
            migrateDataYesButton.setSelected(true);
            migrateDataNoButton.setSelected(false);
        } else {
            migrateDataYesButton.setSelected(false);
            migrateDataNoButton.setSelected(true);
        }
        migrateDataYesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                migrateData = true;
            }
        });
        migrateDataNoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                migrateData = false;
            }
        });
        migrateDataBtGroup.add(migrateDataYesButton);
        migrateDataBtGroup.add(migrateDataNoButton);


        // ChangeDBServer.mssql_ssl_require is appended to SQL Server connection URLs, for example
        // in isNamedInstance. Yes sets ";encrypt=true" and No empties it. The explicit deselection
        // of the other button comes on top of the ButtonGroup added below.
        sslRequireYesButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sslRequireNoButton.setSelected(false);
                sslNeeded = true;
                ChangeDBServer.mssql_ssl_require = ";encrypt=true";
            }
        });

        sslRequireNoButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sslRequireYesButton.setSelected(false);
                sslNeeded = false;
                ChangeDBServer.mssql_ssl_require = "";

            }
        });

        sslRequireBtGroup.add(sslRequireYesButton);
        sslRequireBtGroup.add(sslRequireNoButton);


        // setSelected does not fire these buttons' action listeners, so the visibility toggles in
        // the handlers below are not applied here.
        if (autoConfig) {
            autoConfigButton.setSelected(true);
            manualConfigButton.setSelected(false);
        } else {
            autoConfigButton.setSelected(false);
            manualConfigButton.setSelected(true);
        }
        // Auto discovery shows the instance combo and hides the port and the typed instance name,
        // because the port then comes from the chosen discovered entry.
        autoConfigButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoConfig = true;
                sqlinstancelabel.setVisible(true);
                sqlinstance.setVisible(true);
                port.setVisible(false);
                portlabel.setVisible(false);
                instanceName.setVisible(false);
                instanceNameText.setVisible(false);
            }
        });

        // Manual mode hides the combo and shows the port and instance name fields, which
        // getInstanceDetails then reads instead of the combo.
        manualConfigButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoConfig = false;
                sqlinstancelabel.setVisible(false);
                sqlinstance.setVisible(false);
                port.setVisible(true);
                portlabel.setVisible(true);
                instanceName.setVisible(true);
                instanceNameText.setVisible(true);
            }
        });

        configBtGroup.add(autoConfigButton);
        configBtGroup.add(manualConfigButton);

        // The two auth buttons are never added to a ButtonGroup, so each handler deselects the
        // other to keep them exclusive. Windows authentication hides and clears the user and
        // password because those connections pass only the URL to DriverManager. The domain row
        // stays hidden in both modes.
        winauthtype.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sqlauthtype.setSelected(false);
                domainlabel.setVisible(false);
                domainName.setVisible(false);
                userLabel.setVisible(false);
                userName.setVisible(false);
                pwdlabel.setVisible(false);
                password.setVisible(false);

                userName.setText("");
                password.setText("");

            }
        });

        // Fills in "sa" only when the user name is empty, so a name the user already typed is
        // kept.
        sqlauthtype.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                winauthtype.setSelected(false);
                domainlabel.setVisible(false);
                domainName.setVisible(false);
                userLabel.setVisible(true);
                userName.setVisible(true);
                pwdlabel.setVisible(true);
                password.setVisible(true);
                if (userName.getText().equals("")) {
                    userName.setText("sa");
                    password.setText("");
                }
            }
        });

        userLabel.setText("User Name");
        add(userLabel);
        userLabel.setBounds(40, 270+inc, 110, 15);

        add(userName);
        userName.setBounds(180, 270+inc, 180, 19);

        pwdlabel.setText("Password");
        add(pwdlabel);
        pwdlabel.setBounds(40, 300+inc, 110, 15);

        add(password);
        password.setText("");
        password.setBounds(180, 300+inc, 180, 19);

        cancelButton.setText("Cancel");
        add(cancelButton);
        cancelButton.setBounds(190, 340+inc, 80, 25);
        cancelButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                System.exit(0);
            }
        });

        testButton.setText("Test Connection");
        add(testButton);
        testButton.setBounds(280, 340+inc, 80, 25);

        testButton.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                int button = evt.getButton();

                doCheckDBOperation();
            }
        });

        saveButton.setText("Save");
        add(saveButton);
        saveButton.setBounds(100, 340+inc, 80, 25);

        saveButton.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                doSaveDBOperation();
            }
        });

        jPanel1.setBounds(0, 0, 360, 300);
        add(jPanel1);

        setTitle("ADAudit Plus - DB Configuration");

        String meImg = System.getProperty("SERVER_HOME") + File.separator + "images" + File.separator + "adsspFavicon.jpg";
        Image im = Toolkit.getDefaultToolkit().getImage(meImg);
        setIconImage(im);

    }

    private boolean isNamedInstance(String serverName, boolean isWinAuthType, String instanceName, String userName, String password) {
        boolean isNamedInstance = false;
        String dbUrl = null;

        Connection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            dbUrl = "jdbc:sqlserver://" + serverName + ";instance=" + instanceName;
            dbUrl = dbUrl + ChangeDBServer.mssql_ssl_require;

            // Register the JDBC driver for SQL Server.
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            String instanceQuery = "SELECT @@SERVERNAME AS INSTANCE";
            if (isWinAuthType) {
                conn = DriverManager.getConnection(dbUrl);
            } else {
                conn = DriverManager.getConnection(dbUrl, userName, password);
            }
            stmt = conn.createStatement();
            resultSet = stmt.executeQuery(instanceQuery);

            String name = "";
            // An empty result leaves name as "", which differs from any non-empty serverName and
            // so yields true.
            if (resultSet.next()) {
                name = resultSet.getString(1);
            }
            if (!serverName.equalsIgnoreCase(name)) {
                isNamedInstance = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each resource is closed in its own try so that a failing close does not skip the
            // ones after it.
            try {

                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception se) {
                se.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception se) {
                se.printStackTrace();
            }
            try {
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception conE) {
                conE.printStackTrace();
            }
        }
        return isNamedInstance;
    }

    /**
     * Method to migrate the data
     */
    private void doSaveDBOperation() {
        // Save flow: validate the fields, confirm no other migration is running, back up the
        // configuration, then take the SQL Server or the PostgreSQL path. Both paths end with
        // System.exit after the configuration is written. On the SQL Server path some failures
        // only show a dialog and return, which leaves the form open for another try.
        boolean validation = true;

        String stype = serverType.getSelectedItem().toString();
        String sname = serverAddress.getText();
        String sport = port.getText();
        String db = database.getText();
        String domain = domainName.getText();
        String uname = userName.getText();
        String pwd = password.getText();

        // This local serverType shadows the combo field. From here it holds "mssql" or the
        // in-built server name from dbDetMap, and it drives the port checks and the instance
        // lookup.
        String serverType = ("MSSQL Server".equals(stype)) ? "mssql" : (String) dbDetMap.get("DB_SERVER_NAME");
        boolean isWinAuthType = isWindowsAuthentication(stype);
        String instanceName = "";
        // Only SQL Server has an instance; PostgreSQL keeps the empty string, which is also what
        // getUpdatedDBParams receives on that path.
        if (serverType.equalsIgnoreCase("mssql")) {
            instanceName = getInstanceDetails();
        }
        String err = null;

        // The first failing check sets the message. The port is required only for non-SQL-Server
        // types, and a database name such as "adap-db" is rejected for its hyphen.
        if (sname.trim().equals("")) {
            err = "Please enter the valid server address !!!";
            validation = false;
        } else if (sport.trim().equals("") && !isWinAuthType &&( !serverType.equals("mssql"))) {

            err = "Please enter the valid server port !!!";
            validation = false;
        } else if (db.trim().equals("")) {
            err = "Please enter the valid database !!!";
            validation = false;
        } else if (db.trim().indexOf("-") > -1) {
            err = "Please enter the valid database [Do not use hyphen in the database name] !!!";
            validation = false;
        } else {
            // parseInt is used only to validate the port and its result is discarded; a port such
            // as "54a" fails with the port message.
            try {
                if (!isWinAuthType && !serverType.equals("mssql")) {
                    Integer.parseInt(sport);
                }
            } catch (Exception e) {
                err = "Please enter the valid server port !!!";
                validation = false;
            }
        }

        // The migration-status check runs only after every field check has passed, so a field
        // error is always reported first.
        if(validation && !ChangeDBServer.checkDEMigrationStatus(logger)) {
            validation = false;
            err = "DataEngine data migration is going on. Please wait until the process will be done. Otherwise please contact support@vendor.example";
        } 

        if (!validation) {
            JOptionPane.showMessageDialog(null, err, alertTitle, JOptionPane.ERROR_MESSAGE);
        } else {
            Connection conn = null;
            try {
                ChangeDBServer cdb = new ChangeDBServer();
                // To Back-Up the Configuration Files before Migrating Data.
                ChangeDBServer.backupConfFiles(logger);

                if ("MSSQL Server".equalsIgnoreCase(stype)) {
                    // ChangeDBServer.isDBServerRunning returns "yes" when reachable; any other
                    // text is an explanation and is shown as-is in the else branch.
                    String running = ChangeDBServer.isDBServerRunning(serverType, sname, sport, isWinAuthType, domain, uname, pwd, instanceName, logger);

                    logger.log(Level.INFO, "*******************Starting to Migrate the database to MSSQL ****************************");
                    logger.log(Level.INFO, "Running : " + running);
                    logger.log(Level.INFO, "sType   : " + stype);

                    if ("yes".equals(running)) {
                        // This method owns the connection. It is closed after the key checks and
                        // again in finally, and closing an already closed JDBC connection has no
                        // effect.
                        conn = ChangeDBServer.getConnection("mssql", sname, sport, domain, instanceName, uname, pwd, isWinAuthType);

                        Boolean isAlreadyDBAvailable = getDBAvailableStatus(conn, db);

                        // The master key password is refreshed before any key test, so the tests
                        // below use the updated value.
                        dbMKPwd = ChangeDBServer.updateDBMkPwd(logger);

                        if (!isAlreadyDBAvailable) {
                            // Create Database
                            ConsoleOut.println("Given Database \"" + db + "\" is not available in SQL Server, going to create a database");
                            logger.info("Given Database \"" + db + "\" is not available in SQL Server, going to create a database");
                            // ChangeDBServer.createDB returns status text that is kept in
                            // alertTitle; the gate further down checks it for "Successfully
                            // Executed".
                            alertTitle = ChangeDBServer.createDB(conn, db);
                            ConsoleOut.println("Create Database Status : " + alertTitle);
                            logger.log(Level.INFO, "Create Database Status : " + alertTitle);
                        } else {
                            // Check the Db access for the user
                            ConsoleOut.println("Given Database " + db + " is already available in SQL Server");
                            logger.info("Given Database " + db + " is already available in SQL Server");

                            // For an existing database the user must have access. Returning here
                            // skips migration and leaves the connection to the finally block.
                            if(!ChangeDBServer.hasDBAccess(conn, db)) {
                                alertTitle = "User has not enough permission on SQL Server";
                                ConsoleOut.println(alertTitle);
                                logger.info(alertTitle);
                                JOptionPane.showMessageDialog(null, alertTitle, "Alert", JOptionPane.PLAIN_MESSAGE);
                                return;
                            }

                            // Check whether this SQL Server version supports encryption
                            conn.setCatalog(db);
                            DatabaseMetaData metaData = conn.getMetaData();
                            int version = metaData.getDatabaseMajorVersion();
                            logger.log(Level.INFO, "Database version :: " + version);

                            // A major version above 8 means 9 or later. A server reporting 15 runs
                            // the master-key checks, while one reporting 8 skips them and goes
                            // straight to the save gate.
                            boolean supportsEncryption = version > 8;

                            if (supportsEncryption) {
                                logger.info("Encryption Supports this version of SQL Server");
                                // check Master Key is Created or not
                                boolean isMasterKeyCreated = ChangeDBServer.isMasterKeyExists(conn);
                                if (isMasterKeyCreated) {
                                    logger.log(Level.INFO, "Master Key is already Created");
                                    // Check Whether Master Key is associated with Service Master Key or not
                                    String symmetricKey = null;
                                    String certificateName = null;
                                    String masterkey = null;
                                    // Key checks run only when the configuration has an "mssql"
                                    // entry. The certificate and symmetric key names are decrypted
                                    // from it and passed to isSymmetricKeyAssociated.
                                    if(hmap != null && hmap.get("mssql")!=null) {
                                        Properties propVal =(Properties) hmap.get("mssql");
                                        if (propVal.getProperty("masterkey.password") != null) {
                                            masterkey = CryptoUtil.decrypt(propVal.getProperty("masterkey.password"),2);
                                        }
                                        if (propVal.getProperty("certificate.name") != null) {
                                            certificateName = CryptoUtil.decrypt(propVal.getProperty("certificate.name"),2);
                                        }
                                        if (propVal.getProperty("symmetrickey.name") != null) {
                                            symmetricKey = CryptoUtil.decrypt(propVal.getProperty("symmetrickey.name"),2);
                                        }

                                        boolean isMKSMKAssociated = false;
                                        if (ChangeDBServer.isSymmetricKeyAssociated(conn, symmetricKey, certificateName)) {
                                            isMKSMKAssociated = true;
                                            logger.log(Level.INFO, "Master Key is already associated to Service Master Key");
                                        } else {
                                            logger.log(Level.INFO, "Master Key is already created but not associated to Service Master Key");
                                        }

                                        // Try opening the master key with the password we have
                                        int errorCode = -1;
                                        logger.info("Trying to Open Master key with given Password");
                                        ConsoleOut.println("Trying to Open Master key with given Password");
                                        errorCode = ChangeDBServer.testMasterKey(conn, dbMKPwd);
                                        if (errorCode != 0) {
                                            logger.info("Failed to Open Master key with given Password. So, try it with default Password. Error Code is " + errorCode);
                                            ConsoleOut.println("Failed to Open Master key with given Password. So, try it with default Password. Error Code is " + errorCode);
                                            errorCode = ChangeDBServer.testMasterKey(conn, dbMKPwd);
                                            if (errorCode != 0) {
                                                logger.info("Failed to Open Master key with default Password which is avail in config file. The Error Code is " + errorCode);
                                                ConsoleOut.println("Failed to Open Master key with default Password which is avail in config file. The Error Code is " + errorCode);
                                            } else {
                                                alertTitle = "We can open Master key with Password avail in configuration file";
                                                ConsoleOut.println(alertTitle);
                                                logger.info(alertTitle);
                                            }
                                        } else {
                                            alertTitle = "We can open Master key with given Password";
                                            ConsoleOut.println(alertTitle);
                                            logger.info(alertTitle);
                                        }
                                        if (errorCode != 0 && !isMKSMKAssociated) {
                                            alertTitle = "We cannot open Master key with given Password (or) The Master key is not associated to Service Master Key";
                                            ConsoleOut.println(alertTitle);
                                            logger.info(alertTitle);
                                            JOptionPane.showMessageDialog(null, alertTitle, "Alert", JOptionPane.PLAIN_MESSAGE);
                                        }
                                    }
                                }
                            }
                        }

                        if(conn != null) {
                            conn.close();
                        }

                        // A newly created database whose status lacks "Successfully Executed" only
                        // shows that status, and the form stays open. An existing database always
                        // passes the gate.
                        if (!(alertTitle.indexOf("Successfully Executed") != -1) && !isAlreadyDBAvailable) {
                            JOptionPane.showMessageDialog(null, alertTitle, "Alert", JOptionPane.PLAIN_MESSAGE);
                        } else {

                            // When the server name equals @@SERVERNAME, or the check fails, the
                            // instance is dropped, so the stored parameters address the default
                            // instance.
                            if(!isNamedInstance(sname,isWinAuthType,instanceName,uname,pwd))
                                instanceName = "";
                            Properties destDBParams = ChangeDBServer.getUpdatedDBParams("mssql", sname, sport, db, isWinAuthType, uname, pwd, instanceName);
                            logger.log(Level.INFO, "MSSQL DB Param Details ::: " + destDBParams);

                            boolean pmtStatus = true;
                            if (migrateData) {
                                logger.log(Level.INFO, "Starting Migration..Please wait..");
                                logger.log(Level.INFO, "Starting Time :: " + new Date());
                                // The form is hidden while migrateTables copies data into the
                                // destination described by destDBParams.
                                this.setVisible(false);

                                DBMigrationUtil.migrateTables("mssql", destDBParams);

                                logger.log(Level.INFO, "Ending Time   :: " + new Date());
                                logger.log(Level.INFO, "Data Migration completed successfully");
                            }
                            // Update the database configuration with the new server details
                            cdb.updateDBConfigFile("mssql", sname, sport, db, isWinAuthType, domain, uname, pwd, null, instanceName, migrateData);
                            if (pmtStatus) {
                                ConsoleOut.println("MSSQL Server configured Successfully");
                            } else {
                                ConsoleOut.println("DB Migration Failed: Please contact 'support@vendor.example'");
                            }
                            System.exit(0);
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, running, "Alert", JOptionPane.PLAIN_MESSAGE);
                    }
                    logger.log(Level.INFO, "*******************Ending to Migrate the database to SQL Server ****************************");
                } else if ("PostgreSQL Server".equalsIgnoreCase(stype)) {
                    logger.log(Level.INFO, "*******************Starting to Migrate the database to PostgreSQL ****************************");
                    // On this path isWinAuthType is false, because isWindowsAuthentication answers
                    // true only for SQL Server, and instanceName is the empty string.
                    Properties destDBParams = ChangeDBServer.getUpdatedDBParams("postgres", sname, sport, db, isWinAuthType, uname, pwd, instanceName);
                    if (ChangeDBServer.isPostgreSQLAvailable()) {
                        logger.log(Level.INFO, "PostgreSQL DB Param Details ::: " + destDBParams);

                        // Only the text "Proceed Further", in any letter case, lets the switch
                        // continue; any other returned text is printed as the failure reason.
                        String portUsage = ChangeDBServer.checkGivenPortAvailable(sport);
                        logger.log(Level.INFO, "The given port Status :: " + portUsage);
                        if (portUsage.equalsIgnoreCase("Proceed Further")) {
                            if (migrateData) {
                                logger.log(Level.INFO, "Starting Migration to in-Build PostgreSQL..Please wait..");
                                logger.log(Level.INFO, "Starting Time :: " + new Date());
                                this.setVisible(false);

                                DBMigrationUtil.migrateTables("postgres", destDBParams);

                                logger.log(Level.INFO, "Ending Time   :: " + new Date());
                                logger.log(Level.INFO, "Data Migration completed successfully");
                            }
                            // Update the database configuration, then the product configuration
                            logger.log(Level.INFO, "Going to update the Database Configuration File");
                            // The database configuration is written before the product
                            // configuration is switched to postgres; the domain and instance are
                            // not used for PostgreSQL.
                            cdb.updateDBConfigFile("postgres", sname, sport, db, false, "", uname, pwd, null, null, migrateData);
                            logger.log(Level.INFO, "Going to update the Configuration File");
                            ChangeDBServer.updateConfigFile("postgres", logger);
                            ConsoleOut.println("PostgreSQL Server configured successfully");
                        } else {
                            ConsoleOut.println("PostgreSQL DBMigration Failed. Reason is " + portUsage);
                        }
                    } else {
                        ConsoleOut.println("We support only in-build PostgreSQL. Please Check the pgsql folder under " + System.getProperty("server.home"));
                    }
                    // Every PostgreSQL outcome, including an unavailable server or a busy port,
                    // ends the JVM here after a console message.
                    System.exit(0);
                    logger.log(Level.INFO, "*******************Ending to Migrate the database to PostgreSQL ****************************");
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                ConsoleOut.println("\n\nMIGRATION FAILED. Reason : " + ex.getMessage() + "\n");
                logger.log(Level.INFO, ex.getMessage());
                System.exit(0);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks sys.databases with a bound parameter, so the name is never spliced into the SQL. Any
     * failure returns false, which sends the caller into the create-database path. The caller
     * keeps ownership of conn.
     */
    private Boolean getDBAvailableStatus(Connection conn, String dbName) {
        Boolean isAvailable = false;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement("SELECT NAME FROM SYS.DATABASES WHERE NAME = ?");
            ps.setString(1, dbName);
            rs = ps.executeQuery();
            if (rs.next()) {
                isAvailable = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isAvailable;
    }

    /**
     * Opens its own connection from ChangeDBServer.getConnectionURL, logs every catalog name and
     * matches dbName ignoring case, so "ADAP" matches "adap". Both the result set and the
     * connection are closed before returning, and any failure yields false.
     */
    private Boolean getDBAvailableStatus(String stype, String server, String port, String dbName, boolean isWinAuthType,
            String domain, String user, String pword, String instanceName) {
        Boolean isAvailable = false;
        Connection conn = null;
        DatabaseMetaData dm = null;
        ResultSet rs = null;
        try {
            String conUrl = ChangeDBServer.getConnectionURL(stype, server, port, isWinAuthType, domain, instanceName);

            if (isWinAuthType) {
                conn = DriverManager.getConnection(conUrl);
            } else {
                conn = DriverManager.getConnection(conUrl, user, pword);
            }

            if (conn != null) {
                dm = conn.getMetaData();
                rs = dm.getCatalogs();
                logger.info("Given DataBase Name :: " + dbName);
                logger.info("Available Database in given SQL Server :: ");
                while (rs.next()) {
                    String availDBNames = rs.getString(1);
                    logger.info("\t\t" + availDBNames);
                    if (dbName.toLowerCase().equalsIgnoreCase(availDBNames.toLowerCase())) {
                        isAvailable = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isAvailable;
    }

    /**
     * In auto mode the instance is the second ';' part of the selected combo entry; in manual mode
     * it is the typed text. For example "HOST1;SQLEXPRESS;1433" gives SQLEXPRESS.
     */
    private String getInstanceDetails() {
        String instName="";
        if (autoConfig) {
            String instanceDetails = sqlinstance.getSelectedItem().toString();
            instName = getInstanceName(instanceDetails);
        }else {
            instName =instanceName.getText();
        }
        return instName;
    }
    /**
     * Method to check DB connection (Test Connection)
     */
    private void doCheckDBOperation() {

        String stype = serverType.getSelectedItem().toString();
        String sname = serverAddress.getText();
        String sport = port.getText();
        String db = database.getText();
        String domain = domainName.getText();
        String uname = userName.getText();
        String pwd = password.getText();

        String serverType = ("MSSQL Server".equals(stype)) ? "mssql" : (String) dbDetMap.get("DB_SERVER_NAME");
        boolean isWinAuthType = isWindowsAuthentication(stype);
        boolean validation = true;
        String err = null;
        String instanceName = null;
        if (serverType.equalsIgnoreCase("mssql")) {
            logger.info("Get InstaceDetails ");
            instanceName = getInstanceDetails();
            logger.info("Instance Name : "+instanceName);
        }

        if (sname.trim().equals("") && !isWinAuthType) {
            err = "Please enter the valid server address !!!";
            validation = false;
        } else if (sport.trim().equals("") && !isWinAuthType && (!serverType.equals("mssql"))) {

            err = "Please enter the valid server port !!!";
            validation = false;
        } else if (db.trim().equals("")) {
            err = "Please enter the valid database !!!";
            validation = false;
        } else if (uname.trim().equals("") && !isWinAuthType) {
            err = "Please enter the user name !!!";
            validation = false;
        } else {
            try {
                if (!isWinAuthType && !serverType.equals("mssql")) {
                    Integer.parseInt(sport);
                }
            } catch (Exception e) {
                err = "Please enter the valid server port !!!";
                validation = false;
            }
        }

        if(validation && !ChangeDBServer.checkDEMigrationStatus(logger)) {
            validation = false;
            err = "DataEngine data migration is going on. Please wait until the process will be done. Otherwise please contact support@vendor.example";
        } 

        if (!validation) {
            JOptionPane.showMessageDialog(null, err, alertTitle, JOptionPane.ERROR_MESSAGE);
        } else {
            // Starts as "no", so a check that throws ends with a dialog showing "no".
            String running = "no";
            try {
                logger.log(Level.INFO, "Going to check the db is running or not..");
                running = ChangeDBServer.isDBServerRunning(serverType, sname, sport, isWinAuthType, domain, uname, pwd, instanceName, logger);
                logger.log(Level.INFO, "Status : " + running);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("yes".equals(running)) {
                // For SQL Server the BCP check runs first. The success dialog still follows even
                // when BCP showed a warning.
                if ("MSSQL Server".equals(stype)) {
                    sqlServerValidation(sname, uname, pwd, isWinAuthType, instanceName);
                }
                JOptionPane.showMessageDialog(null, "Connection Established Successfully.", "Alert", JOptionPane.PLAIN_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, running, "Alert", JOptionPane.PLAIN_MESSAGE);
            }
        }
    }

    /**
     * Only the exact reply "BCP OK" passes. Any other text is shown as a warning, and a help page
     * is opened through the Windows rundll32 URL handler. A failure to launch it is only printed.
     */
    private void sqlServerValidation(String sname, String uname, String pwd, boolean isWinAuthType, String instanceName) {
        String bcpMsg = ChangeDBServer.checkBCPQuery(sname, isWinAuthType, uname, pwd, instanceName);
        logger.log(Level.INFO, "SQL Server Validation with BCP : \n \t Message : " + bcpMsg);
        if (!"BCP OK".equals(bcpMsg)) {
            JOptionPane.showMessageDialog(null, bcpMsg, alertTitle, JOptionPane.WARNING_MESSAGE);
            try {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler http://www.vendor.example/help/getting-started/migrating-mysql-to-mssql.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to get named Instance for MSSQL
     *
     * @param hostName host queried through the SQL Server Browser service
     */
    private Object[] getNamedInstance(String hostName) {
        // The buffer starts zero-filled, so it stays all zeros whenever no reply arrives; a reply
        // longer than 2048 bytes is cut off.
        byte[] bytBuffer = new byte[2048];
        logger.info("Given Host Name :: " + hostName);
        try {
            DatagramSocket ds = new DatagramSocket();
            ds.setSoTimeout(6000);
            InetAddress iadd = InetAddress.getByName(hostName);
            // Connecting the socket lets an ICMP port-unreachable reply surface as
            // PortUnreachableException instead of waiting for the timeout.
            ds.connect(iadd, 1434);
            byte[] msg = new byte[]{0x02};
            DatagramPacket dp = new DatagramPacket(msg, msg.length);
            ds.send(dp);

            DatagramPacket dpr = new DatagramPacket(bytBuffer, bytBuffer.length);
            ds.receive(dpr);
        } catch (PortUnreachableException ure) {
            String msg = "Unable to fetch the SQL server instances\n\nRoot Causes:\n";
            msg = msg + "1) SQL server is not installed in " + hostName + "\n";
            msg = msg + "2) There is a firewall blocking port 1434 on the server\n";
            msg = msg + "3) If you are using MSSQL Server 2005, Please start the 'SQL Server Browser' from the Services\n";

            logger.info("Message :: " + msg);
            JOptionPane.showMessageDialog(null, msg, alertTitle, JOptionPane.PLAIN_MESSAGE);
        } catch (UnknownHostException uhe) {
            logger.info("Unknown host : " + hostName);
            JOptionPane.showMessageDialog(null, "Unknown host : " + hostName, alertTitle, JOptionPane.PLAIN_MESSAGE);
        } catch (SocketTimeoutException ste) {
            logger.info("Socket Time out while fetching the database instances from host : " + hostName);
            JOptionPane.showMessageDialog(null, "Socket Time out while fetching the database instances from host : " + hostName, alertTitle, JOptionPane.PLAIN_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decodes all 2048 bytes with the default charset, trailing zeros included. trim removes
        // those zero characters, so an empty reply produces no entries.
        String instances = new String(bytBuffer);
        logger.info("Instance(s) :: " + instances);

        // Records are separated by ";;" and each record is key;value pairs.
        // "ServerName;HOST1;InstanceName;SQLEXPRESS;tcp;1433" becomes "HOST1;SQLEXPRESS;1433", and
        // a record without a tcp key yields only "HOST1;SQLEXPRESS".
        String instance[] = instances.split(";;");
        int len = instance.length;

        Vector<String> v = new Vector<String>();
        for (int i = 0; i < len; i++) {
            if (!instance[i].trim().equals("")) {
                String temp[] = instance[i].split(";");
                int l = temp.length;
                String val = "";
                for (int j = 0; j < l; j++) {

                    // Keys sit at even positions and values follow them. indexOf, not equals, lets
                    // a key match even when other characters precede it in the same token.
                    if (j % 2 == 0) {
                        if (temp[j].indexOf("ServerName") >= 0) {
                            val = val + temp[j + 1].trim();
                        } else if (temp[j].indexOf("InstanceName") >= 0) {
                            val = val + ";" + temp[j + 1].trim();
                        } else if (temp[j].indexOf("tcp") >= 0) {
                            val = val + ";" + temp[j + 1].trim();
                        }
                    }
                }
                v.add(val);
            }
        }
        return v.toArray();
    }

    /**
     * Returns whether Windows authentication is selected; applies only to MSSQL Server.
     *
     * @param stype is Database Type.
     */
    private boolean isWindowsAuthentication(String stype) {
        // Always false for PostgreSQL. For SQL Server, getSelectedObjects returns null when the
        // Windows radio is unselected, so a non-null result means it is selected.
        boolean isWinAuthType = false;
        if ("MSSQL Server".equals(stype)) {
            Object[] authType = winauthtype.getSelectedObjects();
            if (authType != null) {
                isWinAuthType = true;
            }
        }
        return isWinAuthType;
    }

    /**
     * Returns the second ';' part: "HOST1;SQLEXPRESS;1433" gives "SQLEXPRESS", while "HOST1" or
     * null gives "".
     */
    public static String getInstanceName(String instanceDetails) {
        String instanceName = "";
        try {
            if (instanceDetails != null) {
                String[] instanceDetailsArray = instanceDetails.split("\\;");
                if (instanceDetailsArray.length > 1) {
                    instanceName = instanceDetailsArray[1];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return instanceName;
    }

    /**
     * An argument of "true" selects data migration. The high-availability check exits before any
     * frame or log is created. The frame is then placed at 300,200 with size 430x600.
     */
    public static void main(String args[]) throws Exception {
        if (args.length > 0 && "true".equals(args[0])) {
            migrateData = true;
        }
        HAHandler.setProductHome(System.getProperty("server.home"));
        if (HAUtil.isHAEnabled()) {
            JOptionPane.showMessageDialog(null, "High availability setup must be disabled before you can change the database.", "Change DB - Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        ChangeDBServerGUI obj = new ChangeDBServerGUI();
        obj.setLocation(300, 200);
        obj.setSize(430, 600);
        obj.setVisible(true);
    }

    /**
     * Reshapes the form for PostgreSQL by hiding every SQL-Server-only control and prefilling the
     * fields from the in-built database details. The Test Connection button is hidden, so testing
     * is offered only for SQL Server.
     */
    public void callMYSQLUI(String sType) throws Exception {
        sqlinstance.setVisible(false);
        sqlinstancelabel.setVisible(false);

        authtypelabel.setVisible(false);
        winauthtype.setVisible(false);
        sqlauthtype.setVisible(false);

        domainlabel.setVisible(false);
        domainName.setVisible(false);

        migrateDataLabel.setVisible(true);
        migrateDataYesButton.setVisible(true);
        migrateDataNoButton.setVisible(true);

        sslRequireLabel.setVisible(false);
        sslRequireYesButton.setVisible(false);
        sslRequireNoButton.setVisible(false);
        autoConfigButton.setVisible(false);
        manualConfigButton.setVisible(false);

        instanceName.setVisible(false);
        instanceNameText.setVisible(false);

        testButton.setVisible(false);

        // Each of these relative 60-pixel moves is overridden by the absolute setBounds calls
        // below.
        database.setLocation((int) database.getLocation().getX(), (int) database.getLocation().getY() - 60);
        dblabel.setLocation((int) dblabel.getLocation().getX(), (int) dblabel.getLocation().getY() - 60);
        userLabel.setLocation((int) userLabel.getLocation().getX(), (int) userLabel.getLocation().getY() - 60);
        userName.setLocation((int) userName.getLocation().getX(), (int) userName.getLocation().getY() - 60);
        pwdlabel.setLocation((int) pwdlabel.getLocation().getX(), (int) pwdlabel.getLocation().getY() - 60);
        password.setLocation((int) password.getLocation().getX(), (int) password.getLocation().getY() - 60);

        saveButton.setLocation((int) saveButton.getLocation().getX(), (int) saveButton.getLocation().getY() - 60);
        cancelButton.setLocation((int) cancelButton.getLocation().getX(), (int) cancelButton.getLocation().getY() - 60);
        testButton.setLocation((int) testButton.getLocation().getX(), (int) testButton.getLocation().getY() - 60);

        serverType.setSelectedItem(sType);
        dblabel.setBounds(40, 180, 110, 15);
        database.setBounds(180, 180, 180, 19);

        userLabel.setBounds(40, 210, 110, 15);
        userName.setBounds(180, 210, 180, 19);
        pwdlabel.setBounds(40, 240, 110, 15);
        password.setBounds(180, 240, 180, 19);

        migrateDataLabel.setBounds(40, 270, 80, 25);
        migrateDataYesButton.setBounds(180, 270, 80, 25);
        migrateDataNoButton.setBounds(250, 270, 80, 25);


        cancelButton.setBounds(190, 300, 80, 25);
        testButton.setBounds(280, 300, 80, 25);
        saveButton.setBounds(100, 300, 80, 25);
        serverAddress.setText((String) dbDetMap.get("HOST_NAME"));
        // PORT must be stored as a Long; any other type makes this cast throw ClassCastException,
        // which the type listener catches and prints.
        String portNo = ((Long) dbDetMap.get("PORT")).toString();
        port.setText(portNo);
        userLabel.setVisible(true);
        pwdlabel.setVisible(true);
        userName.setVisible(true);
        password.setVisible(true);

        database.setText("adap");
        userName.setText("adaudit");
        password.setText("");

        portlabel.setVisible(true);
        port.setVisible(true);
        // When the current database is SQL Server, the database field is cleared and the stored
        // USENAME value replaces the default user name.
        String stype = ChangeDBServer.getActiveDB();
        if (stype.equals("mssql")) {
            database.setText("");
            userName.setText((String) dbDetMap.get("USENAME"));
            password.setText("");
        }

    }

    /**
     * Reshapes the form for SQL Server and prefills it from the stored "mssql" details. The
     * authentication mode comes from the current configuration, and the SSL choice comes from
     * sslNeeded.
     */
    public void callMSSQLUI() throws Exception {
        HashMap hash = null;

        sqlinstance.setVisible(true);
        sqlinstancelabel.setVisible(true);

        authtypelabel.setVisible(true);
        winauthtype.setVisible(true);
        sqlauthtype.setVisible(true);
        migrateDataLabel.setVisible(true);
        migrateDataYesButton.setVisible(true);
        migrateDataNoButton.setVisible(true);
        sslRequireLabel.setVisible(true);
        sslRequireYesButton.setVisible(true);
        sslRequireNoButton.setVisible(true);
        autoConfigButton.setVisible(true);
        manualConfigButton.setVisible(true);
        instanceName.setVisible(false);
        instanceNameText.setVisible(false);


        testButton.setVisible(true);

        // Each of these relative 60-pixel moves is overridden by the absolute setBounds calls that
        // follow.
        migrateDataLabel.setLocation((int) migrateDataLabel.getLocation().getX(), (int) migrateDataLabel.getLocation().getY() + 60);
        migrateDataYesButton.setLocation((int) migrateDataYesButton.getLocation().getX(), (int) migrateDataYesButton.getLocation().getY() + 60);
        migrateDataNoButton.setLocation((int) migrateDataNoButton.getLocation().getX(), (int) migrateDataNoButton.getLocation().getY() + 60);

        sslRequireLabel.setLocation((int) sslRequireLabel.getLocation().getX(), (int) sslRequireLabel.getLocation().getY() + 60);
        sslRequireYesButton.setLocation((int) sslRequireYesButton.getLocation().getX(), (int) sslRequireYesButton.getLocation().getY() + 60);
        sslRequireNoButton.setLocation((int) sslRequireNoButton.getLocation().getX(), (int) sslRequireNoButton.getLocation().getY() + 60);



        authtypelabel.setLocation((int) authtypelabel.getLocation().getX(), (int) authtypelabel.getLocation().getY() + 60);
        winauthtype.setLocation((int) winauthtype.getLocation().getX(), (int) winauthtype.getLocation().getY() + 60);
        sqlauthtype.setLocation((int) sqlauthtype.getLocation().getX(), (int) sqlauthtype.getLocation().getY() + 60);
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


        dblabel.setBounds(40, 240, 110, 15);
        database.setBounds(180, 240, 180, 19);
        migrateDataLabel.setBounds(40, 270, 133, 15);
        migrateDataYesButton.setBounds(173, 270, 60, 15);
        migrateDataNoButton.setBounds(233, 270, 60, 15);
        sslRequireLabel.setBounds(40, 300, 133, 15);
        sslRequireYesButton.setBounds(173, 300, 60, 15);
        sslRequireNoButton.setBounds(233, 300, 60, 15);
        authtypelabel.setBounds(40, 330, 110, 15);
        winauthtype.setBounds(35, 360, 170, 15);
        sqlauthtype.setBounds(205, 360, 190, 15);
        domainlabel.setBounds(40, 390, 110, 15);
        domainName.setBounds(180, 390, 180, 19);
        userLabel.setBounds(40, 420, 110, 15);
        userName.setBounds(180, 420, 180, 19);
        pwdlabel.setBounds(40, 450, 110, 15);
        password.setBounds(180, 450, 180, 19);
        cancelButton.setBounds(190, 480, 80, 25);
        testButton.setBounds(280, 480, 80, 25);
        saveButton.setBounds(100, 480, 80, 25);

        hash = ChangeDBServer.getDBDetails("mssql");

        // setSelected does not fire the auth radios' action listeners, so the visibility each mode
        // needs is set here directly. Coming from mysql or postgres, SQL authentication defaults
        // to "sa" with an empty password.
        if (!ChangeDBServer.isWinAuthType()) {
            winauthtype.setSelected(false);
            sqlauthtype.setSelected(true);
            domainlabel.setVisible(false);
            domainName.setVisible(false);
            userLabel.setVisible(true);
            userName.setVisible(true);
            pwdlabel.setVisible(true);
            password.setVisible(true);
            String stype = ChangeDBServer.getActiveDB();
            userName.setText((String) hash.get("USERNAME"));
            if (stype.equals("mysql") || stype.equals("postgres")) {
                userName.setText("sa");
                password.setText("");
            }
        } else {
            sqlauthtype.setSelected(false);
            winauthtype.setSelected(true);
            domainlabel.setVisible(false);
            domainName.setVisible(false);
            domainName.setText((String)hash.get("DOMAINNAME"));
            userLabel.setVisible(false);
            userName.setVisible(false);
            userName.setText("");
            pwdlabel.setVisible(false);
            password.setVisible(false);
            password.setText("");
        }

        // Restores only the radio state; setSelected fires no action listeners, so
        // ChangeDBServer.mssql_ssl_require keeps whatever the handlers last set.
        if (sslNeeded) {
            sslRequireYesButton.setSelected(true);
            sslRequireNoButton.setSelected(false);
        } else {
            sslRequireNoButton.setSelected(true);
            sslRequireYesButton.setSelected(false);
        }
        // Refills the fields that the type listener cleared from the stored details; the password
        // is always left blank.
        serverAddress.setText((String) hash.get("HOST"));
        port.setText((String) hash.get("PORT"));
        database.setText((String) hash.get("DATABASE"));
        password.setText("");

        port.setVisible(false);
        portlabel.setVisible(false);
    }

}
