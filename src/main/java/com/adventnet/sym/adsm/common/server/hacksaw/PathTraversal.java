package com.adventnet.sym.adsm.common.server.hacksaw;

import java.util.regex.Pattern;

/**
 * Checks user-given paths and names before they reach the file system.
 */
public class PathTraversal
{
    private static final Pattern PARENT_STEP = Pattern.compile("(^|[\\\\/])\\.\\.([\\\\/]|$)");

    private PathTraversal()
    {
    }

    /**
     * False when the value steps to a parent folder ("..") or holds characters (NUL, '<', '>',
     * '|', '"', '*', '?') that have no place in a path.
     */
    public static boolean pathTraversalChecker(String path)
    {
        if (path == null)
        {
            return false;
        }
        String decoded = path.replace("%2e", ".").replace("%2E", ".").replace("%2f", "/").replace("%2F", "/")
            .replace("%5c", "\\").replace("%5C", "\\");
        if (PARENT_STEP.matcher(decoded).find())
        {
            return false;
        }
        for (char c : decoded.toCharArray())
        {
            if (c == 0 || c == '<' || c == '>' || c == '|' || c == '"' || c == '*' || c == '?')
            {
                return false;
            }
        }
        return true;
    }
}
