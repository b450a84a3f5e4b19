package com.adventnet.sym.common.listener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Keeps the open web sessions of each signed-in user (domain + login name). A session leaves the
 * list when it ends.
 */
public class ADSMSessionListener implements HttpSessionListener
{
    private static final Map<String, Set<HttpSession>> LOGINS = new ConcurrentHashMap<>();

    public static void addToLogins(String login, HttpSession session)
    {
        LOGINS.computeIfAbsent(login, k -> ConcurrentHashMap.newKeySet()).add(session);
    }

    @Override
    public void sessionCreated(HttpSessionEvent se)
    {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se)
    {
        HttpSession session = se.getSession();
        LOGINS.values().forEach(sessions -> sessions.remove(session));
        LOGINS.values().removeIf(Set::isEmpty);
    }
}
