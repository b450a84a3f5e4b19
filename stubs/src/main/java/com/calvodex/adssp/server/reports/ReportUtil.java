// Stands in for the self-service product's report helpers (com.calvodex.adssp.server.reports.ReportUtil).
package com.calvodex.adssp.server.reports;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

public class ReportUtil {
    /** {"HeaderVector": the header cells, "CsvList": one Vector per data row}; empty when the file is missing or has no rows. */
    public static Hashtable getListFromCSV(File file, String encoding) throws Exception {
        Hashtable h = new Hashtable();
        if (file == null || !file.isFile()) {
            return h;
        }
        try (CSVReader r = new CSVReaderBuilder(new InputStreamReader(new FileInputStream(file), encoding == null ? "UTF-8" : encoding)).build()) {
            String[] header = r.readNext();
            if (header == null) {
                return h;
            }
            if (header.length > 0 && header[0].startsWith("\uFEFF")) {
                header[0] = header[0].substring(1);
            }
            ArrayList<Vector> rows = new ArrayList<>();
            String[] line;
            while ((line = r.readNext()) != null) {
                if (line.length == 1 && line[0].trim().isEmpty()) {
                    continue;
                }
                rows.add(new Vector<>(Arrays.asList(line)));
            }
            if (rows.isEmpty()) {
                return h;
            }
            h.put("HeaderVector", new Vector<>(Arrays.asList(header)));
            h.put("CsvList", rows);
        }
        return h;
    }

    public static String getSSPAccessMode(HttpServletRequest request) {
        return com.calvodex.adssp.server.util.CommonUtil.getSSPAccessMode(request);
    }
}
