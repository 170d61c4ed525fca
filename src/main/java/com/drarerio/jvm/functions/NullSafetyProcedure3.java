package com.drarerio.jvm.functions;

/**
 * Same signature as Procedure3 but a separate type; takes three arguments and returns nothing.
 */
@FunctionalInterface
public interface NullSafetyProcedure3<P1, P2, P3> {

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
