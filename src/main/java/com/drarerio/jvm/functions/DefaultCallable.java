package com.drarerio.jvm.functions;

/**
 * A zero-parameter, result-bearing action similar to {@link java.util.concurrent.Callable}, but
 * without a checked exception.
 *
 * @param <R> the result type of method {@code call}
 */
@FunctionalInterface
public interface DefaultCallable<R> {

    /**
     * Computes a result.
     *
     * @return computed result
     */
    R call();
}
