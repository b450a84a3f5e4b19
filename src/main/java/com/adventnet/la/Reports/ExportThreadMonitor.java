package com.adventnet.la.Reports;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches one running export: once it has run longer than its export time limit (seconds; the
 * limit may be set after the watch starts, -1 means none) it is marked force-stopped and the
 * exporter thread is interrupted. The watch ends when the export completes.
 */
public class ExportThreadMonitor extends Thread
{
    private static final Logger LOGGER = Logger.getLogger(ExportThreadMonitor.class.getName());
    private static final long CHECK_INTERVAL = 1000L;

    private final ReportStatusUpdater statusUpdater;
    private final ExportThreadHandler exporter;

    public ExportThreadMonitor(ReportStatusUpdater statusUpdater, ExportThreadHandler exporter)
    {
        super("ExportThreadMonitor");
        setDaemon(true);
        this.statusUpdater = statusUpdater;
        this.exporter = exporter;
    }

    @Override
    public void run()
    {
        long start = System.currentTimeMillis();
        try
        {
            while (!statusUpdater.isCompleted() && !statusUpdater.isForceStop())
            {
                long limit = statusUpdater.getExportTimeLimit();
                if (limit > 0 && System.currentTimeMillis() - start > limit * 1000L)
                {
                    LOGGER.log(Level.INFO, "Export of report {0} passed its time limit of {1} s and is stopped", new Object[] {statusUpdater.getReportName(), limit});
                    statusUpdater.setForceStop(true);
                    exporter.interrupt();
                    return;
                }
                Thread.sleep(CHECK_INTERVAL);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
