/** Stand-in for Minecraft's BlockState (host is not available here): a canonical block + property values; hooks go to the block. */
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return BlockTags.contains(tag, owner); }

    public boolean isAir() { return owner.properties().isAir; }

    public boolean liquid() { return owner.properties().liquid; }

    public boolean canBeReplaced() { return owner.properties().replaceable; }

    public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(this, context); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public boolean canOcclude() { return owner.properties().canOcclude; }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    /** E.g. {@code highroller:slot_machine[facing=north,half=lower]}. */
    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(owner);
        // Prints the bare registry id, or the class's simple name for a block with no id;
        // Minecraft prints the block as Block{id} before the brackets.
        String name = id == null ? owner.getClass().getSimpleName() : id.toString();
        if (getValues().isEmpty()) return name;
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        getValues().forEach((property, value) -> joiner.add(property.getName() + "=" + name(property, value)));
        return name + joiner;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) {
        return property.getName(value);
    }
}
