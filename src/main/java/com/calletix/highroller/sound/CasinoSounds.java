package com.calletix.highroller.sound;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;

/**
 * Vanilla-instrument cues built from {@link SoundSequencer} presets. Pitches are semitone offsets from the note's
 * natural pitch.
 */
public final class CasinoSounds {

    private CasinoSounds() {}

    /** The stake hitting the felt. Quiet and short. */
    public static void chipClink(ServerLevel level, BlockPos pos) {
        // Delays of 1 and 2 ticks give two hats one tick apart. Any delay below 1 would be clamped
        // to 1 anyway.
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_HAT.value(), 8, 0.7f, 1);
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_HAT.value(), 12, 0.5f, 2);
    }

    /** A small win: two plings, a fifth then an octave. */
    public static void winSmall(ServerLevel level, BlockPos pos, int delay) {
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_PLING.value(), 7, 0.8f, delay);
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_PLING.value(), 12, 0.8f, delay + 2);
    }

    /** A big hit: a rising bell run, then the level-up sound. */
    public static void winBig(ServerLevel level, BlockPos pos, int delay) {
        int[] run = {0, 4, 7, 12};     // root, major third, fifth, octave
        for (int i = 0; i < run.length; i++) {
            SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_BELL.value(), run[i], 0.9f, delay + i * 2);
        }
        // The fanfare lands after the run.
        SoundSequencer.play(level, pos, SoundEvents.PLAYER_LEVELUP, 0.8f, 1.3f, delay + run.length * 2);
    }

    /** The jackpot: a two-octave bell run, a chime chord, then challenge and firework sounds. */
    public static void jackpot(ServerLevel level, BlockPos pos, int delay) {
        int[] run = {0, 4, 7, 12, 16, 19, 24};    // two octaves up, on the way to the top
        for (int i = 0; i < run.length; i++) {
            SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_BELL.value(), run[i], 1.0f, delay + i * 2);
        }
        // The seven-note run occupies delay through delay + 12, so the chime chord lands at delay
        // + 14. All three chime notes share that tick.
        int sparkle = delay + run.length * 2;
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_CHIME.value(), 12, 1.0f, sparkle);
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_CHIME.value(), 16, 1.0f, sparkle);
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_CHIME.value(), 19, 1.0f, sparkle);
        // The challenge, blast and twinkle follow at sparkle + 2, + 4 and + 10.
        SoundSequencer.play(level, pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f, sparkle + 2);
        SoundSequencer.play(level, pos, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 1.0f, 1.0f, sparkle + 4);
        SoundSequencer.play(level, pos, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.9f, 1.0f, sparkle + 10);
    }

    /** The loss: a single low bass note. */
    public static void lose(ServerLevel level, BlockPos pos, int delay) {
        // -5 semitones gives a pitch of about 0.749.
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_BASS.value(), -5, 0.8f, delay);
    }

    /** A quiet, accelerating hi-hat roll over {@code lengthTicks}. */
    public static void drumroll(ServerLevel level, BlockPos pos, int delay, int lengthTicks) {
        // gaps get shorter as the roll builds; pitch climbs the whole way up
        for (int t = 0; t < lengthTicks; t += t < lengthTicks / 2 ? 4 : 2) {
            // The semitone climbs from 0 toward but never reaching 12, because t < lengthTicks.
            // For example, with lengthTicks 20 the hats land at t 0, 4, 8, 12, 14, 16, 18 with
            // semitones 0, 2, 4, 7, 8, 9, 10.
            int semi = t * 12 / Math.max(1, lengthTicks);
            SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_HAT.value(), semi, 0.6f, delay + t);
        }
    }

    /** Countdown plings one second apart, then a rocket launch. */
    public static void raceStart(ServerLevel level, BlockPos pos) {
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_PLING.value(), 0, 1.0f, 1);
        // At 20 ticks per second, offsets of 20 ticks are one second. The launch follows the last
        // pling by one tick.
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_PLING.value(), 0, 1.0f, 21);   // 1s later
        SoundSequencer.note(level, pos, SoundEvents.NOTE_BLOCK_PLING.value(), 12, 1.0f, 41);
        SoundSequencer.play(level, pos, SoundEvents.FIREWORK_ROCKET_LAUNCH, 1.0f, 1.0f, 42);
    }
}
