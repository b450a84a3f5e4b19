/*
 * Deletes file trees on disk for the purge task, which builds one instance per path and calls
 * purgeDirectory. A second method climbs upward from a path, removing entries until it meets a
 * directory that is not empty.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.purge;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class SMPurgingUtil {
	/**
	 * Path to delete, set at construction and read by purgeDirectory.
	 */
	private String purgePath;

	public String getPurgePath() {
		return this.purgePath;
	}

	public void setPurgePath(String purgePath) {
		this.purgePath = purgePath;
	}
	
	public SMPurgingUtil(String purgePath){
		this.purgePath = purgePath;
		
	}

	public boolean purgeDirectory() {
		boolean success = true;
	    try {
			Path sourcePath = Paths.get(purgePath);
			// A path that does not exist counts as already purged.
			if (!Files.exists(sourcePath))
				return true;
			// Files are deleted as they are visited and each directory only after its contents, so
			// the root goes last. The first failing delete ends the walk, leaves the rest in place
			// and makes the method return false.
			Files.walkFileTree(sourcePath, new SimpleFileVisitor<Path>() {
	
			    @Override
			    public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
			        Files.delete(dir);
			        return FileVisitResult.CONTINUE;
			    }
	
			    @Override
			    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			        Files.delete(file);
			        return FileVisitResult.CONTINUE;
			    }
			});
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    		success = false;
    	}
    	return success;
	}
	
	/**
	 * Deletes the specified file, or the specified directory if it is empty.
	 * Continues the process in the parent directory until a non-empty directory is reached.
	 */
	public void purgeDirectoryIfParentEmpty(Path deletePath) {
		try {
			// A path that is neither a regular file nor a directory, such as a missing one, is
			// skipped, and the climb still moves on to its parent.
			if (Files.isRegularFile(deletePath))
				Files.deleteIfExists(deletePath);
			else if (Files.isDirectory(deletePath)) {
				try {
					Files.delete(deletePath);
				}
				catch (DirectoryNotEmptyException e) {
					e.printStackTrace();
					// The first non-empty directory ends the climb.
					return;
				}
			}
			// At the filesystem root getParent returns null, and the exception that follows is
			// caught, which ends the climb.
			purgeDirectoryIfParentEmpty(deletePath.getParent());
		}
		catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}

}
