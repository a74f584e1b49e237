package com.calletix.highroller.econ;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A player's net loss on a given day (whole days since the Unix epoch, UTC) - the
 * accumulator behind the optional daily loss cap. The day rolls over lazily: any read
 * or debit on a new day treats the stored record as zero.
 */
public record DailyLoss(long day, long loss) {
    /**
     * Day 0 never equals today(), so this record always reads as a stale, empty day.
     */
    public static final DailyLoss ZERO = new DailyLoss(0L, 0L);

    /**
     * The field names "day" and "loss" are the stored keys; renaming them loses saved data.
     */
    public static final Codec<DailyLoss> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("day").forGetter(DailyLoss::day),
            Codec.LONG.fieldOf("loss").forGetter(DailyLoss::loss)
    ).apply(instance, DailyLoss::new));
}
