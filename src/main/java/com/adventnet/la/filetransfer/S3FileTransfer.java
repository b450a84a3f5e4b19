package com.adventnet.la.filetransfer;

import com.adventnet.la.util.AwsDistributedUtil;
import com.adventnet.persistence.Row;

import java.io.File;
import java.util.logging.Logger;

/**
 * <p>
 * S3 File Transfer Object.
 */
public class S3FileTransfer implements ArchiveFileTransfer {

	private static final Logger LOGGER = Logger.getLogger(S3FileTransfer.class.getName());

	/**
	 * Returns the Archive File.
	 * 
	 * @param archiveRow Archive File.
	 * @return Absolute File Name.
	 */
	@Override
	public String getFiles(final Row archiveRow) {

		final Long configHistoryId = (Long) archiveRow.get("CONFIG_HISTORY_ID");
		String fileName = (String) archiveRow.get("FILE_NAME");
		// Backslashes become "/" so the lastIndexOf("/") below also splits Windows-style stored
		// names.
		fileName = fileName.replaceAll("\\\\", "/");

		final Boolean isDownloaded = AwsDistributedUtil.loadFromS3Bucket(configHistoryId, fileName);
		// Only a successful download is rewritten to the local download location; otherwise the
		// normalized S3 key is returned. A null result fails on unboxing.
		if (isDownloaded) {
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			fileName = AwsDistributedUtil.getLocation() + File.separator + fileName;
		}
		return fileName;
	}

	/**
	 * Deletes the Archive File.
	 * 
	 * @param archiveRow Archive File.
	 */
	@Override
	public void deleteFiles(final Row archiveRow) {
		final String s3FilePath = (String) archiveRow.get("FILE_NAME");
		AwsDistributedUtil.deleteS3Files(s3FilePath, archiveRow);
	}

	/**
	 * Checks the Archive File Exists or Not.
	 * 
	 * @param fileName Archive File
	 * @return If File Exists returns True or else False.
	 */
	@Override
	public boolean isFileExists(final String fileName) {
		// Checks the downloaded local copy under getLocation(), not the bucket.
		return new File(getAbsolutePath(fileName)).exists();
	}

	/**
	 * Returns Absolute File Path.
	 * 
	 * @param fileName File Name
	 * @return Absolute File Path.
	 */
	@Override
	public String getAbsolutePath(String fileName) {
		// Keeps the text after the last "/" only, so "logs/a.zip" becomes getLocation() +
		// separator + "a.zip". Backslashes are not split here, unlike getFiles.
		String tempFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
		fileName = AwsDistributedUtil.getLocation() + File.separator + tempFileName;
		return fileName;
	}

	/**
	 * Returns Name of the File.
	 * 
	 * @param fileName Absolute Path of the File.
	 * @return File Name
	 */
	@Override
	public String getFileName(final String fileName) {
		return fileName.substring(fileName.lastIndexOf("/")+1);
	}
}
