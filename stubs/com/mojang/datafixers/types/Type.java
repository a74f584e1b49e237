/** Stand-in for DataFixerUpper's Type (not available here): only named as the null data-fixer argument. */
package com.mojang.datafixers.types;

public abstract class Type<A> {}
