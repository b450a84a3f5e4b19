// Stands in for the self-service product's sign-in page handler (com.calvodex.adssp.client.login.LoginServlet): the portal's
// sign-in pages are not part of this build; a sign-in through it is refused with 503 and a JSON error.
package com.calvodex.adssp.client.login;

import com.calvodex.adssp.client.ClientResponses;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginServlet {
    public void login(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ClientResponses.unavailable(response, "adssp.login.common.error.unavailable");
    }
}
