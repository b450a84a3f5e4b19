package com.adventnet.sym.server.factory;

/**
 * Source of a managed domain's computers: live from the domain controller, from the full AD
 * sync, or from the computer-only sync.
 */
public interface DCComputerAccessAPI {
}
