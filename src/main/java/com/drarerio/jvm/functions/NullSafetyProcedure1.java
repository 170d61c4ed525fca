package com.drarerio.jvm.functions;

/**
 * Same signature as Procedure1 but a separate type; it returns nothing.
 */
@FunctionalInterface
public interface NullSafetyProcedure1<P> {

    /**
     * Applies this procedure to the given argument.
     *
     * @param obj
     *            the function argument.
     */
    void apply(P obj);
}
