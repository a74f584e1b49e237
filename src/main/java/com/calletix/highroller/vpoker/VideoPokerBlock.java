/*
 * Defines the video poker machine block by filling in CasinoTableBlock's hooks: a codec, a
 * VideoPokerBlockEntity per placed block, the config flag that opens or closes it, and the closed
 * message.
 */
package com.calletix.highroller.vpoker;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.game.CasinoTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Video Poker machine. The session is held in the block entity under the player's UUID.
 */
public class VideoPokerBlock extends CasinoTableBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone.
     */
    public static final MapCodec<VideoPokerBlock> CODEC = simpleCodec(VideoPokerBlock::new);

    public VideoPokerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed machine gets its own entity, which keeps every player's round keyed by UUID.
        return new VideoPokerBlockEntity(pos, state);
    }

    @Override
    protected boolean enabled() {
        // Read from config on each call, not cached here.
        return HighrollerConfig.VPOKER_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        // Same text the menu shows when a button is pressed while the flag is off.
        return "The house has switched off the video poker machines.";
    }
}
