/** Stand-in for Minecraft's UseOnContext (host is not available here): who used which stack on which block face. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public class UseOnContext {
    @Nullable
    private final Player player;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.hitResult = hitResult;
        this.itemStack = itemStack;
        this.level = level;
    }

    public BlockPos getClickedPos() { return hitResult.getBlockPos(); }

    public ItemStack getItemInHand() { return itemStack; }

    public Level getLevel() { return level; }

    public Direction getHorizontalDirection() { return player == null ? Direction.NORTH : player.getDirection(); }
}
