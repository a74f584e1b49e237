/** Stand-in for DataFixerUpper's Codec (not available here): a named marker; nothing is encoded or decoded. */
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Long> LONG = new Codec<>() {};

    /** The codec as one named field of a record codec. */
    default MapCodec<A> fieldOf(String name) {
        // The name is ignored and a unit codec of null comes back, while DataFixerUpper's fieldOf
        // reads and writes the value under that name.
        return MapCodec.unit(() -> null);
    }
}
