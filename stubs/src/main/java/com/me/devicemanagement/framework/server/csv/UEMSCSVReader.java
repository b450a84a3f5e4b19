/* Stand-in for the framework class com.me.devicemanagement.framework.server.csv.UEMSCSVReader: reads an uploaded CSV
   file (opencsv), its first line the headers. */
package com.me.devicemanagement.framework.server.csv;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UEMSCSVReader {

    private final File file;

    public UEMSCSVReader(File file) {
        this.file = file;
    }

    /** The lines after the header, each as header -> value. */
    public List<Map<String, String>> readAll() throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try (CSVReader reader = new CSVReader(new FileReader(file))) {
            String[] header = reader.readNext();
            String[] line;
            while (header != null && (line = reader.readNext()) != null) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i].trim(), i < line.length ? line[i].trim() : "");
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
