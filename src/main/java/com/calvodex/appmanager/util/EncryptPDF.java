/*
 * Password-protects an existing PDF in place using PDFBox. Each File overload moves the original
 * to a temporary toEncrypt.pdf in the same directory, loads it, applies a 128-bit standard
 * protection policy with a null owner password, saves back to the original path and then deletes
 * the temporary file. One overload reads the password from the "Attachment" entry of
 * AttachmentSecurityUtil, the other takes it from the caller, and the String overload wraps the
 * first.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

  public class EncryptPDF
  {
  	/**
  	 * Any exception from the File overload is printed here and is not passed on to the caller,
  	 * including the one thrown when the temporary file cannot be deleted.
  	 */
  	public void doEncryptPDF(String fileName) throws Exception
  	{
  		try
  		{
  			File file = new File(fileName);
  			doEncryptPDF(file);
  		}
  		catch(Exception e)
  		{
  			e.printStackTrace();
  		}
  	}

  	public void doEncryptPDF(File file) throws Exception
  	{
  		File fileToEncrypt = null;
  		try {
	  		String filePath = file.getAbsolutePath();
	  		// The temporary name is fixed, so two encryptions running in the same directory at the
	  		// same time would share this file and must not overlap.
	  		fileToEncrypt = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER,file.getParent()+File.separator+"toEncrypt.pdf", true);
	  		
	  		boolean fileRenamed = file.renameTo(fileToEncrypt);
	  		// A failed move is caught below and only logged, and the original file keeps its
	  		// unencrypted contents.
	  		if(!fileRenamed) {
	  			throw new Exception("Exception occurred while renaming the pdf file to temporary file during encryption"); 
	  		}
	  		
	  		PDDocument pdfDocument = Loader.loadPDF(fileToEncrypt);
	  		AttachmentSecurityUtil security = AttachmentSecurityUtil.getInstance();
	  		String password = security.getPassword("Attachment");
	  		AccessPermission ap = new AccessPermission();
	  				
	  		// The arguments are owner password, user password and permissions, so a reader must
	  		// supply the stored password; the default AccessPermission is applied again through
	  		// setPermissions.
	  		StandardProtectionPolicy spp = new StandardProtectionPolicy(null, password, ap);      
	         // set Key lengths      
	  		spp.setEncryptionKeyLength(128);
	         // Apply protection      
	  		spp.setPermissions(ap);      
	  		pdfDocument.protect(spp);       
	  		pdfDocument.save( filePath );      
	  		pdfDocument.close();
  		} catch(Exception e) {
  			AMLog.debug("EncryptPDF ::: exception occurred on encrypting file::"+file.getAbsolutePath()+" Cause::"+e.getMessage());
  			e.printStackTrace();
  		} finally {
  			// This runs on both success and failure; if the rename failed the temporary file
  			// usually does not exist, so nothing is deleted, and a failed delete throws out of
  			// this method.
  			if(fileToEncrypt != null && fileToEncrypt.exists()) {
  				boolean tempFileDeleted = fileToEncrypt.delete();
  		  		if(!tempFileDeleted) {
  		  			throw new Exception("Exception occurred while deleting the temporary file during encryption"); 
  		  		}	
  			}
  		}
    }

    /**
     * This follows the same steps as the overload above, but uses the caller's password and builds
     * the temporary File directly from the parent directory instead of through AMSecurityUtil.
     */
    public void doEncryptPDF( File file, String password ) throws Exception
    {
        File fileToEncrypt = null;
        try {
            String filePath = file.getAbsolutePath();
            fileToEncrypt = new File (file.getParent()+File.separator+"toEncrypt.pdf");

            boolean fileRenamed = file.renameTo(fileToEncrypt);
            if(!fileRenamed) {
                throw new Exception("Exception occurred while renaming the pdf file to temporary file during encryption");
            }

            PDDocument pdfDocument = Loader.loadPDF(fileToEncrypt);
            AccessPermission ap = new AccessPermission();

            StandardProtectionPolicy spp = new StandardProtectionPolicy(null, password, ap);
            // set Key lengths
            spp.setEncryptionKeyLength(128);
            // Apply protection
            spp.setPermissions(ap);
            pdfDocument.protect(spp);
            pdfDocument.save( filePath );
            pdfDocument.close();
        } catch(Exception e) {
            AMLog.debug("EncryptPDF ::: exception occurred on encrypting file::"+file.getAbsolutePath()+" Cause::"+e.getMessage());
            e.printStackTrace();
        } finally {
            if(fileToEncrypt != null && fileToEncrypt.exists()) {
                boolean tempFileDeleted = fileToEncrypt.delete();
                if(!tempFileDeleted) {
                    throw new Exception("Exception occurred while deleting the temporary file during encryption");
                }
            }
        }
    }

}
