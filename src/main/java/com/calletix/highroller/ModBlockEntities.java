/*
 * Declares the block entity types for the casino blocks that keep per-block state, and ties each
 * type to exactly one block from ModBlocks. The entries are deferred: each supplier lambda runs
 * only when the BLOCK_ENTITIES register is processed during registry setup. Blocks are registered
 * before block entity types, which is why ModBlocks holders can be resolved inside these lambdas.
 * The resulting suppliers give the live type only after that point.
 */
package com.calletix.highroller;

import com.calletix.highroller.bingo.BingoBlockEntity;
import com.calletix.highroller.blackjack.BlackjackBlockEntity;
import com.calletix.highroller.book.BookmakerBlockEntity;
import com.calletix.highroller.cards.HighLowBlockEntity;
import com.calletix.highroller.craps.CrapsBlockEntity;
import com.calletix.highroller.duel.DuelBlockEntity;
import com.calletix.highroller.holdem.HoldemBlockEntity;
import com.calletix.highroller.lottery.LotteryBlockEntity;
import com.calletix.highroller.race.FinishLineBlockEntity;
import com.calletix.highroller.roulette.RouletteBlockEntity;
import com.calletix.highroller.sweeper.SweeperBlockEntity;
import com.calletix.highroller.vpoker.VideoPokerBlockEntity;
import com.calletix.highroller.war.WarBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    /**
     * The namespace is "highroller", so each id below becomes highroller:<name>. Nothing is
     * registered until this register is attached to the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "highroller");

    /**
     * build(null) passes no data-fixer type, so saved data for these block entities does not go
     * through the vanilla data-upgrade path.
     */
    public static final Supplier<BlockEntityType<HighLowBlockEntity>> HIGHLOW_TABLE =
            BLOCK_ENTITIES.register("highlow_table", () ->
                    BlockEntityType.Builder.of(HighLowBlockEntity::new, ModBlocks.HIGHLOW_TABLE.get()).build(null));

    /**
     * Builder.of lists the blocks this type is valid on. Only BLACKJACK_TABLE is listed, so the
     * type counts as valid only at that block.
     */
    public static final Supplier<BlockEntityType<BlackjackBlockEntity>> BLACKJACK_TABLE =
            BLOCK_ENTITIES.register("blackjack_table", () ->
                    BlockEntityType.Builder.of(BlackjackBlockEntity::new, ModBlocks.BLACKJACK_TABLE.get()).build(null));

    /**
     * The ::new reference must fit the (BlockPos, BlockState) constructor shape that
     * BlockEntityType.BlockEntitySupplier expects.
     */
    public static final Supplier<BlockEntityType<VideoPokerBlockEntity>> VIDEO_POKER =
            BLOCK_ENTITIES.register("video_poker", () ->
                    BlockEntityType.Builder.of(VideoPokerBlockEntity::new, ModBlocks.VIDEO_POKER.get()).build(null));

    public static final Supplier<BlockEntityType<RouletteBlockEntity>> ROULETTE_TABLE =
            BLOCK_ENTITIES.register("roulette_table", () ->
                    BlockEntityType.Builder.of(RouletteBlockEntity::new, ModBlocks.ROULETTE_TABLE.get()).build(null));

    public static final Supplier<BlockEntityType<WarBlockEntity>> WAR_TABLE =
            BLOCK_ENTITIES.register("war_table", () ->
                    BlockEntityType.Builder.of(WarBlockEntity::new, ModBlocks.WAR_TABLE.get()).build(null));

    public static final Supplier<BlockEntityType<SweeperBlockEntity>> CREEPER_SWEEPER =
            BLOCK_ENTITIES.register("creeper_sweeper", () ->
                    BlockEntityType.Builder.of(SweeperBlockEntity::new, ModBlocks.CREEPER_SWEEPER.get()).build(null));

    public static final Supplier<BlockEntityType<LotteryBlockEntity>> LOTTERY_TERMINAL =
            BLOCK_ENTITIES.register("lottery_terminal", () ->
                    BlockEntityType.Builder.of(LotteryBlockEntity::new, ModBlocks.LOTTERY_TERMINAL.get()).build(null));

    /**
     * The registry id is bookmaker, while the block it belongs to is BOOKMAKER_STAND. Saved chunks
     * store this id with each block entity, so changing the string would leave existing bookmaker
     * block entities unable to load.
     */
    public static final Supplier<BlockEntityType<BookmakerBlockEntity>> BOOKMAKER =
            BLOCK_ENTITIES.register("bookmaker", () ->
                    BlockEntityType.Builder.of(BookmakerBlockEntity::new, ModBlocks.BOOKMAKER_STAND.get()).build(null));

    public static final Supplier<BlockEntityType<DuelBlockEntity>> DUEL_PEDESTAL =
            BLOCK_ENTITIES.register("duel_pedestal", () ->
                    BlockEntityType.Builder.of(DuelBlockEntity::new, ModBlocks.DUEL_PEDESTAL.get()).build(null));

    public static final Supplier<BlockEntityType<FinishLineBlockEntity>> FINISH_LINE =
            BLOCK_ENTITIES.register("finish_line", () ->
                    BlockEntityType.Builder.of(FinishLineBlockEntity::new, ModBlocks.FINISH_LINE.get()).build(null));

    public static final Supplier<BlockEntityType<BingoBlockEntity>> BINGO_HALL =
            BLOCK_ENTITIES.register("bingo_hall", () ->
                    BlockEntityType.Builder.of(BingoBlockEntity::new, ModBlocks.BINGO_HALL.get()).build(null));

    public static final Supplier<BlockEntityType<CrapsBlockEntity>> CRAPS_TABLE =
            BLOCK_ENTITIES.register("craps_table", () ->
                    BlockEntityType.Builder.of(CrapsBlockEntity::new, ModBlocks.CRAPS_TABLE.get()).build(null));

    /**
     * Each Supplier.get() returns the registered type only after registration. Reading it during
     * class loading or in a static initializer would fail.
     */
    public static final Supplier<BlockEntityType<HoldemBlockEntity>> HOLDEM_TABLE =
            BLOCK_ENTITIES.register("holdem_table", () ->
                    BlockEntityType.Builder.of(HoldemBlockEntity::new, ModBlocks.HOLDEM_TABLE.get()).build(null));
}
