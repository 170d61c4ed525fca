package com.drarerio.jvm.functions;

/**
 * Same signature as Function1 but a separate type, so lambdas fit either.
 */
@FunctionalInterface
public interface NullSafetyFunction1<P, R> {

    /**
     * Applies this function to the given argument.
     *
     * @param obj
     *            the function argument.
     * @return the function result.
     */
    R apply(P obj);
}
