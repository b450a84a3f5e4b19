package com.adventnet.sym.server.tools.filemanager;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** The file chunks the file manager agent sends, zlib-compressed. */
public class RemoteFileMgrFileHandler {

	private static RemoteFileMgrFileHandler instance;

	public static synchronized RemoteFileMgrFileHandler getInstance() {
		if (instance == null) {
			instance = new RemoteFileMgrFileHandler();
		}
		return instance;
	}

	/** The chunk as sent by the computer (sessionHash names its session, computer and customer). */
	public byte[] decompressBinaryData(byte[] binaryData, Map sessionHash) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(binaryData);
		ByteArrayOutputStream out = new ByteArrayOutputStream(binaryData.length * 2);
		byte[] buffer = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("Incomplete chunk of session " + sessionHash.get("SESSION_ID"));
				}
				out.write(buffer, 0, n);
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
