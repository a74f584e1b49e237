package com.calletix.highroller.sound;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A tiny server-side scheduler for timed sound cues.
 *
 * <p>Cues are queued with a target server tick and played at the given position once that tick is reached.
 */
@EventBusSubscriber(modid = "highroller")
public final class SoundSequencer {

    private record Cue(ResourceKey<Level> dimension, BlockPos pos, SoundEvent sound, float volume, float pitch,
                       long atTick) {}

    private static final List<Cue> CUES = new ArrayList<>();

    private SoundSequencer() {}

    /** Play {@code sound} at {@code pos} a number of ticks from now. Delays below one tick are clamped to one. */
    public static void play(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch, int delayTicks) {
        // Every read and write of CUES goes through this lock.
        synchronized (CUES) {
            CUES.add(new Cue(level.dimension(), pos, sound, volume, pitch,
                    level.getServer().getTickCount() + Math.max(1, delayTicks)));
        }
    }

    /** Play {@code instrument} at a semitone offset from its natural pitch. */
    public static void note(ServerLevel level, BlockPos pos, SoundEvent instrument, int semitone, float volume, int delayTicks) {
        // The pitch is 2^(semitone / 12): 12 gives 2.0, 7 gives about 1.498, and 0 leaves the
        // natural pitch.
        play(level, pos, instrument, volume, (float) Math.pow(2.0, semitone / 12.0), delayTicks);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        long now = event.getServer().getTickCount();
        List<Cue> due = null;
        synchronized (CUES) {
            if (CUES.isEmpty()) {
                return;
            }
            Iterator<Cue> it = CUES.iterator();
            while (it.hasNext()) {
                Cue cue = it.next();
                // Cues due on the same tick play in the order they were queued.
                if (cue.atTick() <= now) {
                    if (due == null) {
                        due = new ArrayList<>(4);
                    }
                    due.add(cue);
                    it.remove();
                }
            }
        }
        // Due cues are played after the lock is released, so playSound never runs while CUES is
        // held.
        if (due == null) {
            return;
        }
        for (Cue cue : due) {
            ServerLevel level = event.getServer().getLevel(cue.dimension());
            // A cue whose dimension is not loaded is dropped, since it was already removed from
            // the queue.
            if (level != null) {
                // A null player means everyone in range hears the sound. SoundSource.BLOCKS puts
                // its volume under the Blocks slider.
                level.playSound(null, cue.pos(), cue.sound(), SoundSource.BLOCKS, cue.volume(), cue.pitch());
            }
        }
    }
}
