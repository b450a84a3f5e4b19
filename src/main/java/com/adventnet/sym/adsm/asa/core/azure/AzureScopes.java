/*
 * Loads Azure API scope URLs from the AzureApiScope table once, when the enum class is
 * initialised, and lets each scope constant look up its URL for a given cloud location.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public enum AzureScopes {
    STORAGE,
    MANAGEMENT,
    VAULT;

    private static final Map<String,String> SCOPES = new HashMap<>();

    static {
        // A null or empty result aborts class initialisation, leaving the enum unusable.
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AzureApiScope",null);
        if (dataObject == null) throw new RuntimeException("Error while fetching Api scopes.");
        if (dataObject.isEmpty()) throw new RuntimeException("No Azure API scopes found.");

        try {
            Iterator<Row> rows= dataObject.getRows("AzureApiScope");
            while(rows.hasNext()){
                Row row = rows.next();
                String name = row.getString("SCOPE_NAME");
                String url = row.getString("SCOPE_URL");
                // A repeated SCOPE_NAME keeps the URL of the last row read.
                SCOPES.put(name,url);
            }
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
    }
    public String url(AzureCloudLocation cloudLocation) {
        var scopeName = name().toLowerCase();
        var locationName = cloudLocation.name().toLowerCase();
        // The key joins both names, lowercased, with an underscore; VAULT with a location whose
        // name() is ABC gives "vault_abc". No matching row throws NullPointerException.
        return Objects.requireNonNull(SCOPES.get(String.format("%s_%s", scopeName, locationName)));
    }
}
