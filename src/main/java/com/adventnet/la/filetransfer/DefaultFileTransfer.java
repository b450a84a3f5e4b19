package com.adventnet.la.filetransfer;

import com.adventnet.la.ssh.SSHUtils;
import com.adventnet.persistence.Row;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Default File Transfer Object.
 */
public class DefaultFileTransfer implements ArchiveFileTransfer {

	private static final Logger LOGGER = Logger.getLogger(DefaultFileTransfer.class.getName());

	/**
	 * Returns the Archive File.
	 *
	 * @param sysArchivedRow Archive File.
	 * @return Absolute File Name.
	 */
	@Override
	public String getFiles(final Row sysArchivedRow) {

		String productHome = System.getProperty("server.home");
		String fileName = (String) sysArchivedRow.get("FILE_NAME");

		// Only names starting with "archive" are rebased to keep just the text after the last "/",
		// so "archive/x/a.zip" becomes server.home/archive/a.zip.
		if (fileName.startsWith("archive")) {
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			fileName = productHome + File.separator + "archive" + File.separator + fileName;
		}
		// Names not starting with "archive" come back unchanged.
		return fileName;
	}

	/**
	 * Deletes the Archive File.
	 *
	 * @param archiveRow Archive File.
	 */
	@Override
	public void deleteFiles(final Row archiveRow) {

		final String fileName = SSHUtils.getAbsoluteFilePath((String) archiveRow.get("FILE_NAME"));

		final File archiveFile = new File(fileName);

		// A missing file is skipped silently, and a failed delete is only logged, never thrown.
		if (archiveFile.exists()) {
			final boolean deleteStatus = archiveFile.delete();
			LOGGER.log(Level.INFO, "Archive file <-> {0} delete status <-> {1}", new Object[] {archiveFile, deleteStatus});
		}
	}

	/**
	 * Checks the Archive File Exists or Not.
	 *
	 * @param fileName Archive File
	 * @return If File Exists returns True or else False.
	 */
	@Override
	public boolean isFileExists(final String fileName) {
		return new File(fileName).exists();
	}

	/**
	 * Returns Absolute File Path.
	 *
	 * @param fileName File Name
	 * @return Absolute File Path.
	 */
	@Override
	public String getAbsolutePath(final String fileName) {
		// Local names are used as given; no resolution happens here.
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
		// "/" wins; "\" is searched only when no "/" exists. With neither, -1 + 1 keeps the whole
		// name, and "C:\logs\a.zip" gives "a.zip".
		int fileIndex = fileName.lastIndexOf("/");
		fileIndex = fileIndex == -1 ? fileName.lastIndexOf("\\") : fileIndex;
		return fileName.substring(fileIndex + 1);
	}
}
