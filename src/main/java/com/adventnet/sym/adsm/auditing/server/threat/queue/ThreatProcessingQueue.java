/*
 * Bounded in-memory queue of event maps that spills to numbered serialized files when full, so
 * events survive bursts and restarts. add() fills inQ, and when inQ reaches qSize it is written to
 * fileName plus a number plus .dmp and then cleared. get() serves outQ first, then reloads the
 * oldest spill file, then swaps in inQ. close() freezes the queue, spills inQ and saves outQ to
 * MEMORY.dmp, which the constructor reloads; each file is deleted once read.
 */
package com.adventnet.sym.adsm.auditing.server.threat.queue;

import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public class ThreatProcessingQueue{
  private static final int DEFAULT_SIZE=5000;
  private static Logger logger = Logger.getLogger(ThreatProcessingQueue.class.getName());
  private Vector<Map<String, Object>> inQ;
  private final Object outQLock = new Object();
  private Vector<Map<String, Object>> outQ;
  private int qSize;
  /**
   * Spill files numbered from dataFilesStartCount up to but not including dataFilesEndCount are
   * still pending.
   */
  private int dataFilesStartCount    = 0;
  private int dataFilesEndCount      = 0;
  private String fileName;
  private File directory;
  /**
   * Once close() sets this, add() refuses items and get() and isEmpty() report nothing left.
   */
  private boolean freezeQ = false;

  public ThreatProcessingQueue(String strDir, String fileName, int qSize) {
    this.inQ = new Vector<Map<String, Object>>(qSize);
     if (qSize > 0)
          this.qSize = qSize;
      else {
          this.qSize = DEFAULT_SIZE;
         }

      // creating the directory for the files
      directory = new File(strDir + File.separator);
      if(!directory.isDirectory())
      {
          directory.mkdirs();
      }

      if (!directory.exists()) {
          throw new IllegalArgumentException(strDir
                  + " temp directory does not exist");
          }
      this.fileName = fileName;
      // Recovering the counters from files already on disk lets spills from an earlier run be read
      // first.
      resetFileCounts();

      File memFile = getMemFile();
      if (memFile.exists()) {
          this.outQ = loadFromFile(memFile);
      }
      if (this.outQ == null) {
          this.outQ = new Vector<Map<String, Object>>(qSize);
      }
  }

  public synchronized boolean add(Map<String, Object> obj) {
    if (freezeQ) {
            return false;
        }

        if (inQ.size() >= qSize) {
            int tryCount;
            // Each failed save skips that file number and tries the next; the increment after the
            // loop moves past the file just written, so a first-try success moves the end count
            // from 4 to 5.
            for (tryCount = 0; !saveToFile(inQ, getNextWriteFile()) && tryCount < 10; tryCount++) {
                dataFilesEndCount++;
            }
            dataFilesEndCount++;
            // When the retries run out the item is rejected and inQ keeps its contents.
            if (tryCount == 10) {
                return false;
            }
            inQ.removeAllElements();
        }
        inQ.add(obj);
        return true;
  }

  public synchronized Vector<Map<String, Object>> getOutQ() {
    // Hands the whole write buffer to the reader side and starts a fresh one; being synchronized
    // with add() keeps new items out of the vector being handed over.
    this.outQ = this.inQ;
    this.inQ = new Vector<Map<String, Object>>(qSize);
    return this.outQ;
  }

  public Map<String, Object> get() {
    // Only outQLock is held here, so readers exclude each other while add() can keep filling inQ.
    synchronized (outQLock)    { // if more than one thread fetchs from the OutQ .
        if (isEmpty())    {
            return null;
        }
        if (freezeQ) {
            return null;
        }
        if (this.outQ.size() == 0) {
            // Pending files are older than inQ, so they are read before inQ is swapped in, keeping
            // arrival order; an unreadable file gives null and the loop moves on to the next
            // number.
            if (dataFilesEndCount > dataFilesStartCount) {
                outQ = loadFromFile(this.getNextReadFile());
                dataFilesStartCount++;
                while (outQ == null && (dataFilesEndCount > dataFilesStartCount)) {
                    outQ = loadFromFile(this.getNextReadFile());
                    dataFilesStartCount++;
                }
                if (outQ == null) {
                    outQ = this.getOutQ();
                    if (outQ.size() == 0) {
                        return null;
                    }
                }
            }
            else {
                outQ = this.getOutQ();
                if (outQ.size() == 0) {
                    return null;
                }
            }
        }
        // Removing from the head keeps arrival order within a batch.
        return outQ.remove(0);
    }
  }

  public Vector<Hashtable<String, Object>> getNextBatch() {
    throw new UnsupportedOperationException(
        "Allowed only for Buffers of type BATCH"); //NO I18N
  }

  public synchronized void close() {
    freezeQ = true;
    if (inQ.size() > 0) {
      // The spill becomes the newest numbered file, while outQ goes to MEMORY.dmp, which the
      // constructor reloads before any numbered file.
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
    if (freezeQ) {
      return true;
    }
    // Read without locking; empty means no buffered items and no pending files.
    return ((inQ.size() <= 0) && (outQ.size() <= 0)
             && (dataFilesEndCount <= dataFilesStartCount));
   }

   private File getNextWriteFile() {

    // For example, fileName ev and an end count of 7 give ev7.dmp.
    File file = new File(this.directory, this.fileName + this.dataFilesEndCount + ".dmp");
    return file;
   }

   private File getNextReadFile() {
    File file = new File(this.directory, this.fileName + this.dataFilesStartCount + ".dmp");
    return file;
   }

   private File getMemFile() {
    File file = new File(this.directory, "MEMORY" + ".dmp");
    return file;
   }

   private boolean saveToFile(Vector<Map<String, Object>> persistV, File file) {
    FileOutputStream fout = null;
    ObjectOutputStream out = null;
    BufferedOutputStream bout = null;
    // status stays false, so any exception while writing makes the method return false.
    boolean status = false;
    try {
      fout = new FileOutputStream(file);
      bout = new BufferedOutputStream(fout, 4096 * 1024);
      out = new ObjectOutputStream(bout);

      out.writeObject(persistV);
      out.flush();
      return true;
    }
    catch (Exception e) {
        ExceptionUtility.traceCaller(e,logger);
    }
    finally {
      try {
        if (bout != null) {
          bout.close();
        }
        if (fout != null) {
          fout.close();
        }
        if (out != null) {
          out.close();
        }
      }
      catch (Exception ex) {
         ExceptionUtility.traceCaller(ex,logger);
       }
      out = null;
      fout = null;
      bout = null;
  }
  return status;
}
private Vector<Map<String, Object>> loadFromFile(File file) {
    Vector<Map<String, Object>> persistV = null;
    BufferedInputStream bin = null;
    FileInputStream fin = null;
    ObjectInputStream oin = null;
    try {
        fin = new FileInputStream(file);
        bin = new BufferedInputStream(fin, 4096 * 1024);
        oin = new ObjectInputStream(bin);
        // The file is deleted in finally whether or not it could be read, so an unreadable file is
        // dropped rather than retried.
        persistV = (Vector<Map<String, Object>>) oin.readObject();
    } catch (Exception e) {
       ExceptionUtility.traceCaller(e,logger);
    } finally {
        try {
            if (oin != null) {
                oin.close();
            }
            if (bin != null) {
                bin.close();
            }
            if (fin != null) {
                fin.close();
            }
            deleteFile(file);
        } catch (Exception ee) {
          ExceptionUtility.traceCaller(ee,logger);
        }
        oin = null;
        fin = null;
        bin = null;
        file = null;
    }
    return persistV;
}

 public void deleteFile(File file) {
  if (file.exists()) {
    file.delete();
   }
 }

 private void resetFileCounts() {
  int min = -1, max = -1;
  File[] fileList = directory.listFiles();
  for (int i = 0; i < fileList.length; i++) {
    String currFile = fileList[i].getName();
    if (currFile.startsWith(fileName)) {
      // Strips the prefix and the four-character extension, so ev12.dmp gives 12.
      String baseName = currFile.substring(this.fileName.length(), currFile.length() - 4);
      int currVal = Integer.parseInt(baseName);
      if (currVal <= min || min == -1) {
        min = currVal;
      }
     if (currVal >= max || max == -1) {
            // max holds one past the highest number, so files ev3.dmp and ev5.dmp give start 3 and
            // end 6.
            max = currVal + 1;
        }
    }
}
// With no matching files both counters keep their initial 0.
if (min != -1) {
    dataFilesStartCount = min;
}
if (max != -1) {
    dataFilesEndCount = max;
}
}
}
