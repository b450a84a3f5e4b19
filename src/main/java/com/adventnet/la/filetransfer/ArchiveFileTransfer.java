package com.adventnet.la.filetransfer;

import com.adventnet.persistence.Row;

/**
 * <p>
 * Interface for Archive Transfer.
 */
public interface ArchiveFileTransfer {

	/**
	 * Fetches the Archived File.
	 *
	 * @param archiveRow A SysArchived Row.
	 * @return the File Name.
	 */
	public String getFiles(Row archiveRow);

	/**
	 * Delete the Archived File.
	 *
	 * @param archiveRow A SysArchived Row.
	 */
	public void deleteFiles(Row archiveRow);

	/**
	 * Checks whether the File exists or not.
	 *
	 * @param fileName Archive File
	 * @return If exists returns True or else False.
	 */
	public boolean isFileExists(String fileName);

	/**
	 * Returns AbsolutePath of the file.
	 *
	 * @param fileName Archive File
	 * @return Absolute Path of the File.
	 */
	public String getAbsolutePath(String fileName);

	/**
	 * Returns the File Name.
	 *
	 * @param fileName Archive File
	 * @return File Name.
	 */
	public String getFileName(String fileName);
}
