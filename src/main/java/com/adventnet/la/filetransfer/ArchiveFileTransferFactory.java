package com.adventnet.la.filetransfer;

/**
 * <p>
 * ArchiveFileTransfer Factory
 */
public class ArchiveFileTransferFactory {

	/**
	 * Every value except 3 falls back to local files; a null type throws NullPointerException.
	 */
	static public ArchiveFileTransfer getFileTransferObject(Long locationType) {
		if(locationType.equals(3L)) //S3 Distributed Environment.
		{
			return new S3FileTransfer();
		}
		else //Default.
		{
			return new DefaultFileTransfer();
		}
	}
}
