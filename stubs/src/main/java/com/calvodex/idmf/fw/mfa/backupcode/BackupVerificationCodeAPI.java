// Stands in for the identity framework's backup codes (com.calvodex.idmf.fw.mfa.backupcode.BackupVerificationCodeAPI): ten one-time
// codes per login, kept as salted SHA-256 in IDMBackupCodes (LOGIN_ID, CODE_HASH, SALT, USED); codes are shown once.
package com.calvodex.idmf.fw.mfa.backupcode;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackupVerificationCodeAPI {
    private static final BackupVerificationCodeAPI INSTANCE = new BackupVerificationCodeAPI();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static BackupVerificationCodeAPI getInstance() {
        return INSTANCE;
    }

    private static String hash(String salt, String code) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(salt.getBytes(StandardCharsets.US_ASCII));
        return Base64.getEncoder().encodeToString(md.digest(code.getBytes(StandardCharsets.US_ASCII)));
    }

    /** New codes for input's LOGIN_ID (the old ones dropped): {"data": {"BACKUP_CODES": [...]}}. */
    public JSONObject getBackupVerificationCode(JSONObject input) throws Exception {
        Object loginId = input.get("LOGIN_ID");
        DataAccess.delete("IDMBackupCodes", new Criteria(Column.getColumn("IDMBackupCodes", "LOGIN_ID"), loginId, 0));
        JSONArray codes = new JSONArray();
        DataObject d = new WritableDataObject();
        for (int i = 0; i < 10; i++) {
            String code = String.format("%08d", RANDOM.nextInt(100000000));
            byte[] s = new byte[8];
            RANDOM.nextBytes(s);
            String salt = Base64.getEncoder().encodeToString(s);
            Row r = new Row("IDMBackupCodes");
            r.set("LOGIN_ID", loginId);
            r.set("SALT", salt);
            r.set("CODE_HASH", hash(salt, code));
            r.set("USED", false);
            d.addRow(r);
            codes.put(code);
        }
        DataAccess.add(d);
        return new JSONObject().put("data", new JSONObject().put("BACKUP_CODES", codes));
    }

    /** Whether the code is one of the login's unused codes; a matching code is used up. */
    public boolean verifyBackupVerificationCode(Long loginId, String code) throws Exception {
        DataObject d = DataAccess.get("IDMBackupCodes", new Criteria(Column.getColumn("IDMBackupCodes", "LOGIN_ID"), loginId, 0)
                .and(new Criteria(Column.getColumn("IDMBackupCodes", "USED"), false, 0)));
        java.util.Iterator<?> it = d.getRows("IDMBackupCodes");
        while (it.hasNext()) {
            Row r = (Row) it.next();
            if (MessageDigest.isEqual(hash((String) r.get("SALT"), code.trim()).getBytes(StandardCharsets.US_ASCII),
                    r.get("CODE_HASH").toString().getBytes(StandardCharsets.US_ASCII))) {
                r.set("USED", true);
                d.updateRow(r);
                DataAccess.update(d);
                return true;
            }
        }
        return false;
    }

    /** Sends new codes as a text file download for the session's login (ADMP_SESSION_LOGIN_ID). */
    public void exportBackupVerificationCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject codes = getBackupVerificationCode(new JSONObject().put("LOGIN_ID", request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID")));
        response.setContentType("text/plain");
        response.setHeader("Content-Disposition", "attachment; filename=\"backup-codes.txt\"");
        JSONArray a = codes.getJSONObject("data").getJSONArray("BACKUP_CODES");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            sb.append(a.getString(i)).append("\r\n");
        }
        response.getWriter().write(sb.toString());
    }

    /** Mailing codes needs the mail settings of the notification module; answers a failure. */
    public JSONObject emailBackupVerificationCode(JSONObject request) {
        return new JSONObject().put("STATUS", "FAILED").put("ERROR_MESSAGE", "idmf.backupcode.mail_not_configured");
    }
}
