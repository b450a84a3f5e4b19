/*
 * Buffers alert rows in memory and spills them to numbered files on disk, so queued rows can
 * exceed memory and outlast a restart. Producers call add, which appends to inQ and, once inQ
 * holds qSize rows, serializes it to the file at dataFilesEndCount. Consumers call get, which
 * drains outQ, then refills it from the oldest pending file at dataFilesStartCount, and finally
 * swaps in inQ. Files whose indices lie between the two counters are pending, and each file is
 * deleted once read. close freezes the queue and writes what remains, with outQ going to
 * MEMORY.dmp, which the constructor reloads while resetFileCounts rescans the data files.
 */
package com.adventnet.sym.adsm.auditing.server.alert.queue;

import com.adventnet.persistence.Row;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UTFDataFormatException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AlertProcessingQueue {

    /**
     * Receives rows from add; it is flushed to a data file when it reaches qSize rows, or handed
     * whole to the consumer by getOutQ.
     */
    private Vector<Row> inQ;
    /**
     * Rows currently being drained by get, always taken from the head.
     */
    private Vector<Row> outQ;
    /**
     * Flush threshold for inQ, and so the row count per data file.
     */
    private int qSize;
    /**
     * Index of the oldest unread data file; indices from here up to, but not including,
     * dataFilesEndCount are pending.
     */
    private int dataFilesStartCount = 0;
    /**
     * Index the next flush writes to; it is also advanced past failed writes.
     */
    private int dataFilesEndCount = 0;
    /**
     * Shared by all instances: the number of UTF failure dumps written, capped at five until a day
     * has passed since logFailureTime.
     */
    private static volatile int logFailureCount = 0;
    private static volatile Long logFailureTime = 0L;
    private String fileName;
    private File directory;
    /**
     * Set only by close and never cleared here; once true, add refuses rows, get returns null and
     * isEmpty reports true.
     */
    private boolean freezeQ = false;
    private static final int DEFAULT_SIZE = 5000;
    

    /**
     * Serializes get callers, while add, getOutQ and close lock the instance instead.
     */
    private final Object outQLock = new Object();
    public static Logger logger = Logger.getLogger("ReportLogger");


    /**
     * Initialize the Queue
     * @param strDir directory to store the temporary files
     * @param fileName name of the files
     * @param qSize number of elements in a file
     */
    public AlertProcessingQueue(String strDir, String fileName, int qSize) {
        inQ = new Vector<Row>(qSize);

        // When qSize is zero, the flush threshold falls back to DEFAULT_SIZE.
        if (qSize > 0) {
            this.qSize = qSize;
        } else {
            this.qSize = DEFAULT_SIZE;
        }

        directory = new File(strDir + File.separator);

        if (!directory.isDirectory()) {
            directory.mkdirs();
        }

        // mkdirs can fail without throwing, so existence is checked again and construction fails
        // if the directory is still missing.
        if (!directory.exists()) {
            throw new IllegalArgumentException(strDir + " temp directory does not exist");
        }

        this.fileName = fileName;

        // Must run before any add or get, because it rebuilds both counters from the files left in
        // the directory.
        resetFileCounts();

        //Load the memory file if it is existing
        File memFile = getMemFile();

        // loadFromFile deletes MEMORY.dmp after reading, so leftover rows are restored once; a
        // failed read yields null and the empty outQ below.
        if (memFile.exists()) {
            outQ = loadFromFile(memFile);
        }

        if (outQ == null) {
            outQ = new Vector<Row>(qSize);
        }
    }

    /**
     * Add the data into queue
     * @param obj row to store in queue
     */
    public synchronized boolean add(Row obj) {

        if(freezeQ){
        	return false;
        }
        
        // Full buffer: inQ is persisted before appending. A failed write moves to the next index,
        // so that index is skipped, and get later passes over the missing file as a null load.
        if (inQ.size() >= qSize) {
        	int tryCount = 0;
            while (!saveToFile(inQ, getNextWriteFile()) && tryCount < 10) {
            	logger.log(Level.INFO,"Failed Writing File For Alert; DataFilesEndCount: "+dataFilesEndCount+" try count: "+tryCount);
                dataFilesEndCount++;
                tryCount++;
            };
            // Steps past the index just written.
            dataFilesEndCount++;
            // After ten failed attempts the row is refused and inQ is kept for the next call.
            if(tryCount == 10){
            	return false;
            }
            inQ.removeAllElements();
        }

        inQ.add(obj);
        return true;
    }

    /**
     * Swaps the producer buffer into outQ and starts a fresh inQ, so rows reach the consumer
     * without touching disk; the caller gets the same vector outQ now holds.
     */
    public synchronized Vector<Row> getOutQ() {
        outQ = inQ;
        inQ = new Vector<Row>(qSize);

        return outQ;
    }

    /**
     * Returns the oldest queued row, or null when nothing is queued or the queue is closed.
     */
    public Row get() {
    	synchronized(outQLock){
    		if (isEmpty()) {
                return null;
            }
    		
    		if(freezeQ){
    			return null;
    		}

            // Example: with outQ empty, start 3 and end 5, file 3 is loaded and deleted and start
            // becomes 4; if file 3 cannot be read, file 4 is tried; if neither loads, inQ is
            // swapped in.
            if (outQ.size() == 0) {
                if (dataFilesEndCount > dataFilesStartCount) {
                    outQ = loadFromFile(getNextReadFile());
                    dataFilesStartCount++;

                    // Unreadable or skipped files come back as null, so reading keeps advancing
                    // until one loads or the pending range is used up.
                    while ((outQ == null) && (dataFilesEndCount > dataFilesStartCount)) {
                        outQ = loadFromFile(getNextReadFile());
                        dataFilesStartCount++;
                    }

                    if (outQ == null) {
                        outQ = getOutQ();

                        if (outQ.size() == 0) {
                            return null;
                        }
                    }
                } else {
                    outQ = getOutQ();

                    if (outQ.size() == 0) {
                        return null;
                    }
                }
            }

            // Removing from the front keeps the rows of each vector in the order they were added.
            return outQ.remove(0); // get up from outQ queue
    	}
    }

    /**
     * Always throws for this queue type.
     */
    public Vector<Hashtable<String, Object>> getNextBatch() {
        throw new UnsupportedOperationException("Allowed only for Buffers of type BATCH");
    }

    /**
     * Freezing first makes later add and get calls return false and null; inQ becomes the next
     * data file and outQ goes to MEMORY.dmp for the constructor to reload.
     */
    public synchronized void close() {
       
    	freezeQ = true;
        if (inQ.size() > 0) {
            saveToFile(inQ, getNextWriteFile());
            dataFilesEndCount++;
        }

        if (outQ.size() > 0) {
            saveToFile(outQ, getMemFile());
            
        }
        inQ.removeAllElements();
        outQ.removeAllElements();
    }

    public boolean isEmpty() {
    	if(freezeQ){
    		return true;
    	}
        // Pending files count as content even when both vectors are empty.
        if ((inQ.size() <= 0) && (outQ.size() <= 0) && (dataFilesEndCount <= dataFilesStartCount)) {
            return true;
        }

        return false;
    }

    private File getNextWriteFile() {
        // Names are fileName, then the index, then .dmp: prefix ev with index 12 gives ev12.dmp, a
        // shape resetFileCounts depends on.
        File file = new File(directory, this.fileName + dataFilesEndCount + ".dmp");

        return file;
    }

    private File getNextReadFile() {
        File file = new File(directory, this.fileName + dataFilesStartCount + ".dmp");

        return file;
    }

    /**
     * Fixed name, independent of fileName, used for outQ contents at close.
     */
    private File getMemFile() {
        File file = new File(directory, "MEMORY.dmp");

        return file;
    }

    /**
     * Serializes the whole vector as one object through a 4 MiB buffer. Other failures return
     * false so add can retry, but a UTFDataFormatException returns true, so add treats the batch
     * as written and moves on.
     */
    private boolean saveToFile(Vector<Row> persistV, File file) {
        FileOutputStream fout = null;
        ObjectOutputStream out = null;
        BufferedOutputStream bout = null;

        try {
            fout = new FileOutputStream(file);
            bout = new BufferedOutputStream(fout, 4*1024*1024);
            out = new ObjectOutputStream(bout);
            out.writeObject(persistV);
            out.flush();
        } catch(UTFDataFormatException ex){
        	ex.printStackTrace();
            // At most five text dumps are written; once the cap is hit, the counter resets only
            // after more than 24 hours (86,400,000 ms) since the last dump, and that failure is
            // not dumped.
            if(logFailureCount < 5){
            	++logFailureCount;
            	writeErrorRowsToFile(persistV);
            	logFailureTime = System.currentTimeMillis();
            } else {
            	if(System.currentTimeMillis() - logFailureTime > 1000L * 60L * 60L * 24L){
            		logFailureCount = 0;
            	}
            }
        	return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bout != null) {
                    bout.close();
                    bout = null;
                }

                if (fout != null) {
                    fout.close();
                    fout = null;
                }

                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Writes the string form of each row on its own line to a timestamped UTFIssue file under the
     * server.dir logs folder; errors are printed, not rethrown.
     */
    public void writeErrorRowsToFile(Vector<Row> persistV){
    	File file = new File(System.getProperty("server.dir") + File.separator + "logs" + File.separator + "UTFIssue_" + String.valueOf(System.currentTimeMillis()) + ".txt");
    	FileWriter filewriter = null;
    	try{
    		if(!file.exists()){
    			file.createNewFile();
    		}
    		filewriter = new FileWriter(file);
    		logger.log(Level.INFO, "Going to write file " + file);
    		Iterator rowIterator = persistV.iterator();
    		while(rowIterator.hasNext()){
    			filewriter.write("Row: " + rowIterator.next() + "\n");
    		}
    		filewriter.close();
    		logger.log(Level.INFO, "Completed writing file " + file + "Failure count" + logFailureCount);
    	} catch(Exception e){
    		e.printStackTrace();
    	} finally {
    		try{
    			if(filewriter != null){
    				filewriter.close();
    			}
    		} catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
    /**
     * Reads back one serialized vector; any failure, including a missing file, yields null. The
     * finally block deletes the file whether or not the read succeeded, so a corrupt file is
     * dropped rather than retried.
     */
    private Vector<Row> loadFromFile(File file) {
        FileInputStream fin = null;
        ObjectInputStream oin = null;
        Vector<Row> persistV = null;
        BufferedInputStream bin = null;
        
        try {
            fin = new FileInputStream(file);
            bin = new BufferedInputStream(fin, 4*1024*1024);
            oin = new ObjectInputStream(bin);
            
            persistV = (Vector<Row>) oin.readObject();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oin != null) {
                    oin.close();
                    oin = null;
                }
                
                if(bin != null) {
                	bin.close();
                	bin = null;
                }
 
                if (fin != null) {
                    fin.close();
                    fin = null;
                }

                
                deleteFile(file);
            } catch(Exception ee) {
                ee.printStackTrace();
            }
        }

        return persistV;
    }

    public void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Parses names starting with fileName after stripping the prefix and the four-character
     * extension. Example: ev2.dmp and ev7.dmp give start 2 and end 8, and get later skips the
     * missing indices in between. A matching name whose middle is not an integer makes parseInt
     * throw out of the constructor.
     */
    private void resetFileCounts() {
        String currFile = null;
        String baseName = null;
        int currVal;
        int min = -1;
        int max = -1;
        File[] fileList = directory.listFiles();

        for (int i = 0; i < fileList.length; i++) {
            currFile = fileList[i].getName();

            if (currFile.startsWith(this.fileName)) {
                baseName = currFile.substring((this.fileName).length(), currFile.length() - 4);

                currVal = Integer.parseInt(baseName);

                if ((currVal <= min) || (min == -1)) {
                    min = currVal;
                }

                if ((currVal >= max) || (max == -1)) {
                    max = currVal + 1;
                }
            }
        }

        // With no matching files, both counters keep their initial zero.
        if (min != -1) {
            dataFilesStartCount = min;
        }

        if (max != -1) {
            dataFilesEndCount = max;
        }

        logger.log(Level.INFO,"Start Count For Alert Queue: "+dataFilesStartCount+" End Count For Alert Queue: "+dataFilesEndCount);
    }
}
