/*
 * Block side of the craps table. It makes a CrapsBlockEntity for each placed table and gives that
 * entity a ticker that runs only on the server, through CasinoTableBlock.serverTicker. When the
 * block is removed, it hands the refund to the entity. CasinoTableBlock opens the table and checks
 * the switch, using enabled() and closedMessage() from here.
 */
package com.calletix.highroller.craps;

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

/** The craps table. Its block entity runs the come-out and point rolls. */
public class CrapsTableBlock extends CasinoTableBlock {

    /**
     * Built from the block properties alone, since the block has no fields of its own to encode.
     */
    public static final MapCodec<CrapsTableBlock> CODEC = simpleCodec(CrapsTableBlock::new);

    public CrapsTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrapsBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Returns null on the client. On the server the ticker runs only when the requested type
        // is CRAPS_TABLE, so passing the entity to serverTick as a CrapsBlockEntity holds.
        return serverTicker(level, type, ModBlockEntities.CRAPS_TABLE.get(), CrapsBlockEntity::serverTick);
    }

    @Override
    protected void refundAll(ServerLevel level, @Nullable BlockEntity be) {
        // Refunds every live bet.
        if (be instanceof CrapsBlockEntity table) {
            // Any other block entity, or none at all, is ignored, so a table without its entity
            // refunds nothing.
            table.refundAll(level);
        }
    }

    @Override
    protected boolean enabled() {
        // Read from config on every call, so switching the game off applies to placed blocks.
        return HighrollerConfig.CRAPS_ENABLED.get();
    }

    @Override
    protected String closedMessage() {
        // CrapsMenu refuses with this same text, so change both together.
        return "The house has closed the craps table.";
    }
}
