package com.drarerio.jvm.functions;

/**
 * One-argument action run for its side effects, with no result and no checked exceptions.
 */
@FunctionalInterface
public interface Procedure1<P> {

    /**
     * Applies this procedure to the given argument.
     *
     * @param obj
     *            the procedure argument.
     */
    void apply(P obj);
}
