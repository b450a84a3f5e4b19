package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

/**
 * Opens a JDBC connection on a separate thread so that a hanging login
 * can be abandoned once the timeout has elapsed.
 */
public class DBSocketConnection {
	String urlName = null,userName = null , passWord = null , driverName = null; 
	String servername = null;
	boolean migration = false;
	int connectTimeout = 5, connectTimeoutHANA = 20, sessionTimeout = 5, oracleSocketTimeout = 300 ;
	Object con = null;
	String sslEncryption = null, keyStoreType = null;
	String keyStorePath = null, keyStorePass = null;
	String trustStoreType = null, trustStorePath = null, trustStorePass = null;
	String mssqlKerberosAuth = null;
	String hostInCert = null;
	public Exception exception = null;
	boolean publicKeyRetrieval = false;
	boolean multisubnetforMssql = false;
        
	public Connection connect(Properties connectProp) throws SQLException{
		
		// This is in milliseconds: socketTimeOut*4 seconds plus one second. With socketTimeOut 10
		// it is 41000. Drivers get loginTimeout 4*socketTimeOut seconds, so the join outlasts the
		// driver's own login timeout by one second.
		int timeout = (Constants.socketTimeOut * 4)*1000+1000;
		
		urlName = connectProp.getProperty("url"); //No i18N
		userName = connectProp.getProperty("userName"); //No i18N
		passWord = connectProp.getProperty("passWord"); //No i18n
		driverName = connectProp.getProperty("driverName"); //No i18n
		connectTimeout = timeout;
		
		if(connectProp.getProperty("connectTimeout") != null){
			// This value, in seconds, is used only for SAP HANA and is multiplied by 1000 at 395.
			// The default 20 gives 20000 ms. A non-integer value throws NumberFormatException.
			connectTimeoutHANA = Integer.parseInt(connectProp.getProperty("connectTimeout")); //No i18N
		}
		if(connectProp.getProperty("hostnameinCertificate") != null){
			hostInCert = connectProp.getProperty("hostnameinCertificate"); //No i18N
		}
		// This is used only for DriverSapDB and is multiplied by 60 there, so the default 5 gives
		// 300.
		sessionTimeout = Integer.parseInt(connectProp.getProperty("timeout","5")); //No i18n
		if(connectProp.getProperty("servername") != null){ //NO i18N
			servername = connectProp.getProperty("servername");
		}
		sslEncryption = connectProp.getProperty("ssl"); //No i18N
		mssqlKerberosAuth = connectProp.getProperty("kerberos"); //No i18N
		// The default is 20*socketTimeOut seconds, converted to milliseconds for
		// oracle.jdbc.ReadTimeout. With socketTimeOut 10 that is 200, then 200000.
		oracleSocketTimeout = Integer.parseInt(connectProp.getProperty("oracleSocketTimeout", String.valueOf(5 * ((Constants.socketTimeOut *4)))));//Nio i18N
		try{
			// parseBoolean returns false for null instead of throwing.
			migration=Boolean.parseBoolean(connectProp.getProperty("migration"));
		}catch(Exception e){
			migration = false;
		}
		keyStorePath = connectProp.getProperty("javax.net.ssl.keyStore"); //NO I18N
		keyStorePass = connectProp.getProperty("javax.net.ssl.keyStorePassword"); //NO I18N
		trustStorePath = connectProp.getProperty("javax.net.ssl.trustStore"); //No i18N
		trustStorePass = connectProp.getProperty("javax.net.ssl.trustStorePassword"); //No i18N
		keyStoreType = FIPSUtil.getKeyStoreType();
		trustStoreType = FIPSUtil.getKeyStoreType();
		// Only the key's presence counts; a value of "false" still enables it.
		publicKeyRetrieval = connectProp.containsKey("allowPublicKeyRetrieval");
		multisubnetforMssql = connectProp.containsKey("multiSubnetFailover");
		dbSoketThread thread = new dbSoketThread();
		thread.setName("DBConnection -"+urlName+"-Time-"+new java.util.Date().toString());
		
			thread.start();
			try {
				thread.join(timeout,1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{
				// interrupt does not reliably stop a blocking socket read, so the worker may keep
				// running. The caller still sees a timeout.
				synchronized(this){
				if(thread.isAlive() && !thread.done){
					AMLog.debug("DBSocketConnection interrupting the thread which is alive more than "+timeout+" ms. for urlname:"+urlName+" with userName::"+userName);
					thread.interrupt();
					thread.abandoned = true;
					con = new SQLException("Login timed out"); //No i18N
				}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		try {
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The outcome is one of these: a SQLException (including the timeout) is thrown, or a
		// Connection is returned. A non-SQL exception is kept in exception only for the Oracle and
		// HANA drivers; every other case returns null.
		if(con != null){
			if(con instanceof SQLException){
				throw (SQLException)con;
			}else if(con instanceof Connection){
				return (Connection)con;
			}else{
				if(((driverName.indexOf("oracle.jdbc.driver.OracleDriver") != -1) || (driverName.indexOf("com.sap.db.jdbc.Driver")!=-1)) && con instanceof java.lang.Exception){ //No i18n
					exception = (java.lang.Exception)con;			
				}
			}
		}
		return null;
	}
	
	public Connection connectWithException(Properties connectProp) throws SQLException, Exception{
		Connection conn = null;
		try{
			conn = connect(connectProp);
		}catch(SQLException exception){
		throw exception;
		}catch(Exception e){
			throw e;
		}
		// null is returned only when no exception was recorded for this call.
		if(conn == null){
			if(this.exception != null)
				throw this.exception;
		}
		return conn;
	}
	class dbSoketThread extends Thread {
		boolean done = false, abandoned = false;
		public void run(){
			Driver d = null;
			Properties p1 = new Properties();
			try {
			d = (Driver) Class.forName(driverName).newInstance();
			} catch (Exception e) {
			e.printStackTrace();
			}
			// A literal "NULL" in any case is treated as absent and sent as an empty string.
			if( (userName != null) && !userName.equalsIgnoreCase("NULL")){ //No i18N
			p1.put("user", userName); //NO i18N
			}else{
			p1.put("user", ""); //NO i18N
			}
			if( (passWord != null) && !passWord.equalsIgnoreCase("NULL")){ //No i18N
                        p1.put("password", passWord); //NO i18N
			}else{
			p1.put("password", ""); //NO i18N
			}
			if((servername != null)){ // No I18N
				p1.put("servername", servername); // No I18N
			}       
			if(driverName.indexOf("postgresql") != -1){ //No i18n
				p1.put("loginTimeout", Integer.toString(4 * Constants.socketTimeOut )); //No i18n
				p1.put("connectTimeout", Integer.toString(10 * Constants.socketTimeOut )); //No i18n
				p1.put("socketTimeout", Integer.toString(10 * Constants.socketTimeOut )); //No i18n
				p1.put("ApplicationName", "ApplicationsManager");//No I18N
			}else if (driverName.indexOf("net.sourceforge.jtds.jdbc.Driver") != -1) { //No i18n
				p1.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));//No i18n
				p1.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut));//No i18n
				p1.put("appName", "ApplicationsManager");//No i18n
				if("true".equalsIgnoreCase(mssqlKerberosAuth) || urlName.indexOf("useKerberos=true")!= -1){//No I18N
					p1 = configureKerberosParametersForMSSQL(p1);
					p1.put("useKerberos","true");//No i18N
				}
				if(urlName.indexOf("domain=")!= -1){//No i18N
					p1.put("useNTLMv2", "true");//No i18N
				}
				if(!migration){
					if("request".equalsIgnoreCase(sslEncryption)){ // No i18n
						p1.put("ssl", "request"); // No i18n
					}	
				}else{
					p1.put("ssl", "request"); // No i18n
				}
				if(multisubnetforMssql){
					p1.put("multiSubnetFailover", "true"); // No i18N
				}	
			}else if (driverName.indexOf("com.microsoft.sqlserver.jdbc.SQLServerDriver")!= -1){ // No I18N
				p1.put("userName", p1.getProperty("user"));//No i18N
				p1.remove("user");//No I18N
				p1.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
				// socketTimeout is in milliseconds here while loginTimeout stays in seconds.
				p1.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut*1000));//No i18n
				p1.put("applicationName", "ApplicationsManager");//No i18n
				p1.put("sendStringParametersAsUnicode", "true"); // No i18N
				p1.put("queryTimeout", DBUtil.getServerConfigValue("am.query.timeout")); // No i18N				
				// The domain check below runs after this, so domain= in the URL overrides the
				// scheme with NTLM.
				if("true".equalsIgnoreCase(mssqlKerberosAuth) || urlName.indexOf("authenticationScheme=JavaKerberos")!= -1){//No I18N
					p1 = configureKerberosParametersForMSSQL(p1);
					p1.put("integratedSecurity", "true");//No i18N
					p1.put("authenticationScheme", "JavaKerberos");//No i18N
				}
				if(urlName.indexOf("domain=")!= -1){//No i18N
					p1.put("integratedSecurity", "true");//No i18N
					p1.put("authenticationScheme", "NTLM");//No i18N
				}
				if(("request").equalsIgnoreCase(sslEncryption)){ //No I18N
					p1.put("sslProtocol", "TLSv1.2"); //No i18N
				}
				if(multisubnetforMssql){					
					p1.put("multiSubnetFailover", "true"); // No i18N
				}
			}else if (driverName.indexOf("com.ibm.db2.jcc.DB2Driver") != -1){ // No i18N
			
				p1.put("connectionTimeout", 4 * Constants.socketTimeOut );
				p1.put("commandTimeout",10 * Constants.socketTimeOut );
				if(("true").equalsIgnoreCase(sslEncryption)){ //No i18N
					  p1.put("sslConnection", "true"); //No i18N
					  p1.put("sslTrustStoreLocation", Constants.APM_TRUSTSTORE_PATH); // NO i18N				  
					  p1.put("sslTrustStorePassword", AMSecurityUtil.getAPMTrustStorePassword()); // NO i18N
					  p1.put("sslTrustStoreType", FIPSUtil.getKeyStoreType()); // NO i18N
					  AMLog.info("[DBSocketConnection.java : connect] - SSL authentication for DB2 Server with url"+urlName); // No i18N
				}

			}else if (driverName.indexOf("oracle.jdbc.driver.OracleDriver") != -1) {
				if(DBUtil.getGlobalConfigValueasBoolean("am.oracle.disableOOB")){
					p1.put("oracle.net.disableOob", "true");//No i18n
				}	
				p1.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
				p1.put("oracle.jdbc.ReadTimeout",  String.valueOf(oracleSocketTimeout *1000));
				// Stores are passed only when type, path and password are all set.
				if(trustStoreType != null && trustStorePath != null && trustStorePass != null){ // No i18N				
					p1.put("javax.net.ssl.trustStoreType", trustStoreType);// NO i18N
					p1.put("javax.net.ssl.trustStore", trustStorePath);// NO i18N
					p1.put("javax.net.ssl.trustStorePassword", trustStorePass);// NO i18N
				}
				if(keyStoreType != null && keyStorePath != null && keyStorePass != null){// No i18N					
					p1.put("javax.net.ssl.keyStoreType", keyStoreType);//NO i18N
					p1.put("javax.net.ssl.keyStore", keyStorePath);//NO i18N
					p1.put("javax.net.ssl.keyStorePassword", keyStorePass);//NO i18N
				}
				 
			} else if(driverName.indexOf("org.gjt.mm.mysql.Driver") != -1 || (driverName.indexOf("org.mariadb.jdbc.Driver") != -1) ){ //nO i18n			
				p1.put("connectTimeout", String.valueOf(4 * Constants.socketTimeOut*1000)); //No i18n
				p1.put("socketTimeout", String.valueOf(4 * Constants.socketTimeOut*1000)); //No i18N
				if(("true").equalsIgnoreCase(sslEncryption)){ //No i18n
					p1.put("verifyServerCertificate", "true"); //NO i18N 
					p1.put("requireSSL", "true"); //NO i18N
					p1.put("sslMode", "VERIFY_CA"); // NO i18N
					// Only the gjt driver gets useSSL and keystore URLs. The APM truststore also
					// serves as the client keystore.
					if((driverName.indexOf("org.gjt.mm.mysql.Driver") != -1)){ //nO i18n	
						p1.put("useSSL","true"); //No i18N
						p1.put("trustCertificateKeyStoreUrl", "file:"+Constants.APM_TRUSTSTORE_PATH); // NO i18N
						p1.put("trustCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword()); // NO i18N
						p1.put("clientCertificateKeyStoreUrl", "file:"+Constants.APM_TRUSTSTORE_PATH); // NO i18N
						p1.put("clientCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword()); // NO i18N
					}
					AMLog.info("[DBSocketConnection.java : connect] - Force authentication for MySQL Server with url"+urlName); // No i18N
				}else{ 
					p1.put("useSSL","false"); //No i18N
					if(publicKeyRetrieval){ // No i18N
						p1.put("allowPublicKeyRetrieval", "true"); // No i18N
					}
					AMLog.info("[DBSocketConnection.java : connect] - non-SSL authentication for MySQL Server with url"+urlName); // No i18N
				}
			} else if(driverName.indexOf("DriverSapDB")!= -1) { //No i18N
				p1.put("connectiontimeout", 4 * Constants.socketTimeOut*1000);//NO i18N
				p1.put("timeout", sessionTimeout * 60);//NO i18N
		
			}
			else if(driverName.indexOf("com.sap.db.jdbc.Driver")!= -1) //No i18N
			{
				p1.put("connectTimeout", String.valueOf(connectTimeoutHANA * 1000));//No i18N
				if(("true").equalsIgnoreCase(sslEncryption)){ //No i18N
					p1.put("encrypt","TRUE"); // No i18N
					p1.put("validateCertificate","TRUE"); // No i18N
					p1.put("keyStore", Constants.APM_TRUSTSTORE_PATH); //No i18N
					p1.put("keyStorePassword", AMSecurityUtil.getAPMTrustStorePassword()); // No i18N
					p1.put("trustStore", Constants.APM_TRUSTSTORE_PATH); // No i18N
					p1.put("trustStorePassword", AMSecurityUtil.getAPMTrustStorePassword()); // No i18N
					if (SecurityUtil.isValid(hostInCert)) {
						p1.put("hostNameinCertificate",hostInCert); // No i18N
					}
					AMLog.info("[DBSocketConnection.java : connect] - SSL authentication for SAP HANA with url"+urlName); // No i18N
				}         
			}
			// This is checked outside the driver chain, so it adds to whatever the matching branch
			// set.
			if(driverName.indexOf("sybase")!=-1){
				p1.setProperty("ENCRYPT_PASSWORD", "true");
				p1.setProperty("JCE_PROVIDER_CLASS","org.bouncycastle.jce.provider.BouncyCastleProvider");
			}
			Object result;
			try{
				result=d.connect(urlName, p1);
			}catch(Exception e){
				// A failed driver load leaves d null. The resulting exception is stored here like
				// any connect failure.
				result=e;
			}
			boolean keep;
			synchronized(DBSocketConnection.this){
				done = true;
				keep = !abandoned;
				if(keep){
					con=result;
				}
			}
			if(!keep && result instanceof Connection){
				try{
					((Connection)result).close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			}
		}

	/**
	 * This mutates and returns the same Properties. It removes "user", and removes "password" only
	 * if it is blank after trim. The system properties it sets are JVM-wide and affect every
	 * Kerberos login in the process.
	 */
	public Properties configureKerberosParametersForMSSQL(Properties p1){
		p1.remove("user");
		if(p1.getProperty("password")!= null && p1.getProperty("password").trim().isEmpty()){
			p1.remove("password");
		}
		//Kerberos details are read from serverhome/conf/KerberosConfigurations/MSSQL/krb5.ini (Windows) or krb5.conf
		String home=System.getProperty("user.dir");  //No i18N
		String filePath= home+File.separator+"conf"+File.separator+"KerberosConfigurations"+File.separator+"MSSQL";  //No i18N
		// The krb5 file is chosen by OS and set only if it exists; otherwise the JVM's default
		// lookup stays. The path is relative to the working directory.
		boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows"); //No i18N
		if(iswindows){
			File file = new File(filePath+File.separator+"krb5.ini");  //No i18N
			if(file.exists()){
				System.setProperty("java.security.krb5.conf", filePath+File.separator+"krb5.ini"); //No i18N	
			}
		}else{
			File file = new File(filePath+File.separator+"krb5.conf"); //No i18N
			if(file.exists()){
				System.setProperty("java.security.krb5.conf", filePath+File.separator+"krb5.conf"); //No i18N	
			}
		}
		System.setProperty("javax.security.auth.useSubjectCredsOnly","false"); //No i18N
		return p1;
	}
}
