/*
 * Three Huawei NAS variants, each carrying a fixed version code string.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei;

public enum HuaweiNASType {
    V5("HUAWEI_V5"),
    V9000("HUAWEI_9000"),
    V6("HUAWEI_V6");

    public final String versionCode;

    private HuaweiNASType(String versionCode) {
        this.versionCode = versionCode;
    }
}
