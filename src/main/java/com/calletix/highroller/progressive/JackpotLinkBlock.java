package com.calletix.highroller.progressive;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Display block for the progressive jackpot. Machines next to one of these
 * count as linked; right-clicking it shows the current pool. No money changes
 * hands here.
 *
 * <p>"Linked" means a jackpot link anywhere in the 3x4x3 box around the
 * machine, from one block below its base to two blocks above, excluding the
 * machine's own two blocks.
 */
public class JackpotLinkBlock extends Block {

    public static final MapCodec<JackpotLinkBlock> CODEC = simpleCodec(JackpotLinkBlock::new);

    public JackpotLinkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** Is this machine adjacent to a jackpot link (so it should feed the pool)? */
    public static boolean isLinked(Level level, BlockPos machinePos) {
        // With progressive play turned off in config, no machine counts as linked, however many
        // link blocks stand around it.
        if (!HighrollerConfig.PROGRESSIVE_ENABLED.get()) {
            return false;
        }
        // The scan covers dx and dz from -1 to 1 and dy from -1 to 2: 3 x 4 x 3 = 36 positions, of
        // which 34 are checked.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // This skips (0,0,0) and (0,1,0), the machine's own base and upper block, so
                    // the machine never links to itself.
                    if (dx == 0 && (dy == 0 || dy == 1) && dz == 0) continue;
                    if (level.getBlockState(machinePos.offset(dx, dy, dz))
                            .is(ModBlocks.JACKPOT_LINK.get())) {
                        // The first link found ends the scan. Extra links do not change the
                        // result.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state,
            Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Right-click reads the pool aloud.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level instanceof ServerLevel sl) {
            // The amount shown is in whole coins, with any sub-coin fraction dropped.
            long pool = ProgressivePool.get(sl.getServer()).poolDollars();
            sp.displayClientMessage(Component.literal("PROGRESSIVE JACKPOT: $" + String.format("%,d", pool)
                    + " - fed by every spin on a linked machine (" + HighrollerConfig.PROGRESSIVE_CONTRIBUTION_PERCENT.get()
                    + "% of stake). Triple Stars takes it ALL.").withStyle(ChatFormatting.GOLD), false);
        }
        // The click counts as handled on both sides, even on the client, which sends no message.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
