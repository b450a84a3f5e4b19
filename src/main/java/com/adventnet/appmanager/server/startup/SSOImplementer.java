/*
 * Switches the web application between CAS single sign-on and its normal login when the server
 * starts. doSSOChanges compares the wanted state (Constants.ssoEnabled and the first-start flag)
 * with the SSO.Enabled row in AM_GLOBALCONFIG, read through the static connection opened by the
 * static block. It then either rewrites the CAS filters in WEB-INF/web.xml, or restores web.xml
 * from WEB-INF/backup. On the admin server, the apply path also unpacks the cas archive and points
 * its data source at the product database. The web.xml DOM lives in ddDocument from its parse in
 * modifySSOFile until the edits by findAndReplace and removeSecurityConstraint are written back.
 * doSSOChanges closes the shared connection at the end, so the database can be used once per class
 * load.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SSOImplementer 
{

	/**
	 * These paths are relative to the working directory, so the process must run from the web
	 * application root; confFilePath instead starts from the webnms.rootdir system property.
	 */
	private static  String webInfDir = "."+File.separator+"WEB-INF";
	private static  String backUpFileDir = webInfDir+File.separator+"backup";
	private static  String ddFile = webInfDir+File.separator+"web.xml";
	private static  String confFilePath = System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
	private static String tWebAppDir = "."+File.separator+"apache"+File.separator+"tomcat"+File.separator+"webapps";
	/**
	 * Set only by modifySSOFile's parse; findAndReplace, replaceFilterValues and
	 * removeSecurityConstraint all edit this tree and need that parse to have run first.
	 */
	private Document ddDocument=null;
	/**
	 * Shared by every instance; opened once in the static block and closed at the end of
	 * doSSOChanges. It stays null if opening failed.
	 */
	private static Connection con = null;
	static HashMap sqlDetails = new HashMap();

    static
    {
    	try
    	{
    		String dbType=System.getProperty("am.dbserver.type");
    		// A pgsql type (any case) uses the PostgreSQL helper, any other type the generic one;
    		// both return a map holding the Connection under "connection". An unset property
    		// throws here and lands in the catch, leaving con null.
    		sqlDetails = dbType.equalsIgnoreCase("pgsql")?StartServer.getPGSQLConnection():StartServer.getConnection();
    		con = (Connection)sqlDetails.get("connection");
    	}
    	catch(Throwable th)
    	{
        			// Failures are only logged, so the class still loads.
        			SystemUtil.cout.println("Unable to establish dbconnection "+th.getMessage());
        			th.printStackTrace();
    	}
    }
    
	public static void main(String[] args)
	{
		// Checked exceptions from doSSOChanges are printed, not rethrown, so the process exits
		// normally either way.
		SSOImplementer sso = new SSOImplementer();
		try
		{
			sso.doSSOChanges();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}

	}



	/**
	 * Method to check , if the SSO need to be enabled, if so execute the files related to SSO
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public void doSSOChanges() throws IOException, ParserConfigurationException, SAXException
	{
		// First branch: SSO is wanted but not yet recorded, or this is a first start and the flag
		// is already recorded, even if ssoEnabled is false. Second branch: SSO is recorded but no
		// longer wanted, so revert. Third branch: wanted and already recorded, so reapply to
		// refresh host and port values. Example: ssoEnabled true with a stored "false" takes the
		// first branch; ssoEnabled false with no row takes none, and only disableCreateDomainUser
		// runs.
		if((Constants.ssoEnabled && !getSSOFlag()) || (AMAutomaticPortChanger.FIRST_TIME_AM_START && getSSOFlag()))
		{
			// The CAS webapp is only set up on the admin server
			if(EnterpriseUtil.isAdminServer)
			{
					modifyCASArchive();
			}
			try
			{
				modifySSOFile();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			if(AMAutomaticPortChanger.FIRST_TIME_AM_START)
			{
				// Only on a first start is the flag also written to AMServer.properties.
				setSSOInPropFile(true);
			}
		}
		else if(!Constants.ssoEnabled && getSSOFlag() )
		{
			try
			{
				revertOriginal();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		else  if(Constants.ssoEnabled )
		{
			// The CAS webapp is only set up on the admin server
			if(EnterpriseUtil.isAdminServer)
			{
					modifyCASArchive();
			}
			try
			{
				modifySSOFile();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		// Runs on every path, and before the close below, because it may write through setValue.
		disableCreateDomainUser();
		// con is never reopened, so nothing in this class can reach the database after this point.
		if(con != null){
        			try{
        				con.close();
        			}catch(SQLException e){
        				e.printStackTrace();
        			}
        		}
	}

	/**
	 * Checks whether the cas archive is extracted, if not extract in tomcat webapps location
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws IOException 
	 */
	private void modifyCASArchive() throws ParserConfigurationException, SAXException, IOException
	{
		try {
			String casPath = "webapps"+File.separator+"cas";
			// Resolves the cas folder under Tomcat's webapps through AMSecurityUtil.
			File casDir=AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_TOMCAT_FOLDER, casPath);
			// Extracts only when the folder is missing. modifyDeployerConfig still runs every
			// time, so the database settings are refreshed on each start.
			if(!casDir.exists() && !casDir.isDirectory()){
				String archive = getArchiveFile();
				unzipCASWarFile(new File(archive).getCanonicalPath(),casDir.getCanonicalPath());
			}
			modifyDeployerConfig();
		}
		catch (Exception e) {
			// Any failure, in extraction or in the XML edit, is printed and swallowed, so the
			// web.xml changes still go ahead.
			e.printStackTrace();
		}
	}
	
	/**
	 * Searches the cas war/zip archive file in tomcat webapps location
	 * @return Returns the path of the cas archive or null if file not present
     */	
