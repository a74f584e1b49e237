/** Stand-in for Minecraft's GameTestHelper (host is not available here): a test's level, origin, blocks, mock players and verdicts. */
package net.minecraft.gametest.framework;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;

    /** Made by the runner: positions in the test are relative to origin (no rotation). */
    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() { return level; }

    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }

    public void setBlock(BlockPos pos, BlockState state) { level.setBlock(absolutePos(pos), state, Block.UPDATE_ALL); }

    public void setBlock(BlockPos pos, Block block) { setBlock(pos, block.defaultBlockState()); }

    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(absolutePos(pos)); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) { return (T) level.getBlockEntity(absolutePos(pos)); }

    public void destroyBlock(BlockPos pos) { level.destroyBlock(absolutePos(pos), false); }

    /** A plain Player (not a ServerPlayer), never added to the level, with a fresh random UUID. */
    public Player makeMockPlayer(GameType gameType) {
        // Only isCreative follows the game type here; vanilla's mock player also answers
        // isSpectator from it.
        Player player = new Player(level, UUID.randomUUID(), "test-mock-player") {
            @Override
            public boolean isCreative() { return gameType.isCreative(); }
        };
        gameType.updatePlayerAbilities(player.getAbilities());
        player.setPos(0.5, 0.0, 0.5);
        return player;
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) {
            throw new GameTestAssertException("Expected " + block + ", got " + state.getBlock() + " at " + pos);
        }
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public void fail(String message) { throw new GameTestAssertException(message); }

    public void succeed() { succeeded = true; }

    /** Read by the runner: whether the test called succeed(). */
    public boolean isSucceeded() { return succeeded; }
}
