package com.drarerio.jvm.functions;

/**
 * Zero-argument action run for its side effects, with no result and no checked exceptions.
 */
@FunctionalInterface
public interface Procedure0 {

    /**
     * Applies this procedure.
     */
    void apply();
}
