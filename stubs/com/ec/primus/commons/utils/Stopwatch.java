// Stand-in for the maker's framework (not part of this component): records the time between steps to the debug log.
package com.ec.primus.commons.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Stopwatch {

    private static final Logger log = LoggerFactory.getLogger(Stopwatch.class);

    private final boolean enabled;
    private final Map<String, Long> records = new LinkedHashMap<>();
    private long last = System.currentTimeMillis();

    private Stopwatch(boolean enabled) {
        this.enabled = enabled;
    }

    public static Stopwatch createAndBegin(boolean enabled) {
        return new Stopwatch(enabled);
    }

    public void record(String step) {
        if (enabled) {
            long now = System.currentTimeMillis();
            records.put(step, now - last);
            last = now;
        }
    }

    public void print(String title) {
        if (enabled) {
            log.debug("{}: {} (ms)", title, records);
        }
    }
}
