/*
 * Singleton front over JasperReportExporter's shared QUEUE, whose consumer thread starts once when
 * this class is first loaded. put adds a job, get blocks until one is available, and the remaining
 * methods inspect or remove queued entries.
 */
package com.adventnet.la.Reports;

public class ReportsExQueueImpl 
{
    private ReportsExQueueImpl(){}

    private static ReportsExQueueImpl instance = null;
    private static Thread exporterThread = null;
       
    static {
        // Runs at class load, so the consumer starts as soon as any code touches this class, even
        // before getInstance.
        exporterThread = new JasperReportExporter();
        exporterThread.start();
    }

    public static ReportsExQueueImpl getInstance()
    {
        // Created on first call; the instance holds no state of its own, since all data lives in
        // the queue.
        if(instance == null) {
        instance = new ReportsExQueueImpl();
        }
        return instance;
    }
  
    public void put(ReportExportData object) {
        // add rather than a blocking put; get uses take, so callers of get wait while the queue is
        // empty.
        JasperReportExporter.QUEUE.add(object);  //Adding the export data to the Queue
    }

    public ReportExportData get() throws InterruptedException {
        return JasperReportExporter.QUEUE.take();
    }

    public void remove(ReportExportData object){
        JasperReportExporter.QUEUE.remove(object);
    }
  
    public int size() {
        return JasperReportExporter.QUEUE.size();
    }

    public Thread getExportThread() {
       return exporterThread;
    }
    
    @Override
    public String toString(){
       return JasperReportExporter.QUEUE.toString();
    }
}
