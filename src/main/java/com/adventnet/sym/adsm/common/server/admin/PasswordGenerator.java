package com.adventnet.sym.adsm.common.server.admin;

import java.security.SecureRandom;

/**
 * Random passwords for technician accounts: 14 characters with upper and lower case letters,
 * digits and symbols, at least one of each.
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
        String[] sets = {UPPER, LOWER, DIGITS, SYMBOLS};
        String all = UPPER + LOWER + DIGITS + SYMBOLS;
        char[] password = new char[LENGTH];
        for (int i = 0; i < LENGTH; i++)
        {
            String set = i < sets.length ? sets[i] : all;
            password[i] = set.charAt(RANDOM.nextInt(set.length()));
        }
        for (int i = LENGTH - 1; i > 0; i--)
        {
            int j = RANDOM.nextInt(i + 1);
            char c = password[i];
            password[i] = password[j];
            password[j] = c;
        }
        return new String(password);
    }
}
