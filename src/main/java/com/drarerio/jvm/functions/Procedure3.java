package com.drarerio.jvm.functions;

/**
 * Three-argument action run for its side effects, with no result and no checked exceptions.
 */
@FunctionalInterface
public interface Procedure3<P1, P2, P3> {

    /**
     * Applies this procedure to the given arguments.
     *
     * @param obj1
     *            the first argument.
     * @param obj2
     *            the second argument.
     * @param obj3
     *            the third argument.
     */
    void apply(P1 obj1, P2 obj2, P3 obj3);
}
