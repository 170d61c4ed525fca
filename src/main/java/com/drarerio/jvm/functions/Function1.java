package com.drarerio.jvm.functions;

/**
 * One-argument function from P to R; apply declares no checked exceptions.
 */
@FunctionalInterface
public interface Function1<P, R> {

    /**
     * Applies this function to the given argument.
     *
     * @param obj
     *            the function argument.
     * @return the function result.
     */
    R apply(P obj);
}
