package com.milazo.common.util;

/**
 * Throwable utility methods.
 */
public final class Throwables {

    // Cannot create instance of a utility class.
    private Throwables() {}

    /**
     * Gets the root cause of the given throwable by repeatedly calling {@link Throwable#getCause()}
     * until an instance is found with a null cause.
     *
     * @param throwable to examine.
     * @return the given instance if it does not have a cause.
     */
    public static Throwable getRootCause(Throwable throwable) {
        // The throwable must not be null. The cause chain must not loop through two or more
        // throwables, or this never returns.
        Throwable rootCause = throwable;
        while (rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }
        return rootCause;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
