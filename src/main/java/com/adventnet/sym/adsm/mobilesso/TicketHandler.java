package com.adventnet.sym.adsm.mobilesso;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.ConcurrentHashMap;

/** Issues the mobile app's sign-in tickets and keeps them in memory until logout or expiry. */
public class TicketHandler {
    private static final TicketHandler INSTANCE = new TicketHandler();
    private static final SecureRandom RANDOM = new SecureRandom();
    private final ConcurrentHashMap<String, Ticket> cache = new ConcurrentHashMap<String, Ticket>();

    private TicketHandler() {
    }

    public static TicketHandler getInstance() {
        return INSTANCE;
    }

    /** A new ticket for the account, kept in the cache. */
    public Ticket generateTicket(Long loginId, String loginName, String domainName) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        Ticket ticket = new Ticket(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes), loginId, loginName, domainName);
        cache.put(ticket.getTicketId(), ticket);
        return ticket;
    }

    /** The cached ticket of that id; null when unknown or expired (an expired one is dropped). */
    public Ticket getTicketFrmCache(String ticketId) {
        Ticket ticket = cache.get(ticketId);
        if (ticket != null && ticket.isExpired()) {
            cache.remove(ticketId);
            return null;
        }
        return ticket;
    }

    public void removeTicket(String ticketId) {
        cache.remove(ticketId);
    }
}
