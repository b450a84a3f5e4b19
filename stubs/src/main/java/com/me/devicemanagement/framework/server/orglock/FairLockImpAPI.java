/* Stand-in for the framework interface com.me.devicemanagement.framework.server.orglock.FairLockImpAPI: work done
   while holding a named lock. */
package com.me.devicemanagement.framework.server.orglock;

public interface FairLockImpAPI {

    Object execute(Object objectToBeLocked) throws Exception;
}
