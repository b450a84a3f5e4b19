/*
 * Serves files from the web application's folder as text after filling in ${key} placeholders:
 * requestContextPath takes the context path and every other key takes its string from the
 * request's resource bundle. doGet maps the servlet path to a real file and answers 404 for a
 * missing path, a path that is not a plain file, or any path containing "passwordpolicy" in any
 * letter case. Otherwise it sets the content type found by SecurityUtil.getMimeTypeUsingTika,
 * reads the whole file with readFile and passes it through replaceResourceBundle. doPost forwards
 * to doGet only for /webclient/index.html. The bundle is kept in a static field that each GET
 * reassigns.
 */
package com.adventnet.sym.adsm.common.server.servlet;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;

public class  HtmlHandler extends HttpServlet implements Servlet {

    /**
     * Reads the whole file into a buffer that starts at 32768 bytes and doubles while the last
     * read filled it exactly, then copies out just the bytes read. For a 40000-byte file whose
     * first read returns 32768 bytes, the buffer grows to 65536, the next read adds 7232, and the
     * loop stops because 40000 differs from 65536.
     */
    public static final byte[] readFile(String strFile) throws IOException {

        int nSize = (1 << 15);
        byte []pBuffer = new byte[nSize];
        BufferedInputStream inStream = null; 
        int nPos = 0; 

        try {
            inStream = new BufferedInputStream(new FileInputStream(strFile),nSize); 

            // read() returns -1 at end of stream, which must not be added to the position
            nPos += Math.max(inStream.read(pBuffer,nPos,nSize - nPos), 0);
            for( ; nPos == nSize; nPos += Math.max(inStream.read(pBuffer,nPos,nSize - nPos), 0)) {
                byte [] pTemp = pBuffer;
                nSize *= 2; 
                pBuffer = new byte[nSize];
                System.arraycopy(pTemp,0,pBuffer,0,nPos);
            }
        }
        finally {
            inStream.close();
        }                                               
        // An empty file yields a zero-length array.
        if (nPos == 0) {
            return "".getBytes();
        }
        byte [] pData = new byte[nPos];
        System.arraycopy(pBuffer,0,pData,0,nPos);        
        return pData;
    }

    public static String replaceResourceBundle(String message,AdventNetResourceBundle rb){
        String groupString="";
        StringBuffer sbf=new StringBuffer();
        // Group 1 captures everything after "${" up to the next "}", and the trailing "." also
        // consumes that brace. For "Hi ${user.name}!" the key is user.name and the whole
        // "${user.name}" is replaced.
        Pattern pattern = Pattern.compile("\\$\\{([^\\}]*).");
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            groupString=matcher.group(1);
            System.out.println(groupString);
            // This key is not looked up in the bundle; it is answered with the context path from
            // SDInstallUtil.
            if("requestContextPath".equals(groupString)) {
                groupString=SDInstallUtil.getContextPathName(null);
            }
            else {
                groupString = (String)rb.handleGetObject(groupString);
            }
            // appendReplacement copies the text between the previous match and this one, then the
            // looked-up value; appendTail then adds the text after the last match.
            matcher.appendReplacement(sbf, groupString);
        }
        matcher.appendTail(sbf);
        return sbf.toString();
    }

    @Override
    public void init(ServletConfig config){
        // The real path of the web root is kept here and is only printed by doGet.
        this.context = config.getServletContext().getRealPath("/");
    }
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException , IOException {
        String requestURI = req.getRequestURI();
        // Removing the context path lets the comparison work whatever name the application is
        // deployed under.
        requestURI = requestURI.replaceFirst(req.getContextPath(), "");
        if(requestURI.equals("/webclient/index.html")) {
            doGet(req,res);
        }
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException , IOException {
        res.setContentType("Text/Html");
        PrintWriter out = res.getWriter();
        rb = (AdventNetResourceBundle ) ResourceBundleMgr.getInstance().getBundle(req);
        System.out.println("<br> Virtual Path : " + req.getServletPath());
        // The servlet path is turned into a file system path, which is what the existence and file
        // checks below test.
        String resourceFileName = req.getRealPath(req.getServletPath());
        System.out.println("<br> Real Path : "+resourceFileName);
        System.out.println(" servlet context path : "+this.context);
        File propFile = new File(resourceFileName);
        if(propFile.exists() && propFile.isFile()){
            String fileContentType = SecurityUtil.getMimeTypeUsingTika(propFile, resourceFileName);
            // For application/xhtml+xml the earlier "Text/Html" type is kept.
            if (!"application/xhtml+xml".equalsIgnoreCase(fileContentType)) {
            	res.setContentType(fileContentType);
            }
            AuthUtil.getUserCredential();
            HttpSession session = req.getSession();
            DynaValidatorForm  bean = (DynaValidatorForm)session.getAttribute("LoginBean");
            String userName = null;
            if(bean != null){
                userName = (String) bean.get("USERNAME");
            }
            // Lower-casing makes the check case-insensitive, so PasswordPolicy.html is refused as
            // well.
            String resourceFile = resourceFileName.toLowerCase();
            if(resourceFile.indexOf("passwordpolicy") != -1){
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            System.out.println("<br>ResourceFileName : "+resourceFileName);
            byte []  bytes =  readFile(resourceFileName);
            // The bytes are decoded with the platform's default character set.
            String html = new String(bytes);
            html = replaceResourceBundle(html,rb);
            out.write(html);
            
        }else{
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
    public static AdventNetResourceBundle rb = null;
    public String context = null;
}
