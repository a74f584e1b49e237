package com.calletix.highroller.game;

import java.util.HashMap;
import java.util.Map;

/**
 * A tiny pixel font for card ranks: a 3x5 glyph set for the digits and the letters A, J,
 * Q and K, plus four 7x7 suit icons. Characters without a glyph are reported by
 * {@link #has} and {@link #covers}.
 */
public final class CardFont {
    private CardFont() {}

    /** Glyph grid: GW columns x GH rows. */
    public static final int GW = 3, GH = 5;
    /** Suit-icon grid: SW columns x SH rows. */
    public static final int SW = 7, SH = 7;

    // 3x5 glyphs, one row bitmask per row, top row first
    private static final Map<Character, int[]> GLYPHS = buildGlyphs();

    /**
     * Each row uses the low GW bits. Every rank character a renderer needs must be added here, or
     * covers() rejects the rank.
     */
    private static Map<Character, int[]> buildGlyphs() {
        Map<Character, int[]> f = new HashMap<>();
        f.put('0', new int[]{7,5,5,5,7});
        f.put('1', new int[]{2,6,2,2,7});
        f.put('2', new int[]{7,1,7,4,7});
        f.put('3', new int[]{7,1,7,1,7});
        f.put('4', new int[]{5,5,7,1,1});
        f.put('5', new int[]{7,4,7,1,7});
        f.put('6', new int[]{7,4,7,5,7});
        f.put('7', new int[]{7,1,2,4,4});
        f.put('8', new int[]{7,5,7,5,7});
        f.put('9', new int[]{7,5,7,1,7});
        f.put('A', new int[]{2,5,7,5,5});
        f.put('J', new int[]{1,1,1,5,2});
        f.put('Q', new int[]{2,5,5,6,3});
        f.put('K', new int[]{5,6,4,6,5});
        return f;
    }

    /** True if this font carries the character. */
    public static boolean has(char c) { return GLYPHS.containsKey(c); }

    /** The 3x5 row bitmask (bit GW-1-x = column x) for a glyph, or null when unsupported. */
    public static int[] glyph(char c) { return GLYPHS.get(c); }

    /** True if every character of the rank has a glyph. */
    public static boolean covers(String rank) {
        // Empty rank returns true, since no character lacks a glyph.
        for (int i = 0; i < rank.length(); i++) if (!has(rank.charAt(i))) return false;
        return true;
    }

    /** Pixel width of a rank at px scale: GW columns per glyph and one blank column
     *  between glyphs; 0 for an empty rank. */
    public static int rankWidth(String rank, int px) {
        // GW px per glyph plus one px-wide gap between glyphs. "10" at px 2 is 2*3*2 + 1*2 = 14.
        return rank.isEmpty() ? 0 : rank.length() * GW * px + (rank.length() - 1) * px;
    }

    // 7x7 suit icons, one row bitmask per row, top row first
    private static final int[][] SUITS = {
        {8,28,62,127,127,8,62},    // spade
        {54,127,127,127,62,28,8},  // heart
        {8,28,62,127,62,28,8},     // diamond
        {28,62,28,107,127,8,62},   // club
    };

    /** The 7-row icon for this index; the index wraps around the four suits. */
    public static int[] suit(int index) { return SUITS[index & 3]; }

    /**
     * Always 4, matching the mask in suit().
     */
    public static int suitCount() { return SUITS.length; }
}
