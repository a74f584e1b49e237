/** Stand-in for DataFixerUpper's MapCodec (not available here): a compile-time shape only; it encodes nothing. */
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

public class MapCodec<A> {
    protected MapCodec() {}

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>();
    }

    /** One field of a record codec, read from the record by the getter. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        // The getter is dropped here, while DataFixerUpper's forGetter keeps it to read the field
        // from the record when encoding.
        return new RecordCodecBuilder<>();
    }
}
