package com.adventnet.sym.adsm.common.webclient.selfservice;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Conversions and defaults of the self-service user form (SelfServiceBean) beside
 * UserAttributeHandler: typed values of attribute columns, the account flags, the country choices
 * and empty Exchange and Terminal Services fields for a user that has none.
 */
public class AddUserClientUtil {

    /** userAccountControl bits and the form flags they set. */
    private static final Object[][] ACCOUNT_FLAGS = {{0x2, "ACCOUNTDISABLE"}, {0x40, "PASSWD_CANT_CHANGE"}, {0x80, "ENCRYPTED_TEXT_PWD_ALLOWED"},
            {0x10000, "DONT_EXPIRE_PASSWORD"}, {0x40000, "SMARTCARD_REQUIRED"}, {0x80000, "TRUSTED_FOR_DELEGATION"}, {0x100000, "NOT_DELEGATED"},
            {0x200000, "USE_DES_KEY_ONLY"}, {0x400000, "DONT_REQ_PREAUTH"}};

    public static Long getLongValue(String value) {
        return value.trim().isEmpty() ? Long.valueOf(0L) : Long.valueOf(value.trim());
    }

    public static Integer getIntegerValue(String column, String value) {
        return value.trim().isEmpty() ? Integer.valueOf(0) : Integer.valueOf(value.trim());
    }

    public static Boolean getBooleanValue(String value) {
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    /** Each protocolSettings value ("IMAP4§0§..."): the protocol's field is whether it is enabled. */
    public static void setProtocolSettings(ArrayList<String> values, SelfServiceBean bean) {
        for (String value : values) {
            String[] parts = value.split("\u00a7");
            bean.set(parts[0].toUpperCase(), parts.length > 1 && "1".equals(parts[1]));
        }
    }

    /** The account flags of USER_FLAGS (userAccountControl), each a Boolean field. */
    public static void setAccountProperties(SelfServiceBean bean, String domainName) {
        Object flags = bean.get("USER_FLAGS");
        int value = flags == null ? 0 : Integer.parseInt(flags.toString());
        for (Object[] flag : ACCOUNT_FLAGS) {
            bean.set((String) flag[1], (value & (Integer) flag[0]) != 0);
        }
    }

    /** The country choices: countryList (ISO codes) and countryNameList, in the same order. */
    public static void initComboValues(SelfServiceBean bean) {
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            codes.add(code);
            names.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }
        bean.set("countryList", codes);
        bean.set("countryNameList", names);
    }

    /** Session limits the user has none of are 0 (no limit). */
    public static void setTSProperties(SelfServiceBean bean) {
        for (String column : new String[] {"TS_END_DISCONNECTION", "TS_ACTIVE_SESSION", "TS_IDLE_SESSION"}) {
            if (bean.get(column) == null) {
                bean.set(column, Long.valueOf(0L));
            }
        }
    }

    /** Mail restrictions, recipients and addresses the user has none of: empty lists, nothing selected, no restriction. */
    public static void setExchangeAttributes(SelfServiceBean bean, String domainName) {
        for (String list : new String[] {"mRrecipientsDNList", "mRrecipientsDisplayList", "meMRrecipientsDNList", "meMRrecipientsDisplayList", "sobDNList",
                "sobDisplayList", "proxyAddress", "meProxyAddress"}) {
            if (bean.get(list) == null) {
                bean.set(list, new ArrayList());
            }
        }
        for (String select : new String[] {"mRrecipientsSelect", "meMRrecipientsSelect", "sobSelect", "emailProxyAddresses", "meEmailProxyAddresses"}) {
            if (bean.get(select) == null) {
                bean.set(select, "");
            }
        }
        for (String restriction : new String[] {"msgRestriction", "meMsgRestriction"}) {
            if (bean.get(restriction) == null) {
                bean.set(restriction, "all");
            }
        }
    }
}