private String getArchiveFile(){
		// Returns the first plain file whose name starts with "cas", such as cas.war. listFiles
		// has no fixed order, so with several matches the choice is not fixed. Returns null when
		// nothing matches.
		File webAppDir = new File(tWebAppDir);
		for(File file : webAppDir.listFiles()) {
			String fileName = file.getName();
			if(!file.isDirectory() && fileName.startsWith("cas")){
				return tWebAppDir+File.separator+fileName;
			}
		}
		return null;
	}

	/**
	 * Unzip the CAS artifact and extract contents in the tomcat webapp directory
	 * @param warFilePath Absloute path of the cas archive
	 * @param outputDir target directory for the cas archive extraction
	 */
	private  void unzipCASWarFile(String warFilePath, String outputDir){
		// try-with-resources closes the archive after every entry has gone through extractEntry.
		try(ZipFile warFile=new ZipFile(warFilePath);){
			Enumeration<? extends ZipEntry> entries = warFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				extractEntry(warFile,entry,outputDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void extractEntry(ZipFile warFile,ZipEntry entry,String outputDir) throws IOException{
		try{
			// The target is rebuilt from the entry name under webapps/cas. The canonical-path
			// check below then refuses any name, such as one containing "..", that resolves
			// outside outputDir.
			String casPath = "webapps"+File.separator+"cas"+File.separator+entry.getName();
			File outputFile=AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_TOMCAT_FOLDER, casPath);
			String canonicalOutputPath = outputFile.getCanonicalPath();
			if(!canonicalOutputPath.startsWith(new File(outputDir).getCanonicalPath())) {
				// This IOException is caught by the catch at the end of the method and printed, so
				// the bad entry is skipped and extraction moves on to the next one.
				throw new IOException("Entry is outside of the target dir: " + outputFile.getAbsolutePath());
			}
			if (entry.isDirectory()) {
				createDirectory(outputFile);
			} else {
				// File entries create their parent first, because an archive may list a file
				// before, or without, its directory entry.
				File parentDir = outputFile.getParentFile();
				createDirectory(parentDir);
				try(InputStream inputStream = warFile.getInputStream(entry);
					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));){
					final int BUFFER_SIZE = 4096;
					byte[] buffer = new byte[BUFFER_SIZE];
					int bytesRead;
					// Copies in 4096-byte chunks until read returns -1; closing the buffered
					// stream flushes the last chunk.
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createDirectory(File dir) {
		if(!dir.exists()) {
			// mkdirs also creates missing parents. The RuntimeException on failure is caught by
			// extractEntry's generic catch.
			if(!dir.mkdirs()) {
		        throw new RuntimeException("Failed to create directory: " + dir);
		    }
		}
	}
	
		
	/**
	 * Method to modify the deployerConfigcontext XML file, for replacing the DB details with the ones from database_params.conf.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void modifyDeployerConfig() throws ParserConfigurationException, SAXException, IOException
	{
		// Tomcat's bundled DBCP2 pool class, written into the dataSource bean.
		String dsClassName="org.apache.tomcat.dbcp.dbcp2.BasicDataSource";
		// Relative to the working directory, so it must point at the same cas folder that
		// modifyCASArchive extracted.
		final String deployerConfigFile = tWebAppDir+File.separator+"cas"+File.separator+"WEB-INF"+File.separator+ "deployerConfigContext.xml" ;
		final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setValidating(false);
		final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// External entities are not resolved
		docBuilder.setEntityResolver(new EntityResolver()
        	{
        		@Override
        		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
        		{
        			// Every external entity, including a DOCTYPE's DTD, resolves to empty input,
        			// so parsing needs no network or file lookup.
        			return new InputSource(new StringReader(""));
        		}
        	});
		Document document = docBuilder.parse(deployerConfigFile);

		// Only the first bean with id "dataSource" is changed, then the loop breaks. Beans without
		// an id are skipped.
		NodeList nodeList = document.getElementsByTagName("bean");
		
		for(int bean=0; bean<nodeList.getLength(); bean++)
	    {
	    	Node node = nodeList.item(bean);
	    	NamedNodeMap attributeList = node.getAttributes();
	    	Node nodeAttr = attributeList.getNamedItem("id");
	    	if(nodeAttr != null)
	    	{
	    		String id = nodeAttr.getNodeValue();
	    		if("dataSource".equals(id))
	    		{
	    			// Modifying the class atribute value of dataSource node
	    			Node dsClassNode = attributeList.getNamedItem("class");
	    			dsClassNode.setNodeValue(dsClassName);
	    			
	    			// Driver, URL, user and password come from conf/database_params.conf, so CAS
	    			// uses the same database as the server.
	    			String filePath="."+File.separator+"conf"+File.separator+"database_params.conf";
    	    		DBParamsParser dbp = DBParamsParser.getInstance(new File(filePath));
	    			Properties props = new Properties();

                 	props.setProperty("driverClassName", dbp.getDriverName());
                    props.setProperty("url", dbp.getURL());
                    props.setProperty("username", dbp.getUserName());
                    props.setProperty("password", dbp.getPassword());
                    // These two make the pool test each connection before lending it. setNodeValue
                    // appends them if the bean has no such properties.
                    props.setProperty("testOnBorrow", "true");
                    props.setProperty("validationQuery", "select 1");
	    			
	    			//Setting the attribute values of the javax.sql.DataSource bean
	    			setNodeValue(props,(Element) node);
	    			break;	    			
	    		}
	    	}
	    }
		// Merges adjacent text nodes before the tree is serialized.
		document.getDocumentElement().normalize();
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		DOMSource source = new DOMSource(document);
		// The result overwrites the same file the document was parsed from.
		StreamResult result = new StreamResult(deployerConfigFile);
		// The Transformer writes no DOCTYPE unless told to, so the public and system ids are
		// copied to keep the declaration.
		DocumentType doctype = document.getDoctype();
		if(doctype != null)
		{
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
		}
		try {
			transformer.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each <property> under the bean, the method removes its name from props; a match has its
	 * first <value> text replaced. Keys still left in props had no element and are appended as new
	 * <property name=...><value>...</value></property> children. Example: a bean with
	 * driverClassName, url, username and password gets those four overwritten, and testOnBorrow
	 * and validationQuery are appended.
	 */
	private void setNodeValue(final Properties props, final Element element) {
		// iterate through all the property values. and set particular value based on name.
		final NodeList nodeList = element.getElementsByTagName("property");
		final Document document = element.getOwnerDocument();
		for ( int j = 0; j < nodeList.getLength(); j++ ){
			try{
				final Element childNode = (Element)nodeList.item(j);
				final NamedNodeMap attributeList = childNode.getAttributes();
			    final Node nodeAttr = attributeList.getNamedItem("name");  // The name attribute holds the property key
			    // Removing the key marks it as handled. A second property element with the same
			    // name therefore gets null and keeps its old value, and names not in props are
			    // left untouched.
			    final String value = (String)props.remove(nodeAttr.getNodeValue());
			    final Node valueNode = childNode.getElementsByTagName("value").item(0);
			    if(value != null){
			    	valueNode.setTextContent(value);
			    }
				}catch(final DOMException e){
					e.printStackTrace();
				}
		}
		if(!props.isEmpty()){
			final Enumeration propenum = props.propertyNames();    	
			while(propenum.hasMoreElements()){
				final String key = (String)propenum.nextElement();
				final String value = props.getProperty(key); 
				final Element borrowNode = document.createElement("property");
				borrowNode.setAttribute("name", key);
				final Element elevalue = document.createElement("value");
				elevalue.appendChild(document.createTextNode(value));
				borrowNode.appendChild(elevalue);
				element.appendChild(borrowNode);
			}
		}
	}
	

	/**
	 * Method  to set / update the SSO flag in AMServer.properties file.
	 *
	 * @param enabled
	 * @throws IOException
	 */
	private void setSSOInPropFile(boolean enabled) throws IOException
	{
	    // Loads all of AMServer.properties, sets am.sso.enabled to "true" and stores the whole set
	    // back. Properties.store rewrites the file, so the original comments and key order are
	    // lost.
	    Properties props = new Properties();
	    FileInputStream fis = null;
			try{
				// A missing file raises FileNotFoundException, which propagates out of
				// doSSOChanges.
				fis = new FileInputStream(confFilePath);
				props.load(fis);
			}
			finally{
				if(fis!=null){
					fis.close();
				}
			}
	    props.setProperty("am.sso.enabled", "true");
	    OutputStream output = null;
			try{
				output = new FileOutputStream(confFilePath);
				props.store(output, null);
			}
			finally{
				if(output!=null){
					output.close();
				}
			}
	}

	/**
	 * Method to Revert back the web.xml file to original
	 * @throws SQLException
	 */
	private void revertOriginal() throws SQLException
	{
		// Copies backup/web.xml over WEB-INF/web.xml, then stores SSO.Enabled as false. With no
		// backup nothing changes and the flag stays true, so the next start takes the revert
		// branch again.
		File backUpDDFile = new File(backUpFileDir+File.separator+"web.xml");
		if(backUpDDFile.exists())
		{
			try
			{
				FileUtils.copyFileToDirectory(backUpDDFile, new File(webInfDir));
				// Written only after the copy succeeds; a failed copy skips it.
				setValue("SSO.Enabled","false");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method to modfiy the web.xml file (DD file ) of AM based on host names.
	 *
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws SQLException
	 */
	private void modifySSOFile() throws ParserConfigurationException, SAXException, IOException, SQLException
	{
		// The local name, the NTLM host name and the SSL port make up the URLs this server accepts
		// as serverName.
		String host = InetAddress.getLocalHost().getHostName();
		String ntlmHost = AMAutomaticPortChanger.getNTLM_hostname();
		String sslPort= AMAutomaticPortChanger.getsslport();

		//Constructing the SSL URL for self and adminserver
		String sslUrl =  new StringBuffer()
		                           .append("https://")
		                           .append(host)
		                           .append(":")
		                           .append(sslPort)
		                           .toString();

		String ntlmSSLURL =  new StringBuffer()
        						   .append("https://")
        						   .append(ntlmHost)
        						   .append(":")
        						   .append(sslPort)
        						   .toString();
		String adminHost = AMAutomaticPortChanger.getSSOHost();
		String adminSSLPort = AMAutomaticPortChanger.getSSOPort();
		String adminSSLUrl=null;
		// A managed server points at the admin server's CAS. It falls back to EnterpriseUtil's
		// admin host and port when the SSO host or port is unset, and "localhost" is swapped for
		// this machine's name so the URL carries a real host.
		if(EnterpriseUtil.isManagedServer){
    			if(adminHost==null || adminSSLPort == null){
    				adminHost = EnterpriseUtil.getAdminServerHost();
    				adminSSLPort = EnterpriseUtil.getAdminServerPort();
    			}
    			if(adminHost.equalsIgnoreCase("localhost")){
    				adminHost = InetAddress.getLocalHost().getHostName();
    			}
    			adminSSLUrl =  new StringBuffer()
							           .append("https://")
							           .append(adminHost)
							           .append(":")
							           .append(adminSSLPort)
							           .toString();
		}
		else if(adminHost != null && adminSSLPort != null){
			adminSSLUrl =  new StringBuffer()
						           .append("https://")
						           .append(adminHost)
						           .append(":")
						           .append(adminSSLPort)
						           .toString();
		}
		else{
			adminSSLUrl = sslUrl;
		}
		String casServerLoginUrl=new StringBuffer().append(adminSSLUrl).append("/").append("cas/login").toString();
		String casServerUrlPrefix= new StringBuffer().append(adminSSLUrl).append("/").append("cas").toString();
		String proxyCallbackUrl = new StringBuffer().append(adminSSLUrl).append("/").append("jsp/casindex.jsp").toString();


		final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setValidating(false);
		final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		docBuilder.setEntityResolver(new EntityResolver()
        	{
        		@Override
        		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
        		{
        			return new InputSource(new StringReader(""));
        		}
        	});
		ddDocument = docBuilder.parse(ddFile);

		String modifiedURL = sslUrl + ";" + ntlmSSLURL;
		String sslUrlWOPort = null;
		String ntlmLURLWOPort = null;

		if("443".equals(sslPort))
		{
			sslUrlWOPort = new StringBuffer()
        		                           .append("https://")
        		                           .append(host)
        		                           .toString();
			ntlmLURLWOPort = new StringBuffer()
							            .append("https://")
							            .append(ntlmHost)
							            .toString();
			modifiedURL = modifiedURL + ";" + sslUrlWOPort + ";"+ ntlmLURLWOPort;
		}

		// When a different app host name is configured, its URLs and those of its
		// canonical name are added to the server names as well

		boolean appendAppHost=false;

		// True only when an app host is set and differs, ignoring case, from both host and
		// ntlmHost.
		if(Constants.getAppHostName()!=null){
			if((!ntlmHost.equalsIgnoreCase(Constants.getAppHostName())) && (!host.equalsIgnoreCase(Constants.getAppHostName()))){
				appendAppHost=true;
			}
		}

		if(appendAppHost)
		{
			String apphostCname=null;
			try{
				// If the lookup fails, the error is logged and only the plain app host URLs are
				// added.
				InetAddress apphostInet=InetAddress.getByName(Constants.getAppHostName());
				apphostCname=apphostInet.getCanonicalHostName();
				SystemUtil.cout.println("CName for Host "+Constants.getAppHostName() +" is "+apphostCname);

			}catch(Exception hostexc){
				hostexc.printStackTrace();
				SystemUtil.cout.println("Unable to get canonical name for host "+Constants.getAppHostName());
			}
			String apphostport = new StringBuffer().append("https://").append(Constants.getAppHostName()).append(":").append(sslPort).toString();
			if(apphostCname!=null)
			{
				String apphostCnameport = new StringBuffer().append("https://").append(apphostCname).append(":").append(sslPort).toString();
				String apphostcnamewoport = new StringBuffer().append("https://").append(apphostCname).toString();
				// Each addition is prepended. With port 443 the final order is: app host without
				// port, app host with port, canonical name without port, canonical name with port,
				// then the earlier list.
				modifiedURL=apphostCnameport+";"+modifiedURL;
				if("443".equals(sslPort))
				{
					modifiedURL = apphostcnamewoport+";"+modifiedURL;
				}
			}

			// Adding the configured app host name to the front

			modifiedURL = apphostport+";"+modifiedURL;
			if("443".equals(sslPort))
    			{
				String apphostwoport = new StringBuffer() .append("https://") .append(Constants.getAppHostName()) .toString();
    				modifiedURL = apphostwoport + ";" + modifiedURL;
    			}
		}

		if((System.getProperty("ssohostheaders") != null))
		{
			String hostalias= System.getProperty("ssohostheaders");
			String hostarray [] = hostalias.split(";");
			modifiedURL="";
			for(String eachhost:hostarray)
			{
				modifiedURL=modifiedURL.concat(new StringBuffer("https://").append(eachhost)+";");
			}
			if(!modifiedURL.isEmpty())
			{

			modifiedURL = modifiedURL.substring(0, modifiedURL.length()-1);
			}
		}

		// serverName goes to both filters, the login URL to the authentication filter, and the
		// prefix and callback to the validation filter. Filters that are missing are left
		// unchanged.
		findAndReplace("CAS Validation Filter", "serverName", modifiedURL);
		findAndReplace("CAS Authentication Filter", "serverName", modifiedURL);
		findAndReplace("CAS Authentication Filter", "casServerLoginUrl", casServerLoginUrl);
		findAndReplace("CAS Validation Filter", "casServerUrlPrefix", casServerUrlPrefix);
		findAndReplace("CAS Validation Filter", "proxyCallbackUrl", proxyCallbackUrl);
		removeSecurityConstraint();
		// The flag is stored before the file is written below.
		setValue("SSO.Enabled", "true");
		ddDocument.getDocumentElement().normalize();
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		DOMSource source = new DOMSource(ddDocument);
		StreamResult result = new StreamResult(ddFile);
		// The DOCTYPE is copied for the same reason as in modifyDeployerConfig.
		DocumentType doctype = ddDocument.getDoctype();
		if(doctype != null){
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
		}
		try {
			transformer.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to get SSO current status .
	 *
	 * @return the SSO.Enabled value stored in AM_GLOBALCONFIG, false if absent or on error
	 */
	private boolean getSSOFlag()
	{
		// Boolean.valueOf gives true only for "true" in any case. Any other text, a null value, a
		// missing row or an SQL error all give false.
		ResultSet result =null;
		Statement stmt=null;
		try
		{
			stmt = con.createStatement();
			result = stmt.executeQuery("Select value from AM_GLOBALCONFIG where name='SSO.Enabled'");
			if(result.next())
			{
				String flag = result.getString("value");
				return Boolean.valueOf(flag);
			}
			else
			{
				return false;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally{
    			if(result!= null){
    				try {
						result.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
    			}
    			if(stmt != null){
    				try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
    			}
    		}
		return false;
	}

	/**
	 * Method to set the value in DB
	 * @param key
	 * @param value
	 * @throws SQLException
	 */
	private void setValue(String key, String value) throws SQLException
	{
		// Looks up the key, then updates the row if it exists or inserts one. The positional
		// insert needs AM_GLOBALCONFIG columns in (name, value) order. Errors inside the try are
		// printed; only this createStatement can throw out of the method.
		Statement updateStmt =  con.createStatement();
		ResultSet result =null;
		Statement stmt=null;
		try
		{
			stmt = con.createStatement();
			result = stmt.executeQuery("Select value from AM_GLOBALCONFIG where name='"+key+"'");
			if(result.next())
			{
				updateStmt.executeUpdate("update AM_GLOBALCONFIG set value='"+value+"' where name='"+key+"'");
			}
			else
			{
				updateStmt.executeUpdate("insert into AM_GLOBALCONFIG  values ('"+key+"','"+value+"')");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally{
    			if(result != null){
    				try {
						result.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
    			}
    			if(stmt != null){
    				try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
    			}
    			if(updateStmt != null){
    				try {
    					updateStmt.close();
    				} catch (SQLException e) {
    					e.printStackTrace();
    				}
    			}
    		}
	}

	/**
	 * Removes the security constraints in DD file, except the one for the blocked folders
	 */
	private void removeSecurityConstraint()
	{
		// Nodes are collected first and removed afterwards, because the list from
		// getElementsByTagName is live and removing during the loop would shift the indices.
		NodeList nodeList = ddDocument.getElementsByTagName("security-constraint");

		int nodeLength = nodeList.getLength();

		ArrayList<Node> nodeArrList = new ArrayList<>();
		for(int k= 0 ;k <nodeLength;k++)
		{
			try
			{
				Node scNode = nodeList.item(k);
				if(scNode != null)
				{
					// A constraint with no web-resource-collection throws here; the outer catch
					// prints it and the constraint is kept.
					String webResourceName = getWebResourceName(scNode);
					// The constraint named "Folders to be blocked" is always kept.
					if(!"Folders to be blocked".equals(webResourceName))
					{
						try
						{
							scNode.getParentNode();
							nodeArrList.add(scNode);
						}
						catch (DOMException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		Element rootElement = ddDocument.getDocumentElement();
		for(Node node:nodeArrList)
		{
			try
			{
				// Removal is from the root element, so a constraint that is not a direct child
				// raises a DOMException, which is printed, and it stays.
				rootElement.removeChild(node);
			}
			catch (DOMException e)
			{
				e.printStackTrace();
			}
 		}
	}
	/**
	 * Returns the text of the first web-resource-name inside the first web-resource-collection.
	 */
	private String getWebResourceName(Node node)
	{
		if(node == null)
		{
			return null;
		}
		Element element = (Element)node;
		Element element2 = (Element) element.getElementsByTagName("web-resource-collection").item(0);
		Node webResourceNode = element2.getElementsByTagName("web-resource-name").item(0);
		return webResourceNode.getFirstChild().getNodeValue();
	}
	
	/**
	 * Method to find and replace the element values in a node.
	 * @param filterName - Name of the node to be found
	 * @param paramName - name of the element to be replaced
	 * @param paramValue- element value
	 */
	private void findAndReplace(String filterName,String paramName,String paramValue)
	{
		// Every filter whose first filter-name text equals filterName exactly (case-sensitive) is
		// updated; when no filter matches, nothing changes.
		NodeList nodeList = ddDocument.getElementsByTagName("filter");
		for (int i =0;i< nodeList.getLength();i++)
		{
			Element element = (Element)nodeList.item(i);
			NodeList elementList = element.getElementsByTagName("filter-name");
			Node childNode = elementList.item(0);
			String nodeValue = childNode.getFirstChild().getNodeValue();
			if(nodeValue.equals(filterName))
			{
				replaceFilterValues(element,paramName,paramValue);
			}
		}
	}

	/**
	 * Replaces the init-param value in a filter node
	 * @param element
	 * @param paramName
	 * @param paramValue
	 */
	private void replaceFilterValues(Element element,String paramName,String paramValue)
	{
		// Every init-param whose param-name equals paramName gets its param-value text replaced.
		// The param-value must already contain a text node.
		NodeList childNodes = element.getElementsByTagName("init-param");
		for(int i = 0; i<childNodes.getLength();i++)
		{
			Element ele = (Element) childNodes.item(i);
			Node nameNode = ele.getElementsByTagName("param-name").item(0).getFirstChild();
			String nodeParamName = nameNode.getNodeValue();
			if(nodeParamName.equals(paramName))
			{
				Node valueNode = ele.getElementsByTagName("param-value").item(0).getFirstChild();
				valueNode.setNodeValue(paramValue);
			}
		}
	}
	/*
	 * Disabling Create User In Domain when SSO is enabled on a managed server.
	 */
    	private void disableCreateDomainUser(){
    		try{ 
    			// Applies only to managed servers, and only when SSO is enabled; errors are
    			// printed and never stop startup.
    			if(!EnterpriseUtil.isManagedServer()){
    				return;
    			}
    			if(Constants.isSsoEnabled()){
					setValue("createDomainUser","false");
    			}
    		}
    		catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
}
