package com.adventnet.sym.adsm.mobilesso;

/** Names shared by the mobile single sign-on: the request header and parameter that carry a ticket, and its life. */
public interface CustomSSOConstants {
    String AUTH_HEADER = "Authorization";
    String AUTH_TOKEN_PARAM = "AuthToken";
    /** How long a mobile ticket stays valid after it is issued, in milliseconds (one day). */
    long TICKET_VALIDITY = 24L * 60 * 60 * 1000;
}
