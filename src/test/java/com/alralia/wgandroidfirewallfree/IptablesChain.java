package com.alralia.wgandroidfirewallfree;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.fail;

/**
 * Reads the rules that the iptables stand-in in stubs/bin keeps, and has its su deny root. The
 * replay services never wait for su, so the tests wait here, bounded, for the rules to change.
 */
final class IptablesChain {
    /**
     * Both variables must be set. A missing one makes Paths.get throw when the class loads.
     */
    private static final Path RULES = Paths.get(System.getenv("IPTABLES_RULES"));
    private static final Path SU_DENIED = Paths.get(System.getenv("SU_DENIED"));

    /** The line that the stand-in keeps for a drop rule of the source, with its -p if any. */
    static String rule(String source, Object protocol) {
        return "INPUT -s" + source + protocol + " -j DROP";
    }

    static List<String> rules() throws IOException {
        // A missing file counts as an empty chain.
        return Files.exists(RULES) ? Files.readAllLines(RULES) : Collections.<String>emptyList();
    }

    static void set(String... rules) throws IOException {
        Files.write(RULES, Arrays.asList(rules));
    }

    static void denyRoot(boolean denied) throws IOException {
        if (denied) {
            // The file's existence, not its content, is what denies root.
            Files.write(SU_DENIED, new byte[0]);
        } else {
            Files.deleteIfExists(SU_DENIED);
        }
    }

    static void awaitRule(String rule, boolean present) throws Exception {
        // Polls every 20 ms for up to 10 s.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (rules().contains(rule) == present) {
                return;
            }
        }
        fail((present ? "no rule " : "rule still there: ") + rule + " in " + rules());
    }
}
