/*
 * Builds a game two blocks tall out of one block class, with the HALF property telling the base
 * from the face. Placement is refused unless the space above is free. setPlacedBy then sets the
 * face on top, updateShape removes a face whose base is gone, and ensureUpper regrows a missing
 * face over a base. Clicking the face opens the game through CasinoBlock.openGame at the base's
 * position, so both halves share one anchor; clicking the base either passes or regrows the face.
 */
package com.calletix.highroller.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A casino game two blocks tall: a base (LOWER) with the face (UPPER) on top, both this same
 * block. The base is the anchor: it holds the owner's deed, the menu is built on it and jackpot
 * links are counted around it. The game opens only from the face.
 */
public abstract class CabinetBlock extends CasinoBlock {

    /** The vanilla "half" property, so structure templates carrying half=upper load as written. */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    /**
     * CasinoBlock sets a default state first; it is replaced here with one that also sets HALF.
     */
    protected CabinetBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Set explicitly: any() starts at the first enum value, which is UPPER. Code that places
        // defaultBlockState() expects the base.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
            .setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Keeps FACING from CasinoBlock and adds HALF, so every state carries both.
        super.createBlockStateDefinition(builder);
        builder.add(HALF);
    }

    /** Whether this state is the half a player uses to play: the face, never the base. */
    public static boolean opensGameAt(BlockState state) {
        // The block is checked first because getValue throws for a state that has no HALF
        // property.
        return state.getBlock() instanceof CabinetBlock && state.getValue(HALF) == DoubleBlockHalf.UPPER;
    }

    /**
     * Puts the face back on a cabinet base at lowerPos. Only fills a replaceable space, so a
     * block someone set on top of a headless base (a jackpot link, say) is never overwritten.
     */
    public static void ensureUpper(Level level, BlockPos lowerPos) {
        BlockState base = level.getBlockState(lowerPos);
        BlockPos headPos = lowerPos.above();
        // Returns early unless lowerPos holds a LOWER half of a cabinet and the cell above is
        // inside the world and replaceable. For example, air or tall grass above passes, while a
        // solid block does not.
        if (!(base.getBlock() instanceof CabinetBlock) || base.getValue(HALF) != DoubleBlockHalf.LOWER
                || level.isOutsideBuildHeight(headPos) || !level.getBlockState(headPos).canBeReplaced()) {
            return;
        }
        // Same block and facing as the base; UPDATE_ALL updates neighbours and tells clients.
        level.setBlock(headPos, base.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Null refuses the placement: the face needs the space above, inside the world.
        BlockPos headPos = context.getClickedPos().above();
        Level level = context.getLevel();
        // The cabinet is not placed if the head cell lies outside the build height, for instance
        // in the topmost layer, or if that cell holds something that cannot be replaced.
        if (level.isOutsideBuildHeight(headPos) || !level.getBlockState(headPos).canBeReplaced(context)) {
            return null;
        }
        // CasinoBlock sets FACING against the placer's look, and HALF keeps its LOWER default, so
        // the state placed is the base.
        return super.getStateForPlacement(context);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        // Relies on getStateForPlacement having already checked the cell above. The face is
        // written here without a second check and takes the base's facing.
        super.setPlacedBy(level, pos, state, placer, stack);
        // The face gets no deed of its own; protection falls back to the base's owner.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A face whose base is gone breaks too, so nothing is left floating. A base never removes
        // itself when its face goes: it stays to be healed by ensureUpper.
        if (direction == Direction.DOWN && state.getValue(HALF) == DoubleBlockHalf.UPPER
                && !(neighborState.is(this) && neighborState.getValue(HALF) == DoubleBlockHalf.LOWER)) {
            // Returning air makes the level replace this face. The base below is recognised only
            // by this same block with HALF LOWER. For example, when the base is mined, the face
            // gets an update from below with air and turns into air too.
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (opensGameAt(state)) {
            if (level.isClientSide) {
                // The client reports success without opening anything, so the hand swings while
                // the server makes the decision.
                return InteractionResult.sidedSuccess(true);
            }
            // The menu and the client get the base's position, the anchor the menu's link scan
            // and reach check are measured from.
            openGame(pos.below(), player);
            return InteractionResult.SUCCESS;
        }
        // The base never opens the game. With its face in place the click passes on like on any
        // block.
        BlockState above = level.getBlockState(pos.above());
        // This same block with HALF UPPER above means the cabinet is whole, so a click on its base
        // does nothing here.
        if (above.is(this) && above.getValue(HALF) == DoubleBlockHalf.UPPER) {
            return InteractionResult.PASS;
        }
        // A headless base regrows its face for whoever uses it, so no ServerPlayer check here.
        if (!level.isClientSide) {
            ensureUpper(level, pos);
        }
        // Reports success on both sides, even when ensureUpper found no room and placed nothing.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
