/*
 * Covers per-object attributes: values set, read and removed; thread attributes visible only to
 * the thread that set them; listener notification until unregistering; and sets made from several
 * threads at once.
 */
package com.milazo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milazo.common.listeners.AttributeChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectsTest {

    @Test void attributesNotifyTheObjectsListeners() throws InterruptedException {
        Object object = new Object();
        List<String> changes = new ArrayList<>();
        // Each change is recorded as kind, action and name; the key argument is ignored.
        AttributeChangeListener listener = (kind, action, key, name) -> changes.add(kind + " " + action + " " + name);
        Objects.registerListener(object, listener);

        Objects.setAttribute(object, "color", "red");
        assertEquals("red", Objects.getAttribute(object, "color"));
        assertTrue(Objects.hasAttribute(object, "color"));
        assertEquals(1, Objects.getAttributes(object).size());

        final String key = "depth";
        Objects.setThreadAttribute(object, key, 3);
        assertEquals(Integer.valueOf(3), Objects.getThreadAttribute(object, key));
        // Starting at true means a false result proves the other thread ran the check, and join
        // makes its write visible here.
        boolean[] seenElsewhere = {true};
        Thread other = new Thread(() -> seenElsewhere[0] = Objects.hasThreadAttribute(object, key));
        other.start();
        other.join();
        assertFalse(seenElsewhere[0]);
        Objects.removeThreadAttribute(object, key);
        assertNull(Objects.getThreadAttribute(object, key));

        Objects.unregisterListener(object, listener);
        Objects.removeAttribute(object, "color");
        Objects.setAttribute(object, "size", 2);
        assertFalse(Objects.hasAttribute(object, "color"));
        // Only the three changes made while the listener was registered appear; removing color and
        // setting size afterwards add nothing.
        assertEquals(Arrays.asList("Attribute Set color", "ThreadAttribute Set depth", "ThreadAttribute Remove depth"), changes);
        Objects.removeAttribute(object, "size");
    }

    @Test void attributesSetFromSeveralThreadsAreAllKept() throws InterruptedException {
        Object object = new Object();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            final int thread = t;
            threads.add(new Thread(() -> {
                // Every thread writes 5000 keys of its own, so no key is shared.
                for (int i = 0; i < 5000; i++)
                    Objects.setAttribute(object, thread + "-" + i, i);
            }));
        }
        for (Thread thread : threads)
            thread.start();
        for (Thread thread : threads)
            thread.join();
        // Four threads times 5000 keys gives 20000; any write lost under contention would lower
        // the count.
        assertEquals(20000, Objects.getAttributes(object).size());
        Objects.getAttributes(object).clear();
    }
}
