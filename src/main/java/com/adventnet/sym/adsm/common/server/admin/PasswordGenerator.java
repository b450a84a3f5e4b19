package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Random passwords: for technician accounts 14 characters with upper and lower case letters,
 * digits and symbols, at least one of each; for directory users as their password policy asks.
 */
public class PasswordGenerator
{
    private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String LOWER = "abcdefghijkmnopqrstuvwxyz";
    private static final String DIGITS = "23456789";
    private static final String SYMBOLS = "!@#$%^&*-_=+";
    private static final int LENGTH = 14;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordGenerator()
    {
    }

    public static String generatePassword()
    {
        return generate(LENGTH, new String[] {UPPER, LOWER, DIGITS, SYMBOLS}, false);
    }

    /**
     * A random password of the policy's length (at least 14, at most its maximum when set) with
     * both cases when it asks for mixed case, as many symbols as it asks for (at least one digit
     * always), starting with a letter when it asks for that.
     */
    public static String generatePassword(PasswordPolicy policy, AdventNetResourceBundle rb)
    {
        int length = Math.max(LENGTH, policy.getMinLength());
        if (policy.getMaxLength() > 0)
        {
            length = Math.min(length, policy.getMaxLength());
        }
        ArrayList<String> sets = new ArrayList<String>();
        sets.add(LOWER);
        sets.add(DIGITS);
        if (policy.isMixedCase())
        {
            sets.add(UPPER);
        }
        for (int i = 0; i < policy.getNumSpecialChars(); i++)
        {
            sets.add(SYMBOLS);
        }
        return generate(length, sets.toArray(new String[0]), policy.isBeginWithLetter());
    }

    private static String generate(int length, String[] sets, boolean beginWithLetter)
    {
        String all = String.join("", new LinkedHashSet<String>(Arrays.asList(sets)));
        char[] password = new char[length];
        for (int i = 0; i < length; i++)
        {
            String set = i < sets.length ? sets[i] : all;
            password[i] = set.charAt(RANDOM.nextInt(set.length()));
        }
        for (int i = length - 1; i > 0; i--)
        {
            int j = RANDOM.nextInt(i + 1);
            char c = password[i];
            password[i] = password[j];
            password[j] = c;
        }
        if (beginWithLetter && !Character.isLetter(password[0]))
        {
            for (int i = 1; i < length; i++)
            {
                if (Character.isLetter(password[i]))
                {
                    char c = password[0];
                    password[0] = password[i];
                    password[i] = c;
                    break;
                }
            }
        }
        return new String(password);
    }
}
