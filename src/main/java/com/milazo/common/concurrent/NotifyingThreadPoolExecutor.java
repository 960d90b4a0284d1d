/*
 * Carries no state or behaviour; the private constructor means it is never instantiated.
 */
package com.milazo.common.concurrent;

/**
 * Names the logger that {@link com.milazo.common.util.ProcessExecutor} writes to; nothing else of
 * this class is used.
 */
public final class NotifyingThreadPoolExecutor {

    private NotifyingThreadPoolExecutor() {}
}
