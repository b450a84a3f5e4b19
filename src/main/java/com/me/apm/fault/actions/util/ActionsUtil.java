package com.me.apm.fault.actions.util;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.me.apm.actions.webhook.model.WebHookActionDTO;

/**
 * Which kinds of actions the admin server copies to its managed servers: e-mail always, SMS,
 * program and webhook actions when their sync is switched on.
 */
public class ActionsUtil
{
    static final int EMAIL_ACTION_TYPE = 1;

    public static List<Integer> getSyncEnabledActionTypes()
    {
        List<Integer> types = new ArrayList<>();
        types.add(EMAIL_ACTION_TYPE);
        if (DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled"))//No I18N
        {
            types.add(SMSActionDTO.SMS_ACTION_TYPE);
        }
        if (DBUtil.getGlobalConfigValueasBoolean("am.actions.program.sync.enabled"))//No I18N
        {
            types.add(ProgramActionDTO.PROGRAM_ACTION_TYPE);
        }
        if (DBUtil.getGlobalConfigValueasBoolean("am.actions.webhook.sync.enabled"))//No I18N
        {
            types.add(WebHookActionDTO.WEBHOOK_ACTION_TYPE);
        }
        return types;
    }
}
