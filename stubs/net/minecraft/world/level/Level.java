/** Stand-in for Minecraft's Level (host is not available here): blocks and block entities by position, vanilla setBlock updates, tickers, players. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    /** Vanilla's neighbour shape-update order. */
    private static final Direction[] UPDATE_SHAPE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected Level(boolean clientSide, ResourceKey<Level> dimension, RandomSource random) {
        this.isClientSide = clientSide;
        this.dimension = dimension;
        this.random = random;
    }

    public RandomSource getRandom() { return random; }

    public ResourceKey<Level> dimension() { return dimension; }

    /**
     * Always the empty registry access in this stub, whereas a vanilla level hands out the
     * server's registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /**
     * Always null unless a subclass overrides it; a vanilla server level returns its server.
     */
    @Nullable
    public MinecraftServer getServer() { return null; }

    /** Game time follows the server's tick count. */
    public long getGameTime() {
        // Vanilla reads game time from the level data; here it follows the server, so it stays 0
        // whenever getServer gives null.
        MinecraftServer server = getServer();
        return server == null ? 0L : server.getTickCount();
    }

    /**
     * Always empty here, so getPlayerByUUID finds nobody unless a subclass overrides this.
     */
    public List<? extends Player> players() { return List.of(); }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean moved = (flags & 64) != 0;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        if (!isClientSide) {
            old.onRemove(this, pos, state, moved);
        } else if (old.hasBlockEntity() && (!old.is(state.getBlock()) || !state.hasBlockEntity())) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).is(state.getBlock())) return false;
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && !be.getType().isValid(state)) {
                removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            } else {
                be.setBlockState(state);
            }
        }
        if (getBlockState(pos) != state) return true;
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & 16) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~(1 | 32);
            for (Direction dir : UPDATE_SHAPE_ORDER) {
                BlockPos neighbourPos = pos.relative(dir);
                BlockState neighbour = getBlockState(neighbourPos);
                BlockState updated = neighbour.updateShape(dir.getOpposite(), state, this, neighbourPos, pos);
                if (updated == neighbour) continue;
                if (updated.isAir()) {
                    if (!isClientSide) destroyBlock(neighbourPos, (neighbourFlags & 32) == 0, null, recursionLeft - 1);
                } else {
                    setBlock(neighbourPos, updated, neighbourFlags, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null, 512); }

    /** Nothing drops in the stand-in; the block just turns to air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3, recursionLeft);
    }

    /** On the server, hands the change to the launcher's client mirror (standin.Host.blockUpdated), if any. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (!isClientSide && standin.Host.blockUpdated != null) {
            standin.Host.blockUpdated.blockUpdated(this, pos, oldState, newState, flags);
        }
    }

    /**
     * Vanilla sends the sound to nearby players; this stub only prints its name and position on
     * the server, ignoring player, source, volume and pitch.
     */
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (!isClientSide) {
            standin.Host.print("[sound] " + sound.getLocation() + " at " + pos.getX() + "," + pos.getY() + "," + pos.getZ());
        }
    }

    /** Runs every block entity's ticker once (block entities added during the pass wait for the next tick). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock entityBlock) || !be.getType().isValid(state)) continue;
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }
}
