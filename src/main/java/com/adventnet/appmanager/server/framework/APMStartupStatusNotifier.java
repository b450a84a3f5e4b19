/*
 * Drives a local HTML startup page that shows server start progress and then redirects to the web
 * console. The single instance reads the OS and service flag, loads AMServer.properties and
 * applies OEM branding, then picks protocol and port. initWebclient fills the HTML template,
 * writes a JS file holding the status text and progress width, and opens the page with the desktop
 * handler. Later calls rewrite that JS file: setWebclientInfo for progress, loadWebPage for the
 * final steps and console redirect, and switchtoErrorPage for an error redirect. Once
 * switchtoErrorPage sets the static error flag, later JS writes are skipped.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class APMStartupStatusNotifier {

	/**
	 * Static flags shared by every caller, set as startup advances; they are not synchronized.
	 */
	private static boolean webclientOpened = false;
	private static boolean webPageLoaded = false;
	private static boolean serverStared = false;
	private static boolean errorOccured = false;
	private Properties serverProps = new Properties();
	private boolean isWindows = false;
    private boolean isService =false;
	/**
	 * Overwritten in the constructor by loadAPMUrlProps, so the system property value is only an
	 * initial one.
	 */
	private String serverPort = System.getProperty("webserver.port");
	private final String launchWebclientFile = System.getProperty("webnms.rootdir")
			+ File.separator + "conf" + File.separator + "launch.webclient";
	private static final String LAUNCH_ERROR_FILE = System.getProperty("webnms.rootdir")
			+ File.separator + "conf" + File.separator + "error.webclient";
	private final String webclient_html_file = System.getProperty("webnms.rootdir")
			+ File.separator + "webclient.html";
	private final String webclient_template_html_file = System.getProperty("webnms.rootdir")
			+ File.separator + "conf" + File.separator + "webclient_template.html";
	private final String webclientJSPath = System.getProperty("webnms.rootdir")
			+ File.separator + "conf" + File.separator + "APMStartupStatus.js";
	
	//used properties
	private String sslport = System.getProperty("ssl.port");
	private String strProtocol = "http";
	private String webserverport = System.getProperty("webserver.port");
	private String hostName = "localhost";
	/**
	 * Built lazily by getWebConsoleUrl and then reused.
	 */
	private String webConsoleUrl = null;

	private static APMStartupStatusNotifier statusNotifier =null;

	private String productName = "Applications Manager";
	private String productLogoLink = "./images/apm-white.png";

	public static boolean isWebclientOpened() {
		return webclientOpened;
	}

	public static void setWebclientOpened(boolean webclientOpened) {
		APMStartupStatusNotifier.webclientOpened = webclientOpened;
	}

	public static boolean isWebPageLoaded() {
		return webPageLoaded;
	}

	public static void setWebPageLoaded(boolean webPageLoaded) {
		APMStartupStatusNotifier.webPageLoaded = webPageLoaded;
	}

	public static boolean isServerStared() {
		return serverStared;
	}

	public static void setServerStared(boolean serverStared) {
		APMStartupStatusNotifier.serverStared = serverStared;
	}

	public static boolean isErrorOccured() {
		return errorOccured;
	}

	public static void setErrorOccured(boolean errorOccured) {
		APMStartupStatusNotifier.errorOccured = errorOccured;
	}

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized APMStartupStatusNotifier getInstance(){
		if(statusNotifier == null){
			statusNotifier = new APMStartupStatusNotifier();
		}
		return statusNotifier;
	}
	
	
	/**
	 * Set once at class load and written into every JS rewrite, so the page sees the same
	 * first-load time throughout.
	 */
	private static long startedtime = System.currentTimeMillis();

	/**
	 * setproperties must run before loadAPMUrlProps, which reads serverProps. If the properties
	 * file cannot be read, both ports are null, so the protocol stays http and serverPort is null.
	 */
	private APMStartupStatusNotifier() {
		String nmshome = System.getProperty("webnms.rootdir");
		checkwindows();
		setproperties(nmshome);
		
		if (OEMUtil.isOEM()) {
			productLogoLink = "."+ OEMUtil.getOEMString("am.loginpage.logo");
			productName = OEMUtil.getOEMString("product.name");
		}
		
		loadAPMUrlProps();
	}


	/**
	 * Example: ("Reading System Properties ...", 8) yields the host/port/protocol/product
	 * assignments, then sets startupStatusTxt to that text and the progress bar width to "8%". msg
	 * is placed inside a JS string literal as given.
	 */
	public String getContent(String msg, int status) {
		StringBuilder stringBuilder = new StringBuilder();
		try{
		String defaultContent =  "host =\""+ hostName +"\";\n"  +
								 "port =\""+ serverPort +"\";\n" +
								 "protocol =\""+ strProtocol +"\";\n" +
								 "productName =\""+ productName +"\";\n" +
								 "firstLoadDateTime =\""+ startedtime +"\";\n"+
								 "prodLogoPath =\""+ productLogoLink +"\";\n";
		String startupStatusTxtElement = "document.getElementById(\"startupStatusTxt\").innerText =\""+ msg +"\";\n";
		String startupStatusProgressBarElement = "document.getElementById(\"startupStatusProgressBar\").style.width ="+ "\""+status+"%\";\n";
		
		stringBuilder.append(defaultContent);
		stringBuilder.append(startupStatusTxtElement);
		stringBuilder.append(startupStatusProgressBarElement);
		}catch(Exception e){
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}

	/**
	 * Only for a Windows service outside plugin mode. An existing marker file is left unchanged.
	 */
	private void createLaunchFile(String filename) {
		if (isWindows && isService && !PluginUtil.isPlugin()) {
			File launchFile = new File(filename);
			if (!launchFile.exists()) {
				// create the marker file if it is not there yet
				try {
					launchFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The URL is cached on the first call; the constructor has already settled protocol and port
	 * by then.
	 */
	public String getWebConsoleUrl() {
		if (webConsoleUrl == null) {
			 webConsoleUrl = strProtocol.concat("://").concat(hostName).concat(":").concat(serverPort);
		}
		return webConsoleUrl;
	}

	/**
	 * Order: remove the stale JS, build the HTML, write the first status at 8%, open the page,
	 * then mark it opened. Any failure is printed and the opened flag stays false.
	 */
	public void initWebclient() {
		try {
			Files.deleteIfExists(Paths.get(webclientJSPath));
			generateWebclientHtml();
			String msg = "Reading System Properties ...";
			int status = 8;
			writeWebclientJSContent(getContent(msg, status));
			openWebClientHtml();
			setWebclientOpened(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file is deleted, created and written on each call, so it holds only the latest content.
	 * After an error redirect, all writes are ignored and the redirect stays in place.
	 */
	public void writeWebclientJSContent(String fileContent) {
		try {
			if (!isErrorOccured()) {//need to write if no error occured
				Files.deleteIfExists(Paths.get(webclientJSPath));
				Files.createFile(Paths.get(webclientJSPath));
				Files.write(Paths.get(webclientJSPath), fileContent.getBytes("UTF-8"), StandardOpenOption.WRITE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: am.enablehttp.port=false gives https on the SSL port. A web server port that is
	 * missing, blank or "0", with an SSL port of 8443, also gives https on 8443.
	 */
	private void loadAPMUrlProps() {
		webserverport = serverProps.getProperty("am.webserver.port");
		sslport =  serverProps.getProperty("am.ssl.port");
		serverPort = webserverport;
		if(serverProps.getProperty("am.enablehttp.port") != null && serverProps.getProperty("am.enablehttp.port").equals("false")){
			strProtocol = "https";
			serverPort = sslport;
		}

        if((webserverport == null || webserverport.trim().equals("") || webserverport.equals("0")) && (sslport != null && !sslport.equals("0"))){
        	strProtocol = "https";
    		serverPort = sslport;
        }
	}

	private void openWebClientHtml() throws Exception {
		try {
			openHtmlPage(webclient_html_file);
			createLaunchFile(launchWebclientFile);		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Windows desktop runs go through rundll32's FileProtocolHandler; other systems use xdg-open.
	 * On a Windows service no command or arguments are set. The process timeout is four times
	 * Constants.socketTimeOut.
	 */
	public void openHtmlPage(String fileName) {
		try {
			if (!PluginUtil.isPlugin()) {
				List<String> scriptArgs = new ArrayList<String>() ;
				String cmdPath = null;
				if (isWindows) {
					if (!isService) {// not running as a service
						cmdPath = "cmd.exe";
						scriptArgs.add("/C");
						scriptArgs.add("rundll32 url.dll,FileProtocolHandler "+fileName);
					}
				} else {
					cmdPath = "xdg-open";
					scriptArgs.add(fileName);
				}
				ProcessBuilderUtil pbu= new ProcessBuilderUtil(cmdPath, scriptArgs, null, Constants.socketTimeOut*4);
				pbu.setDirectCommand(true);
				pbu.runProcess();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setWebclientInfo(String msg, int status) {
		writeWebclientJSContent(getContent(msg, status));
	}

	private void setproperties(String path) {
		try {
			try (FileInputStream in = new FileInputStream(new File(path +File.separator+".."+ File.separator + "conf" + File.separator +"AMServer.properties"))) {
				serverProps.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Windows check accepts either case of the first letter; the service flag is read only on
	 * Windows.
	 */
	private void checkwindows(){
		String osName = System.getProperty("os.name");
		isWindows = ( (osName.startsWith("Windows")) || (osName.startsWith("windows")) );
        if(isWindows){
        	isService =  System.getProperty("am.server.service") != null && System.getProperty("am.server.service").equals("true");
        }
	}

	/**
	 * Reads the whole template, replaces five placeholders and writes webclient.html in the
	 * platform default charset. On failure the output may be partial; both streams are closed in
	 * finally.
	 */
	private void generateWebclientHtml() {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			String title = productName + " Startup Screen";
			String statusMsg = FormatUtil.getString("am.webclient.startup.message.statusMsg",new String[] { productName, getWebConsoleUrl() });
			String settingsInfo = FormatUtil.getString("am.webclient.startup.message.settingsInfo");

			reader = new BufferedReader(new FileReader(webclient_template_html_file));
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(webclient_html_file)));
			String line;
			StringBuilder stringBuilder = new StringBuilder("");
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line).append("\n");
			}
			
			String supportMailId = FormatUtil.getString("product.talkback.mailid");
			String tollfreeNo = FormatUtil.getString("product.tollfree.number");
			String standartSupport = FormatUtil.getString("am.webclient.about.support.did");
			
			if (OEMUtil.isOEM()) {
				supportMailId = OEMUtil.getOEMString("product.talkback.mailid");
				tollfreeNo = OEMUtil.getOEMString("product.tollfree.number");
			}
			
			StringBuilder tollFreeNumber=new StringBuilder();
			StringBuilder supportMail=new StringBuilder();
			supportMail.append("<a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a>");
			
			// The toll-free link appends ";ext=3" to the tel: URI, followed by the standard
			// support number as a second link.
			tollFreeNumber.append("<a href=\"tel:").append(tollfreeNo).append(";ext=3" ).append("\"").append(" target=\"_top\">").append(tollfreeNo).append("</a>").append(" - ")
			.append(FormatUtil.getString("am.webclient.support.tollnumber.ivr.text"));
			tollFreeNumber.append(" | ").append("<a href=\"tel:").append(standartSupport).append("\" target=\"_top\">").append(standartSupport).append("</a>");
			
			String htmlContent = stringBuilder.toString();
			htmlContent = htmlContent
					.replace("%statusMsg%",statusMsg)
					.replace("%settingsInfo%",settingsInfo).
					replace("%title%",title).
					replace("%support_mail_id%",supportMail.toString()).
					replace("%tollFree_Number%",tollFreeNumber.toString());

			writer.write(htmlContent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
				if (reader != null)
					reader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes the redirect before setting the error flag; reversing these would suppress the
	 * redirect itself. Backslashes are doubled, so C:\a\b.html reaches the JS string as
	 * C:\\a\\b.html.
	 */
	public static void switchtoErrorPage(String filePath) {
		String script = "window.location.href =\"" + filePath + "\";";
		getInstance().writeWebclientJSContent(script.replace("\\", "\\\\"));//escape backslashes inside the JS string
		setErrorOccured(true);
	}

	/**
	 * Shows 90%, 96% and then 100%, pausing 500 ms, 500 ms and 1 s, then redirects to the console
	 * URL. An interrupt during a sleep skips the rest and leaves webPageLoaded false.
	 */
	public void loadWebPage(){
	try{
		String msg = "";
		int status = 0;
		msg ="Initializing Server";
		status = 90;
		setWebclientInfo(msg, status);
		Thread.sleep(500);
		msg ="Initializing Server";
		status = 96;
		setWebclientInfo(msg, status);
		Thread.sleep(500);
		msg ="Server Ready for Monitoring";
		status = 100;
		setWebclientInfo(msg, status);
		Thread.sleep(1000);
		getInstance().writeWebclientJSContent("window.location.href = \""+getInstance().getWebConsoleUrl()+"\";");
		setWebPageLoaded(true);
	}
	catch(Exception e){
		e.printStackTrace();
	}
	}
	
	/**
	 * Opens the given page the same way as the startup page and creates the error marker file
	 * under conf.
	 */
	public void openErrorClient(String filePath) {
		openHtmlPage(filePath);
		createLaunchFile(LAUNCH_ERROR_FILE);		
	}
	
}
