/*
 * Walks one push request and one QR request through the buffer of MobileOneAuthHandler for a user
 * with two enrolled devices. The phone has both modes and the tablet has push only, given as the
 * bitwise OR of the handler's mode ids. The push request is offered to a device only after its
 * delivery is recorded. The first device answer decides the status and a later answer does not
 * change it. The QR request is created so that its time is up by the checks. Buffer and enrollment
 * rows are removed by the login id.
 */
package com.adventnet.sym.adsm.common.server.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A push sign-in request to the user's enrolled devices: it waits until the push is delivered, takes the first answer of a device
 * it went to and keeps it; a request whose time is up is no longer offered.
 */
class MobileOneAuthHandlerTest {

    @Test
    void pushRequestTakesTheFirstAnswerUntilItExpires() throws Exception {
        DataLayerDb.start();
        long login = System.nanoTime() % 1000000000L;
        try {
            // Both devices share the login id, and each gets a unique token derived from it.
            // Tokens are how answers and request counts find a device.
            HandlerCall.sql("INSERT INTO SSPMobileOneAuthEnrollment (USER_LOGIN_ID, DEVICE_ID, UNIQUE_TOKEN, ENROLLED_MODES) VALUES ("
                    + login + ", 'phone', 'tokP" + login + "', " + (MobileOneAuthHandler.PUSH_NOTIFICATION_ID | MobileOneAuthHandler.QR_CODE_ID)
                    + "), (" + login + ", 'tablet', 'tokT" + login + "', " + MobileOneAuthHandler.PUSH_NOTIFICATION_ID + ")");
            String push = MobileOneAuthHandler.updateBuffer(MobileOneAuthHandler.PUSH_NOTIFICATION_ID, login, 5);
            // Before setPushNotificationStatus the tablet sees 0 requests, and after it 1.
            assertEquals(0, MobileOneAuthHandler.getRequestCount("tokT" + login, login));
            MobileOneAuthHandler.setPushNotificationStatus(push);
            assertEquals(1, MobileOneAuthHandler.getRequestCount("tokT" + login, login));

            // The tablet's success comes first, so the phone's later deny must leave the status at
            // success. The tablet's count then drops back to 0.
            MobileOneAuthHandler.handleOneAuthResult(answer(push, "tokT" + login, "success"));
            MobileOneAuthHandler.handleOneAuthResult(answer(push, "tokP" + login, "deny"));
            assertEquals("success", MobileOneAuthHandler.getStatusForRequest(push));
            assertEquals(0, MobileOneAuthHandler.getRequestCount("tokT" + login, login));

            // This request is made with 0 rather than 5 as its last value. After the short sleep
            // it is neither found for the phone's QR mode nor reported as available.
            String qr = MobileOneAuthHandler.updateBuffer(MobileOneAuthHandler.QR_CODE_ID, login, 0);
            Thread.sleep(5);
            assertNull(MobileOneAuthHandler.getModeDetailsFromBuffer("tokP" + login, MobileOneAuthHandler.QR_CODE_ID));
            assertEquals(false, MobileOneAuthHandler.isRequestAvailable(qr));
        } finally {
            HandlerCall.sql("DELETE FROM SSPMobileOneAuthBuffer WHERE USER_LOGIN_ID = " + login,
                    "DELETE FROM SSPMobileOneAuthEnrollment WHERE USER_LOGIN_ID = " + login);
        }
    }

    /**
     * The proxy answers getParameter from the map and getAttribute only for ONE_AUTH_UNIQUE_TOKEN,
     * giving null for everything else. A method with a primitive return type would fail on that
     * null, so the handler may only use these calls.
     */
    private static HttpServletRequest answer(String requestId, String token, String result) {
        Map<String, String> params = Map.of("REQUEST_ID", requestId, "RESULT", result);
        return (HttpServletRequest) Proxy.newProxyInstance(MobileOneAuthHandlerTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
                        : m.getName().equals("getAttribute") && "ONE_AUTH_UNIQUE_TOKEN".equals(a[0]) ? token : null);
    }
}
