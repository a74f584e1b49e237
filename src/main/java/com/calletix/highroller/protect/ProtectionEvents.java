package com.calletix.highroller.protect;

import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CabinetBlock;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Whoever places a casino block owns it; everyone else is turned away when
 * trying to break it, while ops and creative players may break anything.
 * The upper half of a cabinet falls back to the owner of its lower half.
 * {@link #mayBreak} holds the whole rule.
 */
@EventBusSubscriber(modid = "highroller")
public final class ProtectionEvents {
    private ProtectionEvents() {}

    /** May the player break this casino block? */
    public static boolean mayBreak(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // With protection disabled, every break is allowed. onBreak then also clears the claim.
        if (!HighrollerConfig.PROTECT_PLACED_BLOCKS.get()) {
            return true; // protection disabled in config
        }
        // Permission level 2 or higher, or creative mode, bypasses ownership before any owner
        // lookup.
        if (player.isCreative() || player.hasPermissions(2)) {
            return true; // ops and creative players may break anything
        }

        UUID owner = ownerConsideringCabinets(level, pos, state);
        // A block with no recorded owner can be broken by anyone.
        return owner == null || owner.equals(player.getUUID());
    }

    /**
     * The owner recorded at the position; for an unclaimed upper cabinet half,
     * the owner of the half below it.
     */
    @org.jetbrains.annotations.Nullable
    private static UUID ownerConsideringCabinets(ServerLevel level, BlockPos pos, BlockState state) {
        UUID owner = BlockOwners.get(level).ownerOf(pos);
        // The fallback applies only when the upper cabinet half has no entry of its own. In that
        // case the claim on the half directly below is used.
        if (owner == null && state.getBlock() instanceof CabinetBlock
                && state.getValue(CabinetBlock.HALF) == DoubleBlockHalf.UPPER) {
            owner = BlockOwners.get(level).ownerOf(pos.below());
        }
        return owner;
    }

    /** Whether the block is registered under this mod's namespace. */
    private static boolean isHighrollerBlock(BlockState state) {
        // Only blocks whose registry namespace is "highroller" are claimed on placement or
        // protected on breaking.
        return BuiltInRegistries.BLOCK.getKey(state.getBlock())
                .getNamespace().equals("highroller");
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by non-player entities record no owner, so such blocks stay unclaimed and
        // breakable by anyone.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Player player)
                || !isHighrollerBlock(event.getPlacedBlock())) {
            return;
        }
        BlockOwners.get(level).setOwner(event.getPos(), player.getUUID());
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isHighrollerBlock(event.getState())) {
            return;
        }
        Player player = event.getPlayer();
        // A cancelled break leaves the claim in place. Only an allowed break releases it.
        if (mayBreak(level, event.getPos(), event.getState(), player)) {
            // A permitted break releases the claim.
            BlockOwners.get(level).clearOwner(event.getPos());
            return;
        }
        // Cancelling stops the break, and the owner entry stays as it is.
        event.setCanceled(true);
        if (player instanceof ServerPlayer sp) {
            // The true flag shows the message on the action bar, not in chat.
            sp.displayClientMessage(Component.literal("That's someone else's casino property.")
                    .withStyle(ChatFormatting.RED), true);
        }
    }
}
