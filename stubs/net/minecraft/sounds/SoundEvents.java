/** Stand-in for Minecraft's SoundEvents (not available here): the vanilla sounds the mod plays (note-block, UI and explosion sounds are holders, as in vanilla). */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent VILLAGER_NO = of("entity.villager.no");
    public static final SoundEvent WOOD_PLACE = of("block.wood.place");
    public static final SoundEvent WOOD_HIT = of("block.wood.hit");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");
    public static final SoundEvent LEVER_CLICK = of("block.lever.click");
    public static final SoundEvent BOOK_PAGE_TURN = of("item.book.page_turn");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = of("block.iron_trapdoor.open");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = of("block.iron_trapdoor.close");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST = of("entity.firework_rocket.large_blast");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE = of("entity.firework_rocket.twinkle");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = of("entity.firework_rocket.launch");
    public static final SoundEvent CREEPER_PRIMED = of("entity.creeper.primed");
    public static final SoundEvent DISPENSER_DISPENSE = of("block.dispenser.dispense");
    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");

    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = holder("block.note_block.pling");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = holder("block.note_block.hat");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = holder("block.note_block.bass");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder("block.note_block.bell");
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = holder("block.note_block.chime");
    public static final Holder<SoundEvent> NOTE_BLOCK_SNARE = holder("block.note_block.snare");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");

    private static SoundEvent of(String name) {
        // Nothing is registered, while vanilla registers each sound in the sound-event registry.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }

    private static Holder<SoundEvent> holder(String name) {
        // Direct holders, while vanilla's are references into that registry.
        return Holder.direct(of(name));
    }
}
