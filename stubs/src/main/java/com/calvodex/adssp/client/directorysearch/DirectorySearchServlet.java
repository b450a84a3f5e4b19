// Stands in for the self-service product's directory search page handler (com.calvodex.adssp.client.directorysearch.DirectorySearchServlet):
// not part of this build; searches are refused (503).
package com.calvodex.adssp.client.directorysearch;

import com.calvodex.adssp.client.ClientResponses;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DirectorySearchServlet {
    private static final DirectorySearchServlet INSTANCE = new DirectorySearchServlet();

    public static DirectorySearchServlet getInstance() {
        return INSTANCE;
    }

    public void processUnAuth(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ClientResponses.unavailable(response, "adssp.directory_search.error.unavailable");
    }
}
