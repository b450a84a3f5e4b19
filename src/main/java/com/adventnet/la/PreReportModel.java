package com.adventnet.la;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Figures a report needs from its table before it is drawn. The compliance overview graph shows,
 * for each row (compliance label first, then its counts), the total of the row's counts; they are
 * put in the report context under "integratedComplianceGraphCount", in row order.
 */
public class PreReportModel
{
    public static void updateIntegratedComplianceGraphCount(Map reportCtxt, List tableData)
    {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Object rowObj : tableData)
        {
            List row = (List) rowObj;
            if (row.isEmpty() || row.get(0) == null)
            {
                continue;
            }
            long total = 0;
            for (int i = 1; i < row.size(); i++)
            {
                if (row.get(i) instanceof Number)
                {
                    total += ((Number) row.get(i)).longValue();
                }
            }
            counts.merge(row.get(0).toString(), total, Long::sum);
        }
        reportCtxt.put("integratedComplianceGraphCount", counts);
    }
}
