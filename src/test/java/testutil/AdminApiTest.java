package testutil;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Tests of web API calls by the admin (login and user 1, a local account), signed in on the thread before each test and out after it. */
public abstract class AdminApiTest {
    /** The session attributes of the admin's calls. */
    protected Map<String, Object> session;

    @BeforeEach
    protected void signIn() throws Exception {
        DataLayerDb.start();
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        admin.setUserId(1L);
        admin.setLoginName("admin");
        admin.setDomainName("ADAuditPlus Authentication");
        AuthUtil.setUserCredential(admin);
        session = new HashMap<>(Map.of("ADAP_AUTH_OBJ", new ADAPAuthObject(1L, 1L), "ADAP_SESSION_LOGIN_ID", 1L));
    }

    @AfterEach
    protected void signOut() {
        AuthUtil.setUserCredential(null);
    }
}
