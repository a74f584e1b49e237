/** Stand-in for DataFixerUpper's Applicative (not available here): a type marker. */
package com.mojang.datafixers.kinds;

public interface Applicative<F, Mu> {}
