package com.drarerio.jvm.functions;

/**
 * Zero-argument function that returns a result; apply declares no checked exceptions.
 */
@FunctionalInterface
public interface Function0<R> {

    /**
     * Applies this function.
     *
     * @return the function result.
     */
    R apply();
}
