// Stands in for the framework's data layer (com.adventnet.ds.query): CASE WHEN ... THEN ... ELSE ... END as a column.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class CaseExpression extends Column {
    private final List<Object[]> whens = new ArrayList<>();
    private Object elseValue;
    private boolean hasElse;

    public CaseExpression(String columnAlias) {
        super(null, columnAlias, columnAlias);
    }

    public void addWhen(Criteria criteria, Object value) {
        whens.add(new Object[] {criteria, value});
    }

    public void elseVal(Object value) {
        elseValue = value;
        hasElse = true;
    }

    @Override
    void appendTo(SqlWriter w) {
        w.sb.append("CASE");
        for (Object[] when : whens) {
            w.sb.append(" WHEN ");
            ((Criteria) when[0]).appendTo(w);
            w.sb.append(" THEN ");
            w.constant(when[1]);
        }
        if (hasElse) {
            w.sb.append(" ELSE ");
            w.constant(elseValue);
        }
        w.sb.append(" END");
    }
}
