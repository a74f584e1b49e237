/*
 * Block side of the bingo hall. It makes a BingoBlockEntity for each placed hall and gives that
 * entity a ticker that runs only on the server, through CasinoTableBlock.serverTicker. When the
 * block is removed, it passes the refund on to the entity. Opening the hall, checking the config
 * switch and showing the closed message are handled by CasinoTableBlock, using enabled() and
 * closedMessage() from here.
 */
package com.calletix.highroller.bingo;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlockEntities;
import com.calletix.highroller.game.CasinoTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The bingo hall. Its block entity sells the cards and calls the numbers. */
public class BingoBlock extends CasinoTableBlock {

    /**
     * Built from the block properties alone, since the block has no fields of its own to encode.
     */
    public static final MapCodec<BingoBlock> CODEC = simpleCodec(BingoBlock::new);

    public BingoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BingoBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Returns null on the client. On the server the ticker runs only when the requested type
        // is BINGO_HALL, so passing the entity to serverTick as a BingoBlockEntity holds.
        return serverTicker(level, type, ModBlockEntities.BINGO_HALL.get(), BingoBlockEntity::serverTick);
    }

    @Override
    protected void refundAll(ServerLevel level, @Nullable BlockEntity be) {
        // Refunds the cards in play.
        if (be instanceof BingoBlockEntity hall) {
            // Any other block entity, or none at all, is ignored, so a hall that has lost its
            // entity refunds nothing.
            hall.refundAll(level);
        }
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so switching the game off applies to placed blocks.
        return HighrollerConfig.BINGO_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        // BingoMenu has no refusal line of its own; this follows the other games' wording.
        return "The house has closed the bingo hall.";
    }
}
