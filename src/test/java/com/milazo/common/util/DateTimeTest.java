/*
 * Runs DateTime format and parse from four threads at once and requires every formatted date to
 * survive a round trip unchanged.
 */
package com.milazo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class DateTimeTest {

    @Test void formatsAndParsesFromSeveralThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> runs = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread starts 400 days (86,400,000 ms a day) after the previous one and steps
            // forward by one hour and one second.
            final long base = t * 86_400_000L * 400;
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    String text = DateTime.format(new Date(base + i * 3_601_000L));
                    assertEquals(text, DateTime.format(DateTime.parse(text)));
                }
                return null;
            }));
        }
        try {
            // get rethrows any worker's assertion failure, wrapped in ExecutionException, so the
            // test fails.
            for (Future<?> run : runs)
                run.get();
        } finally {
            pool.shutdownNow();
        }
    }
}
