// Stands in for the directory products' guarded process start (com.calvodex.ads.fw.common.security.ProcessBuilderWrapper):
// starts a program with its arguments passed as separate words (never through a shell).
package com.calvodex.ads.fw.common.security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessBuilderWrapper {

    public static Process executeCommand(String command, List<String> arguments) throws IOException {
        List<String> words = new ArrayList<>();
        words.add(command);
        if (arguments != null) {
            words.addAll(arguments);
        }
        return new ProcessBuilder(words).redirectErrorStream(true).start();
    }
}
