package com.drarerio.jvm.functions;

/**
 * Two-argument function of P1 and P2 returning R, with no checked exceptions.
 */
@FunctionalInterface
public interface Function2<P1, P2, R> {

    /**
     * Applies this function to the given arguments.
     *
     * @param obj1
     *            the first argument.
     * @param obj2
     *            the second argument.
     * @return the function result.
     */
    R apply(P1 obj1, P2 obj2);
}
