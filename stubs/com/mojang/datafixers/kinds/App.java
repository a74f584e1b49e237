/** Stand-in for DataFixerUpper's App (not available here): a higher-kinded type marker. */
package com.mojang.datafixers.kinds;

public interface App<F, A> {}
