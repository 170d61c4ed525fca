package com.drarerio.jvm.functions;

/**
 * Two-argument action run for its side effects, with no result and no checked exceptions.
 */
@FunctionalInterface
public interface Procedure2<P1, P2> {

    /**
     * Applies this procedure to the given arguments.
     *
     * @param obj1
     *            the first argument.
     * @param obj2
     *            the second argument.
     */
    void apply(P1 obj1, P2 obj2);
}
