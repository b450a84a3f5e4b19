/*
 * Builds and sends HTML alert e-mails for a detected threat. sendMail assembles the subject and
 * recipient list, then getThreatMailBody joins four parts in order: the fixed header, an optional
 * logo block, a heading table of threat fields and a details table of at most ten event rows. The
 * logo markup is computed once from Rebranding rows and cached in a static field for later calls.
 * Every threat value and event cell passes through escapeHtml before it enters the markup.
 */
package com.adventnet.sym.adsm.auditing.server.threat.alert;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatAlertConstants;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class ThreatAlertUtil
{
   /**
    * Single shared instance, created lazily by getInstance.
    */
   private static ThreatAlertUtil alertEmail=null;
   private static AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle();
   private static Logger logger=Logger.getLogger(ThreatAlertUtil.class.getName());
   /**
    * Cached logo markup. An empty string means "not built yet", so when the show-logo flag is not
    * "true" the result stays empty and the Rebranding query runs again on every mail.
    */
   private static String logo="";
 
   private ThreatAlertUtil()
   {
   }
  
   public static ThreatAlertUtil getInstance()
   {
      // The instance is created on the first call, under the class lock. Later calls return the
      // stored object.
      if(alertEmail==null)
      {
	 synchronized (ThreatAlertUtil.class)       
	 {
            alertEmail=new ThreatAlertUtil();
	 }
      }
      return alertEmail;
   }

   private static String getThreatMailBody(Row threat, ArrayList<Row> eventDetails,ThreatActionInfo threatActionInfo) throws Exception
   {
       StringBuilder messageBuffer = new StringBuilder();
       messageBuffer.append(ThreatAlertConstants.htmlHeaderStart);
       String logo=getEmailLogo();
       String heading=getEmailHeading(threat);
       String body=getEmailDetails(eventDetails,threatActionInfo);
       messageBuffer.append(logo).append(heading).append(body);
       messageBuffer.append(ThreatAlertConstants.htmlHeaderEnd);
       return messageBuffer.toString();
   }

    private static String getEmailLogo() throws Exception {
        if (logo.equals("")) {
            // Matches the row with ID 21 or the row named ChangeImage1. The loop below reads the
            // show-logo flag from ID 21 and the image path from ID 7.
            Criteria cri = new Criteria(Column.getColumn("Rebranding", "ID"), 21, 0);
            Criteria cri1 = new Criteria(Column.getColumn("Rebranding", "NAME"), "ChangeImage1", 0);
            cri = cri.or(cri1);
            DataObject rebrandedDO = CommonUtil.getPersistence().get("Rebranding", cri);
            String isShowLogoInMail = "false";
            StringBuilder rebrandedLogoFullPath = new StringBuilder(System.getProperty("user.dir"));
            // Drops the last three characters of the working directory, e.g. "C:\app\bin" becomes
            // "C:\app\". The image path below is appended to that parent.
            rebrandedLogoFullPath = new StringBuilder(rebrandedLogoFullPath.substring(0, rebrandedLogoFullPath.length() - 3));
            Iterator itr = rebrandedDO.getRows("Rebranding");
            while (itr.hasNext()) {
                Row rebranding = (Row) itr.next();
                if (((Integer) rebranding.get("ID")).compareTo(21) == 0) {
                    isShowLogoInMail = (String) rebranding.get("VALUE");
                } else if (((Integer) rebranding.get("ID")).compareTo(7) == 0) {
                    String rebrandImgPath = (String) rebranding.get("VALUE");
                    // Keeps the bundled default image when the stored path names it. Otherwise it
                    // points at the customer image file and reuses the stored extension.
                    if (rebrandImgPath.endsWith("adap-logo-login.png")) {
                        rebrandedLogoFullPath.append("webapps\\adap\\assets\\images\\adap-logo-login.png");
                    } else {
                        // Falls back to ".jpg" when the stored path ends in none of the three
                        // known extensions.
                        String imgExtension = ".jpg";
                        if (rebrandImgPath.endsWith(".jpg")) {
                            imgExtension = ".jpg";
                        } else if (rebrandImgPath.endsWith(".png")) {
                            imgExtension = ".png";
                        } else if (rebrandImgPath.endsWith(".jpeg")) {
                            imgExtension = ".jpeg";
                        }
                        rebrandedLogoFullPath.append("webapps\\adap\\assets\\images\\customerimages\\rebrandImage1").append(imgExtension);
                    }
                }
            }
            StringBuilder ret = new StringBuilder();
            // The markup is added only when the flag value is exactly the string "true", so a
            // missing or other value leaves the logo out.
            if (isShowLogoInMail.equals("true")) {
                ret.append(ThreatAlertConstants.logoStart);
                ret.append(rebrandedLogoFullPath);
                ret.append(ThreatAlertConstants.logoEnd);
            }
            logo = ret.toString();
        }
        return logo;
    }
   private static String getEmailHeading(Row threat)
   {
       StringBuilder ret=new StringBuilder();
       ret.append(ThreatAlertConstants.emailHeadingStart);
       // One label/value row for each of the four threat columns, in a fixed order. Labels come
       // from the resource bundle and values are escaped.
       ret.append(getEmailHeadingEntry(rb.getString("adap.AUDThreatInfo.AlertMail_heading_Threat_name"),threat.getString("THREAT_NAME")));
       ret.append(getEmailHeadingEntry(rb.getString("adap.AUDThreatInfo.AlertMail_heading_Threat_domain"),threat.getString("DOMAIN_NAME")));
       ret.append(getEmailHeadingEntry(rb.getString("adap.AUDThreatInfo.AlertMail_heading_Actor"),threat.getString("ACCOUNT_NAME")));
       ret.append(getEmailHeadingEntry(rb.getString("adap.AUDThreatInfo.AlertMail_heading_Message"),threat.getString("FORMAT_MESSAGE")));
       ret.append(ThreatAlertConstants.emailHeadingEnd);
       return ret.toString();
   }
   private static String getEmailHeadingEntry(String heading,String value)
   {
       StringBuilder ret=new StringBuilder();
       ret.append(ThreatAlertConstants.startTR);
       ret.append(ThreatAlertConstants.emailHeadingTD);
       ret.append(ThreatAlertConstants.boldFont);
       ret.append(heading);
       ret.append(ThreatAlertConstants.spanEnd);
       ret.append(ThreatAlertConstants.endTD);
       ret.append(ThreatAlertConstants.startTD);
       ret.append(ThreatAlertConstants.normalFont);
       // Only the value is escaped; the heading is added as given.
       ret.append(escapeHtml(value));
       ret.append(ThreatAlertConstants.spanEnd);
       ret.append(ThreatAlertConstants.endTD);
       ret.append(ThreatAlertConstants.endTR);
       return ret.toString();
   }

   /**
    * Replaces the five HTML-significant characters with entities. For example, a<b&"c" becomes
    * a&lt;b&amp;&quot;c&quot;. Null in gives null out.
    */
   private static String escapeHtml(String value)
   {
       if(value == null)
       {
	  return null;
       }
       StringBuilder sb=new StringBuilder(value.length());
       for(char c : value.toCharArray())
       {
	  switch(c)
	  {
	     case '<': sb.append("&lt;"); break;
	     case '>': sb.append("&gt;"); break;
	     case '&': sb.append("&amp;"); break;
	     case '"': sb.append("&quot;"); break;
	     case '\'': sb.append("&#39;"); break;
	     default: sb.append(c);
	  }
       }
       return sb.toString();
   }
   
   private static String getEmailDetails(ArrayList<Row> details,ThreatActionInfo threat) throws Exception
   {
      StringBuilder ret=new StringBuilder();
      ret.append(ThreatAlertConstants.detailsTableStart);
      // Maps each column key to its settings; "VISIBLE" and "DISPLAYNAME" are read from them. Both
      // the heading row and every data row walk this same map, so the cells line up column for
      // column.
      HashMap<String, HashMap<String,Object>> requiredColumns=threat.getRequiredColumns();
      ret.append(getDetailsTableHeading(requiredColumns));
      // Caps the table at ten events however many are passed. Even indexes start with 0, so the
      // first row uses the even style and styles then alternate.
      for(int i=0;i<details.size() && i<10;i++)
      {
	 if(i%2==0)
	 {
	    ret.append(getDetailsRow(details.get(i),requiredColumns,ThreatAlertConstants.detailsEvenRowStart));
	 }
	 else
	 {
	    ret.append(getDetailsRow(details.get(i), requiredColumns, ThreatAlertConstants.detailsOddRowStart));
	 }
      }
      ret.append(ThreatAlertConstants.detailsTableEnd);
      return ret.toString();
   }
  
   private static String getDetailsRow(Row detail,HashMap<String, HashMap<String,Object>> requiredColumns,String htmlTRStyle) throws Exception
   {
      StringBuilder ret=new StringBuilder();
      ret.append(htmlTRStyle);
      for(Map.Entry<String, HashMap<String,Object>> m: requiredColumns.entrySet())
      {
         // Each settings map must hold a Boolean "VISIBLE"; a missing one fails on unboxing.
         // Hidden columns are skipped in both heading and rows.
         if((boolean)m.getValue().get("VISIBLE"))
	 {
	    ret.append(ThreatAlertConstants.startTD);
	    Object rowVal = detail.get(m.getKey()); 
	    if(m.getKey().equals("TIME_GENERATED")){
		    Object timeval = detail.get(m.getKey()); 
                    // TIME_GENERATED holds seconds, and Date needs milliseconds, hence the factor
                    // of 1000: e.g. 1700000000 becomes 1700000000000 before formatting.
                    rowVal = TimeUtil.getSimpleDateFormat(new Date(Long.parseLong(timeval.toString())*1000));
            }
	    // A null cell shows as "-". Every other value is turned into a string and escaped.
	    ret.append((rowVal  == null) ? "-" : escapeHtml(String.valueOf(rowVal)));
	    ret.append(ThreatAlertConstants.endTD);
	 }
      }
      ret.append(ThreatAlertConstants.endTR);
      return ret.toString();
   }
   
   private static String getDetailsTableHeading(HashMap<String, HashMap<String,Object>> requiredColumns)
   {
      StringBuilder ret=new StringBuilder();
      ret.append(ThreatAlertConstants.detailsTableHeadingStart);
      for(Map.Entry<String, HashMap<String,Object>> m: requiredColumns.entrySet())
      {
         if((boolean)m.getValue().get("VISIBLE"))
	 {
	    ret.append(ThreatAlertConstants.startTD);
	    ret.append(ThreatAlertConstants.boldFont);
	    ret.append(m.getValue().get("DISPLAYNAME"));
	    ret.append(ThreatAlertConstants.spanEnd);
	    ret.append(ThreatAlertConstants.endTD);
	 }
      }
      ret.append(ThreatAlertConstants.endTR);
      return ret.toString();
   }

   public void sendMail(Row threat, ArrayList<Row> eventDetails, ThreatActionInfo threatActionInfo)
   {
      try {
	 // The subject is a bundle template filled with the threat name and domain.
	 String subject=rb.handleGetObject("adap.AUDThreatInfo.AlertMail_Subject",new String[]{threat.getString("THREAT_NAME"),threat.getString("DOMAIN_NAME")});
	 String recipientName=threatActionInfo.getMailAddressList();
	 String body=getThreatMailBody(threat, eventDetails,threatActionInfo);
	 HashMap<String, Object> mailProperties = new HashMap<String, Object>();
	 mailProperties.put("subject", subject);
	 mailProperties.put("message", body);
	 // Recipients are one comma-separated string: "x,y" gives a two-element array. Entries are not
	 // trimmed.
	 String[] mailList = recipientName.split(",");
	 mailProperties.put("toAddress", mailList);
	 mailProperties.put("isGPOAlert", false);
	 mailProperties.put("contentType", "html");	
	 mailProperties.put("eventDetailsMap", new HashMap());
	 // A send failure is caught here and logged on its own, apart from failures while building the
	 // subject or body. Both are swallowed, so callers never see an exception.
	 try {
	     SendMailAPI.getInstance().sendMail(mailProperties);
	 } catch (Exception e) {
	     ExceptionUtility.traceCaller(e,logger);
	 }
      }
      catch(Exception e)
      {
	 ExceptionUtility.traceCaller(e,logger);
      }
   }
}
