/*
 * Checks whether the product's web server answers at its configured URL and, if it does not, hands
 * that URL to StandAloneHandler.sendMail. The URL is built from the SSL or web server port in
 * conf/server.xml. Separately, setMailDetails writes encrypted key=value lines (mail settings and
 * a restart marker) to a file, driven by two static one-shot flags. sendAlert reads such a file
 * back, restarts the service if the marker is present, and mails the URL through a mail handler
 * class named in the file.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.sym.adsm.common.server.StandAloneHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.CryptUtil;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;
import com.adventnet.sym.adsm.start.util.PortCheckerUtil;
import com.adventnet.sym.adsm.start.util.SDClientUtil;
import com.calvodex.ads.fw.mail.MailInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceMonitor
{
    private static Logger logger = Logger.getLogger(ServiceMonitor.class.toString());
    /**
     * One-shot flag. setMailDetails writes the restart marker while it is true and then clears it.
     */
    public static boolean isServiceRestart = false;
    /**
     * One-shot flag. setMailDetails writes the mail settings while it is true and then clears it.
     */
    public static boolean isServiceMonitorMailAlert = false;
    
	public static void main(String[] args) throws Exception
    {
        String directory = System.getProperty("user.dir") + File.separator + "..";
        checkServerstatus(directory);
    }
    
    public void setMailDetails(CryptUtil cryptUtil, String file)
    {
        try
        {
            // Opened without append, so each call replaces the whole file; when neither flag is
            // set, the file is left empty.
            FileWriter fw = new FileWriter(file,false);
            if (isServiceMonitorMailAlert == true)
            {
                Properties mailSettings = MailServerUtil.getModernMailSettings();
                String toAddress = CommonUtil.getSysParams("EmailAddress");
                // Properties is a Hashtable, so a null address from getSysParams throws here; the
                // catch only logs, and the flag stays set.
                mailSettings.put("toAddress", toAddress);
                Set keys = mailSettings.keySet();
                Iterator itr = keys.iterator();
                while(itr.hasNext())
                {
                    String me = (String)itr.next();
                    // Each setting becomes its own encrypted line, which sendAlert decrypts line
                    // by line.
                    fw.write(cryptUtil.encrypt(me + "=" + mailSettings.get(me)) + System.getProperty("line.separator"));
                }
                isServiceMonitorMailAlert = false;
            }
            if (isServiceRestart == true)
            {
                    fw.write(cryptUtil.encrypt("isServiceRestart=true") + System.getProperty("line.separator"));
                    isServiceRestart = false;
            }
            fw.close();
        }catch(Exception ex)
        {
                logger.log(Level.INFO, "Failed to write");
        }
    }
    
    public void sendAlert(CryptUtil cryptUtil, String url, String file)
    {
            try
            {
                    BufferedReader buf = new BufferedReader(new FileReader(new File(file)));
                    String line;
                    Properties mailDetails = new Properties();
                    while((line = buf.readLine()) != null)
                    {
                            line = line.trim();
                            String text = cryptUtil.decrypt(line);
                            int pos = 0;
                            // Splits at the first '=', so a decrypted "KEY=a=b" gives key "KEY"
                            // and value "a=b".
                            if ((pos = text.indexOf("=")) != -1)
                            {
                                    String[] pair = new String[2];
                                    pair[0] = text.trim().substring(0,pos);
                                    if(pair[0].equals("PLAIN_TEXT_MAIL"))
                                    {
                                        // The stored value of PLAIN_TEXT_MAIL is ignored and
                                        // always read as "true".
                                        pair[1] = "true"; //This is to send mail in plain text format
                                    }
                                    else
                                    {
                                        pair[1] = text.trim().substring(pos + 1);
                                    }
                                    mailDetails.put(pair[0].trim(), pair[1].trim());
                            }
                            else
                            {
                                    // A line without '=' becomes a key with an empty value. This
                                    // is how the restart marker is still detected by its key
                                    // alone.
                                    mailDetails.put(text,"");
                            }
                    }
                    if(mailDetails.containsKey("isServiceRestart"))
                    {
                            // The restart happens before any mail is prepared and whether or not
                            // an address is present.
                            StandAloneHandler.startService();
                    }
                    buf.close();
                    String toAdd = (String)mailDetails.get("toAddress");
                    // MAIL_PROPERTIES must hold JSON object text; a parse failure lands in the
                    // catch, and no mail is sent.
                    JSONObject mailProperties = new JSONObject((String)mailDetails.get("MAIL_PROPERTIES"));
                    mailDetails.put("PLAIN_TEXT_MAIL","true");
                    // A missing address or the literal "no" skips sending, but any restart above
                    // has already happened.
                    if (toAdd != null && (!toAdd.equals("no")))
                    {
                            String mailHandlerClass = (String)mailDetails.get("MAIL_HANDLER");
                            // MAIL_HANDLER must name a class on the classpath with an accessible
                            // no-argument constructor that implements MailInterface.
                            MailInterface mailInterfaceHandler = (MailInterface)Class.forName(mailHandlerClass).newInstance();
                            mailProperties.put("TO_ADDRESSES", toAdd);
                            mailProperties.put("SUBJECT", "ADAudit Plus is not running");
                            mailProperties.put("MESSAGE","ADAudit Plus URL: "+ url);
                            mailProperties.put("ENABLE_HTML_FORMAT", false);
                            mailProperties.put("IGNORE_SERVER_FORMAT", true);

                            mailInterfaceHandler.sendMail(mailProperties,mailProperties,null);
                    }
                }
                catch(Exception ex)
                {
				logger.log(Level.INFO,"Failed to send");
                }
    }
    
	/**
	 * Returns false on every path; the result of the check is acted on, not returned.
	 */
	public static boolean checkServerstatus(String directory) throws Exception
    {
        boolean res = false;
        
        FileInputStream fin = null;
        try
        {
            String host = getServerName();
            Properties properties = System.getProperties();
            // An empty or absent host-name property falls back to "localhost".
            String hostname = (String)properties.get("adap.cert.ssl.host.name");
            if(hostname == null || hostname.equals(""))
            {
                hostname = "localhost";
            }
            
            
            String webServerPortFile = directory + File.separator + "conf" + File.separator + "server.xml";
            PortCheckerUtil pcUtil   = PortCheckerUtil.getInstance(webServerPortFile);;

            int webport = pcUtil.getPort("SSL");
			String productUrl;
            if (webport == -1)
            {
                webport = pcUtil.getPort("WebServer");
                productUrl = "http://" + hostname + ":" + webport;
            }
            else
            {
                productUrl = "https://" + hostname + ":" + webport;
            }

            logger.log(Level.INFO,"Product Url " +productUrl);
            SDClientUtil sc = new SDClientUtil();

            if(!sc.isServerAlreadyRunning(productUrl))
            {
                StandAloneHandler st = new StandAloneHandler();
                // Every "localhost" in the URL is replaced with this machine's name before the URL
                // is passed to sendMail.
                productUrl = productUrl.replace("localhost",host);
                st.sendMail(directory, productUrl);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return res;
        }
        finally
        {
            if (fin != null)
            {
                fin.close();
            }
        }   
        return res;
    }
    
    /**
     * Falls back to "localhost" when the local host name cannot be resolved.
     */
    private static String getServerName()
    {
        try 
        {
            InetAddress localHost = InetAddress.getLocalHost();
            return localHost.getHostName();
        }
        catch (UnknownHostException uke)
        {
            return "localhost";
        }
    }
    
}
