/** Stand-in for DataFixerUpper's Products (not available here): the two-field product, a compile-time shape only. */
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;

import java.util.function.BiFunction;

public interface Products {
    final class P2<F, T1, T2> {
        /**
         * apply ignores the instance and the function and returns an empty App, while
         * DataFixerUpper's P2.apply combines the two fields through the function.
         */
        public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> function) {
            return new App<>() {};
        }
    }
}
