package testutil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a program's main in its own JVM, in a given working folder, the way its users start it. */
public final class MainRunner {
    private MainRunner() {
    }

    public static String run(File dir, Class<?> main, String... args) throws Exception {
        return exec(dir, command(main, args));
    }

    /** The same with JVM options (such as -Dserver.home=...) before the class. */
    public static String run(File dir, List<String> jvmOptions, Class<?> main, String... args) throws Exception {
        List<String> cmd = command(main, args);
        cmd.addAll(1, jvmOptions);
        return exec(dir, cmd);
    }

    /** Runs it under a pseudo-terminal (util-linux script), for tools that read System.console(). */
    public static String runOnTerminal(File dir, Class<?> main, String... args) throws Exception {
        StringBuilder line = new StringBuilder();
        for (String part : command(main, args)) {
            line.append('\'').append(part.replace("'", "'\\''")).append("' ");
        }
        return exec(dir, Arrays.asList("script", "-qec", line.toString(), "/dev/null"));
    }

    private static List<String> command(Class<?> main, String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    private static String exec(File dir, List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("timed out: " + out);
        }
        return out;
    }
}
