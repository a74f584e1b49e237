/*
 * Defines a horizontal-facing gate block whose shape depends on its facing and OPEN state. On the
 * server, right-clicking it sends a player into a race at a nearby finish line. Placement,
 * rotation and mirroring only change FACING, and getShape picks one of four precomputed shapes
 * from FACING and OPEN. Using the gate first checks the race config switch and then finds the
 * nearest finish line through FinishLineIndex. It then either joins the player or explains in the
 * action bar why it can't.
 */
package com.calletix.highroller.race;

import com.mojang.serialization.MapCodec;
import com.calletix.highroller.HighrollerConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Starting Gate! Two full-height posts with a bar that is gone while open. Right-click one to join the race forming at the nearest finish line. */
public class StartingGateBlock extends HorizontalDirectionalBlock {
    /**
     * Codec built from the constructor that takes only Properties, and returned by codec().
     */
    public static final MapCodec<StartingGateBlock> CODEC = simpleCodec(StartingGateBlock::new);
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /** How far from the gate to look for a finish line. */
    public static final int SEARCH_RADIUS = 64;

    /**
     * Shapes are in 1/16-block pixel units. POSTS_X puts a 2-pixel post at each X edge, centred in
     * Z from 6 to 10, so the gate spans the X axis; POSTS_Z is the same shape turned to span Z.
     */
    private static final VoxelShape POSTS_X = Shapes.or(box(0, 0, 6, 2, 16, 10), box(14, 0, 6, 16, 16, 10));
    private static final VoxelShape POSTS_Z = Shapes.or(box(6, 0, 0, 10, 16, 2), box(6, 0, 14, 10, 16, 16));
    /**
     * The closed shapes add a bar between the posts from height 6 to 10, 2 pixels thick, across
     * the whole block width.
     */
    private static final VoxelShape CLOSED_X = Shapes.or(POSTS_X, box(0, 6, 7, 16, 10, 9));
    private static final VoxelShape CLOSED_Z = Shapes.or(POSTS_Z, box(7, 6, 0, 9, 10, 16));

    public StartingGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the placer's horizontal look direction, so the gate faces back
        // toward whoever placed it, and OPEN keeps its default of false.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }

    /**
     * Mirroring is done as the rotation that the mirror implies for the current facing, so it also
     * goes through rotate.
     */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Example: facing NORTH has axis Z, so alongX is true and the X-spanning shapes are used;
        // facing EAST picks the Z-spanning ones.
        boolean alongX = state.getValue(FACING).getAxis() == Direction.Axis.Z; // facing along Z -> gate spans X
        // When the gate is open only the posts remain, which leaves the gap between them free.
        if (state.getValue(OPEN)) return alongX ? POSTS_X : POSTS_Z;
        return alongX ? CLOSED_X : CLOSED_Z;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // All race logic runs on the server. The client just returns success for the hand swing,
        // and a user that is not a ServerPlayer gets the server-side result with nothing else
        // happening.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) return InteractionResult.sidedSuccess(level.isClientSide);
        // With races disabled in config, the click still counts as handled, so nothing else
        // responds to it.
        if (!HighrollerConfig.RACE_ENABLED.get()) {
            sp.displayClientMessage(Component.literal("The house has closed the races.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        FinishLineIndex.nearest(level.dimension(), pos, SEARCH_RADIUS).ifPresentOrElse(line -> {
            // Only the registration phase accepts joins. The gate's own position is passed to
            // join, and a false result from join is reported to the player.
            if (line.phase() == FinishLineBlockEntity.PHASE_REGISTRATION) {
                if (!line.join(sp, pos)) sp.displayClientMessage(Component.literal("You're already in, or the field is full.").withStyle(ChatFormatting.RED), true);
            } else if (line.phase() == FinishLineBlockEntity.PHASE_LIVE) {
                sp.displayClientMessage(Component.literal("The race is already running.").withStyle(ChatFormatting.RED), true);
            } else {
                sp.displayClientMessage(Component.literal("No race is forming. Open one at the finish line.").withStyle(ChatFormatting.RED), true);
            }
        }, () -> sp.displayClientMessage(Component.literal("No finish line within " + SEARCH_RADIUS + " blocks (it must be chunk-loaded).").withStyle(ChatFormatting.RED), true));
        // Every server-side path ends here, failures included; failures are reported only by
        // action-bar message.
        return InteractionResult.SUCCESS;
    }
}
