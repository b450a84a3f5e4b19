/*
 * Builds zip archives from captured frame files and can first re-encode those frames as
 * low-quality JPEGs. CompressFrames calls CompressWithQuality into a "compression/" sub-folder
 * when compression is enabled, then passes that folder (or the original one) to
 * compressSingleDirectory, whose boolean result decides whether the frames row is marked
 * compressed. generateFileList and generateZipEntry collect paths relative to a root folder, the
 * form compressMultipleDirectory expects, because it reopens each file as sourceDirectory plus
 * separator plus that path. Most I/O failures are printed and swallowed rather than thrown to the
 * caller.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.compress;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/*************************************
* Compression Util
**************************************/
public class CompressFramesUtil
{
	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	public CompressFramesUtil()
	{
	}

	/*************************************
	 * Compression of the directories/files
	***************************************/
	public static boolean compressSingleDirectory(String sourceDirectory,String zipFileName)
	{
		// The start time is used only for the duration logged when zipping finishes.
		long startTime = System.currentTimeMillis();
		sMonitorLogger.log(Level.INFO,"COMPRESS : start : "+sourceDirectory);
		boolean compressionStatus=false;
		// One 1 KB buffer is reused for every file, so each read copies at most 1024 bytes into
		// the current entry.
		byte[] buffer = new byte[1024];
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try {
			File file = new File(sourceDirectory);
			//Get the files from the folder list
			File[] listOfFiles = CompressFramesFileUtil.getListOfFiles(file);
			sMonitorLogger.log(Level.INFO,"COMPRESS : no.of files: :"+listOfFiles.length);

			// An empty listing creates no zip file and returns false, so the caller does not mark
			// the row as compressed.
			if(listOfFiles.length > 0)
			{
				fos = new FileOutputStream(zipFileName);
				zos = new ZipOutputStream(fos);

				FileInputStream in=null;
				for(int i=0; i < listOfFiles.length; i++) {
					// Entries are named by bare file name only, so the archive is flat with no
					// folder structure.
					ZipEntry ze= new ZipEntry(listOfFiles[i].getName());
					zos.putNextEntry(ze);

					try
					{
						in = new FileInputStream(listOfFiles[i].toString());
						int len;
						while ((len = in.read(buffer)) > 0) {
							zos.write(buffer, 0, len);
						}  
					}
					finally
					{
						in.close();
					}  
				}
				// putNextEntry closes the previous entry by itself, so only the last entry needs
				// closing here.
				zos.closeEntry();
				long endTime = System.currentTimeMillis();
				sMonitorLogger.log(Level.INFO,"COMPRESS : finished: "+sourceDirectory+" :TimeTaken :"+(endTime - startTime)+"ms");
				compressionStatus = true;
			}
			else
			{
				sMonitorLogger.log(Level.INFO,"COMPRESS : files to compress less.So compression not started");	
			}
		}  catch(IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Closing the ZipOutputStream also closes the wrapped FileOutputStream; the second
				// close does no further work.
				if(zos!=null)
				zos.close();
				if(fos !=null)
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return compressionStatus;
	}	

	/**
	 * Zips the files named in fileList, which must be paths relative to sourceDirectory, into the
	 * single archive at outputDirectory; it reports nothing back, and errors are only printed.
	 */
	public static void compressMultipleDirectory(ArrayList<String> fileList, String sourceDirectory, String outputDirectory) 
	{
		byte[] buffer = new byte[1024];
		// For sourceDirectory "/data/frames", source is "frames", so each entry is placed under
		// that one top-level folder in the archive.
		String source = (new File(sourceDirectory)).getName();
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		String zipFileName;

		try {
			fos = new FileOutputStream(outputDirectory);
			zos = new ZipOutputStream(fos);
			zipFileName= outputDirectory;
			sMonitorLogger.info("COMPRESS : Output to Zip : " + zipFileName);
			FileInputStream in=null;

			for (int i=0; i< fileList.size(); i++) {
				sMonitorLogger.info("COMPRESS : File Added : " + fileList.get(i));
				ZipEntry ze= new ZipEntry(source + File.separator + fileList.get(i));
				zos.putNextEntry(ze);
				try {
					in = new FileInputStream(sourceDirectory + File.separator + fileList.get(i));
					int len;
					while ((len = in.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
			}
			zos.closeEntry();
			sMonitorLogger.info("COMPRESS : Folder success");
		} catch(IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(zos!=null)
				zos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//To generate the file list for adding it into zip;The folder location will be replaced with subnote file name
	public void generateFileList(ArrayList<String> fileList,String sourceDirectory, File fileNode) 
	{
		//check if it is a file add to fileList
		if (fileNode.isFile()) 
		{
			// Files are added as paths relative to the root, not as absolute paths.
			fileList.add(generateZipEntry(fileNode.toString(),sourceDirectory));
		}

		//check if it is a folder
		if (fileNode.isDirectory()) 
		{
			// Directories are walked recursively, so files at any depth below the root end up in
			// fileList.
			String[] subNote = fileNode.list();
			for (String filename : subNote) 
			{
				generateFileList(fileList,sourceDirectory,new File(fileNode, filename));
			}

		}
	}

	/*To get the relative path to a file ie replace the folder location with the folder name 
	from where the folder exists*/

	private String generateZipEntry(String file,String sourceDirectory) 
	{
		// Cuts the root folder and the following separator off the path: file
		// "/data/frames/a/1.jpg" with sourceDirectory "/data/frames" (length 12) gives
		// substring(13) = "a/1.jpg".
		return file.substring(sourceDirectory.length()+1, file.length());
	}


	/******************************************
	 * Compressing the images with compressed quality
	 * inputDirectoryName
	 * compressedDirectory
	 ******************************************/
	
	public static void CompressWithQuality(String inputDirectoryName,String compressedDirectory) throws Exception
	{
		//To make the compression directory					
                CompressFramesFileUtil.makeDirectory(compressedDirectory);

		File file = new File(inputDirectoryName);
		// listFiles returns null when the input is not a readable directory; in that case nothing
		// is written.
		File[] files = file.listFiles();
                if(files!=null)
		{
		  sMonitorLogger.info("COMPRESS : no.of files :"+files.length); 
		  for (int i = 0; i < files.length-1; i++)
		  {
			ImageOutputStream  ios = null;
			try
			{
			    File input = new File(files[i].toString());
			    BufferedImage image = ImageIO.read(input);

			    // Names are joined by plain concatenation, so compressedDirectory must end with a
			    // separator, as the "/compression/" path passed by CompressFrames does.
			    File compressedImageFile = new File(compressedDirectory+files[i].getName());
			    OutputStream os =new FileOutputStream(compressedImageFile);

			    // The first JPEG writer found is used, so every output file is JPEG-encoded
			    // whatever the input format was.
			    Iterator<ImageWriter> writers =  ImageIO.getImageWritersByFormatName("jpg");
			    ImageWriter writer = (ImageWriter) writers.next();

			    ios = ImageIO.createImageOutputStream(os);
			    writer.setOutput(ios);

			    ImageWriteParam param = writer.getDefaultWriteParam();
			    //To compress the images
			    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			    //Need to set compression quality here
			    param.setCompressionQuality(0.05f);
			    writer.write(null, new IIOImage(image, null, null), param);

			    os.close();
			    writer.dispose();	
			}
			catch(Exception ex)
			{
				// Exceptions are caught per file, so one unreadable image does not stop the
				// remaining frames from being processed.
				ex.printStackTrace();
			}
			finally
			{
				if(ios!=null)
				ios.close();
			}
		  }
	        }	
	}
}
