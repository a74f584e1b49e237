/** Stand-in for DataFixerUpper's RecordCodecBuilder (not available here): builds a Codec marker; no encoding. */
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public RecordCodecBuilder() {}

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        // The builder is run and its result dropped, and the codec returned encodes nothing, while
        // DataFixerUpper's create returns a codec built from that result.
        builder.apply(new Instance<>());
        return new Codec<>() {};
    }

    /** The type-constructor tag of record codec builders. */
    public static final class Mu<O> {}

    /** Groups the fields of a record codec. */
    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> {}

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                                                                           App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>();
        }
    }
}
