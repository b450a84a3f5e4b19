/*
 * Builds HTML fragments for a technician pop-up and merges a technician's report OU scope into a
 * report bean. loadHtmlFields writes either a role-selection form or a password form straight to
 * the servlet response, chosen by the action string. In both forms the Save button calls a
 * client-side saveChanges with the action and user id, and Cancel calls unfreezeAndClose on the
 * TechnicianDiv container. setReportOUMapping looks up the OUs mapped to a login for the bean's
 * report and domain and stores them in the bean's domainOUList, keyed by the domain DN. Exceptions
 * inside the try blocks are printed and swallowed, so callers get no error signal.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.adsm.common.server.DomainUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPRoleHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.reports.ReportHandler;
import com.adventnet.sym.adsm.common.webclient.reports.ReportBean;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TechnicianUtil {
	private static Logger logger = Logger.getLogger(TechnicianUtil.class.getName());

	/**
	 * Only the actions "changeRole" and "changePassword" produce output; any other value writes
	 * nothing. The resource bundle is resolved from the request before the branch, and action must
	 * be non-null because equals is called on it.
	 */
	public static void loadHtmlFields(HttpServletRequest req, HttpServletResponse res, String action) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(req);
		if(action.equals("changeRole"))
    {
      String userId = req.getParameter("userId");
      try
      {
        // The content type is set before getWriter is called, as the servlet API requires for it
        // to affect the writer.
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        out.write("<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" style=\"border:5px solid #8EA5D5; background-color:#fff\">");
        
        out.write("<tr>");
        out.write("<td colspan\"2\" class=\"blacktxtbold\">&nbsp;&nbsp;Change Role </td>");
        out.write("</tr>");
        out.write("<tr>");
	    out.write("<td colspan=\"2\"><img src=\"images/gray_line1.gif\" width=\"100%\" height=\"1\"></span></td>");
	    out.write("</tr>");
        out.write("<tr>" );
        out.write("<td width=\"45%\" align=\"right\" class=\"blacktxtbold\">&nbsp;"+rb.getString("adssp.common.text.user_name")+" : </td>");
        // The displayed name comes from the userName parameter and is not looked up from userId;
        // it is HTML-encoded because it is request input.
        out.write("<td class=\"blacktxt\">&nbsp;"+IAMEncoder.encodeHTML(req.getParameter("userName"))+"</td>");
        out.write("</tr>");
        
        out.write("<tr>");
        out.write("<td width=\"45%\" align=\"right\" class=\"blacktxtbold\">"+rb.getString("adssp.admin.configuration.tech_select_role"));
        out.write("</td><td>");
        out.write("&nbsp;&nbsp;<select id=\"changeRoleID\" name=\"changeRoleID\" class=\"combox\">");
        // Each role entry is read as a Hashtable with ADMP_ROLE_ID as a Long and ADMP_ROLE_NAME as
        // a String. A different shape or a missing id throws in the loop, which ends the output
        // partway through the form and is caught below.
        ArrayList admpRolesList = ADMPRoleHandler.getADMPRoles();
        for(int l=0; l<admpRolesList.size(); l++){
        	Hashtable hash = (Hashtable)admpRolesList.get(l);
        	Long roleId = (Long)hash.get("ADMP_ROLE_ID");
        	String  roleName = (String)hash.get("ADMP_ROLE_NAME");
        	// Option values are the numeric role ids. No option is marked selected, so the browser
        	// preselects the first role in the list.
        	out.println("<option value=\""+IAMEncoder.encodeHTMLAttribute(Long.toString(roleId.longValue()))+"\">"+IAMEncoder.encodeHTML(roleName));
        }
        out.println("</select>");
        out.write("</td></tr>");
        
        // Builds the script arguments as two single-quoted strings. For example, action changeRole
        // with userId 42 gives 'changeRole','42', and a missing userId gives 'changeRole','null'.
        // userId is JavaScript-escaped for its literal; action is inserted as is, since only the
        // two known values reach this point.
        String arguments = "'"+action+"','"+(userId == null ? null : IAMEncoder.encodeJavaScript(userId))+"'";
        
        out.write("<tr><td colspan=\"2\" align=\"center\">");
        
        // The argument list is then HTML-encoded because it sits inside a double-quoted onClick
        // attribute; the browser decodes it before running the script.
        out.println("<input type=\"button\" name=\"Save\" value=\"Save\" onClick=\"javascript:saveChanges("+IAMEncoder.encodeHTML(arguments)+")\" class=\"button\" >");
        out.println("&nbsp;&nbsp;<input type=\"button\" name=\"Cancel\" value=\"Cancel\" onClick=\"javascript:unfreezeAndClose('TechnicianDiv')\" class=\"button\" >");
        out.println("</td></tr>");
        
        out.write("</table>");
        // Closing the writer commits the response for the role form.
        out.close();
      }
      catch(Exception ee)
      {
    	  ee.printStackTrace();
      }
    }
		else if(action.equals("changePassword"))
		{
			String userId = req.getParameter("userId");
			try
			{
				res.setContentType("text/html");
				PrintWriter out = res.getWriter();
				out.write("<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" style=\"border:5px solid #8EA5D5; background-color:#fff\">");

					out.write("<tr>");
					out.write("<td colspan=\"2\" align=\"left\" class=\"blacktxtbold\">&nbsp;&nbsp;Change Password</td>");
					out.write("</tr>");
		      out.write("<tr>");
			    out.write("<td colspan=\"2\"><img src=\"images/gray_line1.gif\" width=\"100%\" height=\"1\"></span></td>");
			    out.write("</tr>");
						out.write("<tr><td colspan=\"2\" align=\"center\">");
						out.write("<span id=\"popUpStatus\" style=\"display:none\"></span>");
						out.write("</td></tr>");
					out.write("<tr>");
					out.write("<td width=\"45%\" align=\"right\" class=\"blacktxtbold\">"+rb.getString("adssp.common.text.user_name")+"&nbsp;:&nbsp;</td>");
					out.write("<td class=\"blacktxt\">&nbsp;&nbsp;"+IAMEncoder.encodeHTML(req.getParameter("userName"))+" </td>");
					out.write("</tr>");
					out.write("<tr>");
					out.write("<td width=\"45%\" align=\"right\" class=\"blacktxtbold\">"+rb.getString("adssp.admin.configuration.tech_password")+"</td>");
					// The password inputs are not inside a form and the buttons are type=button,
					// so their values reach the server only through the client-side saveChanges.
					out.write("<td>&nbsp;<input type=\"password\" id=\"NEW_PWD\" name=\"NEW_PWD\" class=\"textarea\"></td>");
					out.write("</tr>");
					out.write("<tr>");
					out.write("<td width=\"45%\" align=\"right\" class=\"blacktxtbold\">"+rb.getString("adssp.admin.configuration.tech_confirm_password")+"</td>");
					out.write("<td>&nbsp;<input type=\"password\" id=\"CONFIRM_PWD\" name=\"CONFIRM_PWD\" value=\"\" class=\"textarea\"></td>");
					out.write("</tr>");
        
			    // userId is escaped for the JavaScript string literal it ends up in
			    String arguments = "'"+action+"','"+(userId == null ? null : IAMEncoder.encodeJavaScript(userId))+"'";
			    logger.log(Level.INFO, "argument .... : "+arguments);
			    out.write("<tr><td wdith=\"30%\" align=\"center\" colspan=\"2\">");
			    out.println("<input type=\"button\" name=\"Save\" value=\"Save\" onClick=\"javascript:saveChanges("+IAMEncoder.encodeHTML(arguments)+")\" class=\"button\" >");
			    out.println("&nbsp;&nbsp;<input type=\"button\" name=\"Cancel\" value=\"Cancel\" onClick=\"javascript:unfreezeAndClose('TechnicianDiv')\" class=\"button\" >");
			    out.write("</td></tr></table>");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Passes a null DN, so the four-argument version looks the DN up itself.
	 */
	public static void setReportOUMapping( ReportBean bean, Long loginId, String domainName) {
		setReportOUMapping(bean, loginId, domainName, null);
	}
	
	/**
	 * The bean must hold reportId as an Integer and domainOUList as a Hashtable. A null domainName
	 * falls back to the bean's domainName, and a null domainDN is looked up as that domain's
	 * DEFAULT_NAMING_CONTEXT.
	 */
	public static void setReportOUMapping( ReportBean bean, Long loginId, String domainName, String domainDN) {
		try {
			domainName = domainName == null ? (String)bean.get("domainName") : domainName;
			ArrayList techOuList = ReportHandler.getUserVsReportOUMapping(loginId, (Integer)bean.get("reportId"), domainName);
			Hashtable domainOUList = (Hashtable)bean.get("domainOUList");
			
			if ( techOuList != null && techOuList.size() > 0 ){
				// The DN lookup reads the bean's domainName even when a domainName argument was
				// passed in.
				domainDN = domainDN == null ? DomainUtil.getDomainData((String)bean.get("domainName"), "DEFAULT_NAMING_CONTEXT") : domainDN;
				// An existing entry for the same DN is replaced, not merged. A null DN makes
				// Hashtable.put throw, which is caught below. When no OUs are mapped, the bean is
				// left unchanged.
				domainOUList.put(domainDN, techOuList);
				bean.set("domainOUList", domainOUList);
			}
		}
		catch (Exception e){
			e.printStackTrace(); 
		}
	}
}
