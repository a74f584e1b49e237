package com.calletix.highroller.vpoker;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Pure Jacks-or-Better core: card encoding, dealing, draw, and hand evaluation. Card encoding:
 * {@code rank | (suit << 4)}; rank 1..13 (ACE=1, JACK=11, QUEEN=12, KING=13), suit 0..3. The house
 * contributes 0 cards, every card inspected is a player card.
 * <p>
 * Money is integers via {@link Highroller#WALLET}. Payouts follow the configured paytable; the house edge
 * is the paytable, not odds.
 */
public final class VideoPokerGame {

    /** Hand categories, ordered; {@link #CAT_NOTHING} is a loss (returns 0 on the paytable). */
    public static final int CAT_NOTHING = 0;
    public static final int CAT_JACKS = 1;
    public static final int CAT_TWO_PAIR = 2;
    public static final int CAT_TRIPS = 3;
    public static final int CAT_STRAIGHT = 4;
    public static final int CAT_FLUSH = 5;
    public static final int CAT_FULL_HOUSE = 6;
    public static final int CAT_QUADS = 7;
    public static final int CAT_STRAIGHT_FLUSH = 8;
    public static final int CAT_ROYAL = 9;

    /**
     * Indexed by category value, so it must stay in the same order as the CAT_ constants.
     */
    public static final String[] CAT_NAMES = {
            "Nothing", "Jacks or Better", "Two Pair", "Three of a Kind", "Straight",
            "Flush", "Full House", "Four of a Kind", "Straight Flush", "ROYAL FLUSH"};

    /**
     * Paytables named by their full house/flush multiples, payouts in multiples of the stake.
     * Quads/straight flush/royal are table-invariant.
     */
    public enum Paytable {
        /**
         * The menu syncs the ordinal of the chosen table, so the declared order is what the screen
         * indexes.
         */
        P9_6("9/6", 9, 6, 99.54),
        P9_5("9/5", 9, 5, 98.45),
        P8_6("8/6", 8, 6, 98.39),
        P8_5("8/5", 8, 5, 97.30),
        P7_5("7/5", 7, 5, 96.15),
        P6_5("6/5", 6, 5, 95.00);

        public final String label;
        public final int fullHouse; // payout multiples of the stake
        public final int flush;
        public final double rtpPercent;

        Paytable(String label, int fullHouse, int flush, double rtpPercent) {
            this.label = label;
            this.fullHouse = fullHouse;
            this.flush = flush;
            this.rtpPercent = rtpPercent;
        }

        /** Payout multiple of the stake for a hand category (0 = loss). */
        public int pay(int category) {
            // The multiple includes the stake, so Jacks pays 1, which is the stake back. A stake
            // of 100 on a 9/6 full house pays 900.
            return switch (category) {
                case CAT_JACKS -> 1;
                case CAT_TWO_PAIR -> 2;
                case CAT_TRIPS -> 3;
                case CAT_STRAIGHT -> 4;
                case CAT_FLUSH -> flush;
                case CAT_FULL_HOUSE -> fullHouse;
                case CAT_QUADS -> 25;
                case CAT_STRAIGHT_FLUSH -> 50;
                case CAT_ROYAL -> 800;
                default -> 0;
            };
        }
    }

    private VideoPokerGame() {
    }

    /** The machine's configured paytable. */
    public static Paytable paytable() {
        return HighrollerConfig.VPOKER_PAYTABLE.get();
    }

    public static int rank(int card) {
        // The low four bits hold the rank. For example, card 29 gives rank 13 (K) and suit 1.
        return card & 0xF;
    }

    public static int suit(int card) {
        return card >> 4;
    }

    public static String rankLabel(int card) {
        return switch (rank(card)) {
            case 1 -> "A";
            case 11 -> "J";
            case 12 -> "Q";
            case 13 -> "K";
            default -> String.valueOf(rank(card));
        };
    }

    /** A random card not already in {@code taken}, redrawn from the whole deck until distinct. */
    public static int drawDistinct(RandomSource random, List<Integer> taken) {
        // Loops until a card outside taken comes up. In this class taken never holds more than ten
        // of the 52 cards.
        while (true) {
            int idx = random.nextInt(52);
            // For example, idx 25 gives suit 25/13 = 1 and rank 25%13+1 = 13, so the card is 16+13
            // = 29. The lowest code is 1 (ace, suit 0), so no card encodes to 0.
            int card = (idx / 13) * 16 + (idx % 13 + 1);
            if (!taken.contains(card)) {
                return card;
            }
        }
    }

    /**
     * Stake debited, hand dealt. Returns null (nothing taken) when the wallet cannot cover it.
     * Cards within the hand are always distinct.
     */
    public static VideoPokerBlockEntity.Round deal(Player player, long stake, RandomSource random) {
        // The debit comes before dealing. If it fails, no cards are drawn and nothing is stored.
        if (!Highroller.WALLET.debit(player, stake)) {
            return null;
        }
        VideoPokerBlockEntity.Round round = new VideoPokerBlockEntity.Round(stake);
        List<Integer> taken = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int card = drawDistinct(random, taken);
            taken.add(card);
            round.cards[i] = card;
        }
        // The round is returned, not stored. The caller saves it on the machine.
        return round;
    }

    /**
     * Holds kept, the rest redrawn distinct from the dealt cards, scored and paid.
     * No-op unless the round is awaiting its draw.
     */
    public static void draw(Player player, VideoPokerBlockEntity.Round round, RandomSource random) {
        // Guards against a second draw scoring and paying the same round twice.
        if (round.phase != VideoPokerBlockEntity.PHASE_HOLD) {
            return;
        }
        // Seeded with all five dealt cards, discards included, so a discarded card cannot be drawn
        // back.
        List<Integer> taken = new ArrayList<>();
        for (int card : round.cards) {
            taken.add(card);
        }
        for (int i = 0; i < 5; i++) {
            if (!round.held[i]) {
                int card = drawDistinct(random, taken);
                taken.add(card);
                round.cards[i] = card;
            }
        }
        round.category = evaluate(List.of(
                round.cards[0], round.cards[1], round.cards[2], round.cards[3], round.cards[4]));
        // This is the stake times the table multiple. CAT_NOTHING yields 0.
        round.payout = round.stake * paytable().pay(round.category);
        // The phase flips to RESULT in the same call as the payout, so a repeated draw hits the
        // guard above.
        round.phase = VideoPokerBlockEntity.PHASE_RESULT;
        if (round.payout > 0) {
            Highroller.WALLET.credit(player, round.payout);
        }
        // Quads and better earn the advancement.
        if (round.category >= CAT_QUADS) {
            CasinoAdvancements.grant(player, CasinoAdvancements.VPOKER_QUADS);
        }
    }

    /** Categorizes a 5-card hand (encoded cards). */
    public static int evaluate(List<Integer> hand) {
        // Sized 14 so ranks 1..13 index directly. Slot 0 is unused.
        int[] rankCount = new int[14];
        int[] suitCount = new int[4];
        for (int card : hand) {
            rankCount[rank(card)]++;
            suitCount[suit(card)]++;
        }
        boolean flush = false;
        for (int s : suitCount) {
            if (s == 5) {
                flush = true;
                break;
            }
        }
        // Straight: five distinct ranks spanning 4, or A-10-J-Q-K (the only wrap the pay table knows).
        boolean straight = false;
        boolean royalRanks = false;
        int distinct = 0;
        int lo = 99;
        int hi = -1;
        for (int r = 1; r <= 13; r++) {
            if (rankCount[r] > 0) {
                distinct++;
                lo = Math.min(lo, r);
                hi = Math.max(hi, r);
            }
        }
        // Five distinct ranks rule out any pair. A-2-3-4-5 passes through hi - lo == 4 because ace
        // is rank 1. A-10-J-Q-K needs the explicit check because its span is 12.
        if (distinct == 5) {
            if (hi - lo == 4) {
                straight = true;
            } else if (rankCount[1] == 1 && rankCount[10] == 1 && rankCount[11] == 1
                    && rankCount[12] == 1 && rankCount[13] == 1) {
                straight = true;
                royalRanks = true;
            }
        }
        // royalRanks is only set for the A-10-J-Q-K wrap, so a flush there is royal. Any other
        // straight flush falls through to the next check.
        if (flush && royalRanks) {
            return CAT_ROYAL;
        }
        if (flush && straight) {
            return CAT_STRAIGHT_FLUSH;
        }
        // Jacks or Better: a "pair" pays only on a pair of jacks or higher (A counts high).
        int pairs = 0;
        int trips = 0;
        int quads = 0;
        boolean highPair = false;
        for (int r = 1; r <= 13; r++) {
            switch (rankCount[r]) {
                case 2 -> {
                    pairs++;
                    // Ace is rank 1, so it is tested separately from J/Q/K (11..13).
                    if (r == 1 || r >= 11) {
                        highPair = true;
                    }
                }
                case 3 -> trips++;
                case 4 -> quads++;
                default -> {
                }
            }
        }
        // The checks run best-first, so a hand is reported at its highest category. A full house
        // is never reported as trips or a pair.
        if (quads > 0) {
            return CAT_QUADS;
        }
        if (trips > 0 && pairs > 0) {
            return CAT_FULL_HOUSE;
        }
        if (flush) {
            return CAT_FLUSH;
        }
        if (straight) {
            return CAT_STRAIGHT;
        }
        if (trips > 0) {
            return CAT_TRIPS;
        }
        // Two pairs pay regardless of rank. Only a single pair needs jacks or better.
        if (pairs == 2) {
            return CAT_TWO_PAIR;
        }
        if (pairs == 1 && highPair) {
            return CAT_JACKS;
        }
        return CAT_NOTHING;
    }
}
