/*
 * Holds the identity of one signed-in mobile account under a ticket id and stamps its creation
 * time when constructed; isExpired measures the age from that moment, not from the ticket's last
 * use.
 */
package com.adventnet.sym.adsm.mobilesso;

/** A sign-in ticket issued to the mobile app for an authenticated account. */
public class Ticket {
    private final String ticketId;
    private final Long loginId;
    private final String loginName;
    private final String domainName;
    private final long createdTime;

    public Ticket(String ticketId, Long loginId, String loginName, String domainName) {
        this.ticketId = ticketId;
        this.loginId = loginId;
        this.loginName = loginName;
        this.domainName = domainName;
        this.createdTime = System.currentTimeMillis();
    }

    public String getTicketId() { return ticketId; }
    public Long getLoginId() { return loginId; }
    public String getLoginName() { return loginName; }
    public String getDomainName() { return domainName; }

    /**
     * The comparison is strictly greater, so a ticket exactly one day old still counts as valid.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - createdTime > CustomSSOConstants.TICKET_VALIDITY;
    }
}
