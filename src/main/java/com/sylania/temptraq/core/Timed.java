package com.sylania.temptraq.core;

/**
 * Interface for entities with a time value and a kind.
 */
public interface Timed {
    /**
     * Gets the time value.
     *
     * @return the time value
     */
    long getTime();

    /**
     * Gets the kind of the timed entity.
     *
     * @return the kind
     */
    int getKind();
}
