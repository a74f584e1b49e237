package com.calletix.highroller.wheel;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/** The wheel rules. Twenty equally likely segments, chosen server-side; the
 *  multipliers sum to 18, so the true RTP is exactly 90%. */
public final class WheelGame {

    /** Segment multipliers, in wheel order. 0 = lose (60% of spins). */
    public static final int[] SEGMENTS = {
            0, 1, 0, 2, 0, 1, 0, 0, 1, 0,
            10, 0, 1, 0, 0, 1, 0, 0, 1, 0
    };

    /** The true RTP this layout pays. */
    public static final double TRUE_RTP_PERCENT = 90.0;

    /**
     * stake is the amount debited; payout is after RTP scaling and can be 0.
     */
    public record SpinResult(int segment, int multiplier, long stake, long payout) {
        public boolean win() { return payout > 0; }
    }

    private WheelGame() {
    }

    public static Optional<SpinResult> resolve(Player player, long stake, RandomSource random) {
        // Debit comes first. If the player can't cover the stake, nothing is rolled and the result
        // is empty.
        if (!Highroller.WALLET.debit(player, stake)) {
            return Optional.empty();
        }
        // Uniform over the 20 segments. For example, a stake of 100 on the 10 segment gives 1000
        // before scaling.
        int segment = random.nextInt(SEGMENTS.length);
        int multiplier = SEGMENTS[segment];
        // True (90%) amount scaled to the configured target RTP.
        long payout = HighrollerConfig.scalePayout(stake * multiplier,
                HighrollerConfig.WHEEL_TARGET_RTP.get(), TRUE_RTP_PERCENT);
        // Nothing is credited on a zero payout.
        if (payout > 0) {
            Highroller.WALLET.credit(player, payout);
        }
        return Optional.of(new SpinResult(segment, multiplier, stake, payout));
    }
}
