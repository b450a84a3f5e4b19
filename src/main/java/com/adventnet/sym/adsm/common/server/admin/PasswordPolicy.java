/*
 * Holds the limits of the password rule from PasswordPolicyHandler's JSON object, which
 * PasswordGenerator turns into a password's length and character sets; setPolicyDetails must run
 * before the getters, which otherwise return 0 and false.
 */
package com.adventnet.sym.adsm.common.server.admin;

import org.json.JSONObject;

/**
 * The password rule that generated passwords follow (the "Normal" AaaPasswordRule that
 * PasswordPolicyHandler reads and sets).
 */
public class PasswordPolicy
{
    private int minLength;
    private int maxLength;
    private boolean mixedCase;
    private int numSpecialChars;
    private boolean beginWithLetter;

    public void setPolicyDetails()
    {
        JSONObject rule = PasswordPolicyHandler.getInstance().getPassRuleObj();
        // Absent keys fall back to 0 or false; a maxLength of 0 means no cap, since
        // PasswordGenerator applies the maximum only when it is above 0.
        minLength = rule.optInt("minPassLength", 0);
        maxLength = rule.optInt("maxPassLength", 0);
        mixedCase = rule.optBoolean("reqdMixedCase", false);
        numSpecialChars = rule.optInt("numSplChar", 0);
        beginWithLetter = rule.optBoolean("beginwith_letter", false);
    }

    public int getMinLength()
    {
        return minLength;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public boolean isMixedCase()
    {
        return mixedCase;
    }

    public int getNumSpecialChars()
    {
        return numSpecialChars;
    }

    public boolean isBeginWithLetter()
    {
        return beginWithLetter;
    }
}
