/* Stand-in for the framework class com.zoho.security.api.wrapper.PatternMatcherWrapper: a regular expression that
   whole values are matched against. */
package com.zoho.security.api.wrapper;

import java.util.regex.Pattern;

public class PatternMatcherWrapper {

    private final Pattern pattern;

    public PatternMatcherWrapper(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public boolean matches(String value) {
        return value != null && pattern.matcher(value).matches();
    }
}
