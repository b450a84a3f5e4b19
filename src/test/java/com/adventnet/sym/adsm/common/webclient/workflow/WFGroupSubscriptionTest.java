/*
 * Checks WFGroupSubscription's pending-request count and workflow check for a policy that has one
 * group-subscription provider action. The policy and login ids come from the clock so they stay
 * clear of earlier runs' rows. The finally block removes the requests and the action.
 */
package com.adventnet.sym.adsm.common.webclient.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Group subscription counts the user's open requests of the provider that the policy's workflow names; without a workflow, none. */
class WFGroupSubscriptionTest {

    @Test
    void pendingRequestsOfThePolicysProvider() throws Exception {
        DataLayerDb.start();
        long policy = System.nanoTime() % 1000000000L;
        long login = policy + 1;
        try {
            // The generated WF_PROVIDER_ACTION_ID is what ties the requests below to this policy.
            String providerAction = HandlerCall.sql("INSERT INTO WFProviderActionConfig (POLICY_ID, REQUEST_ACTION, PROVIDER_CLASS) VALUES (" + policy
                    + ", 'adssp.config.admin_tools.helpdesk.action_grp_subscription', 'none') RETURNING WF_PROVIDER_ACTION_ID").get(0);
            String open = "INSERT INTO WFRequestDetails (REQUEST_ID, WF_PROVIDER_ACTION_ID, LOGIN_ID, REQUEST_STATUS) VALUES ('r', %s, " + login + ", '%s')";
            // The login gets three requests: one open on the policy's action, one closed on it,
            // and one open on an action id a million higher. Only the first should count, giving
            // 1.
            HandlerCall.sql(String.format(open, providerAction, "adssp.workflow.request_status.open"),
                    String.format(open, providerAction, "adssp.workflow.request_status.closed"),
                    String.format(open, Long.parseLong(providerAction) + 1000000, "adssp.workflow.request_status.open"));
            assertEquals(1, WFGroupSubscription.getPendingRequestCount(login, policy));
            // policy + 2 has no provider action row, so it has no workflow and its count is 0.
            assertFalse(WFGroupSubscription.isWorkflowEnabled(policy + 2));
            assertEquals(0, WFGroupSubscription.getPendingRequestCount(login, policy + 2));
        } finally {
            HandlerCall.sql("DELETE FROM WFRequestDetails WHERE LOGIN_ID = " + login, "DELETE FROM WFProviderActionConfig WHERE POLICY_ID = " + policy);
        }
    }
}
