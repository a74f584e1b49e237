/*
 * Turns a right-click into a guarded paste of a structure template. On the server it loads the
 * template, rotates it to face the player and places it a fixed distance ahead. Before touching
 * the world it checks the build height and every cell of the site. Only when nothing but terrain
 * is in the way does it lay a foundation row, paste the template and record the player as owner of
 * every pasted block from the mod's namespace. The client side only reports success; all world
 * changes happen in the server branch.
 */
package com.calletix.highroller.structure;

import com.calletix.highroller.protect.BlockOwners;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * A blueprint: right-click builds a whole casino from its structure template, a few blocks in
 * front of the builder and turned so its front faces them. The build is refused when the template
 * is missing or when anything but natural terrain stands in the way, so a paste never overwrites
 * someone's work. Pasted casino blocks belong to the builder, as placed ones would.
 */
public class BlueprintItem extends Item {
    /** Free cells between the builder and the near edge of the footprint. */
    private static final int GAP = 2;

    /**
     * Looked up anew on every use; a missing template refuses the build and leaves the stack
     * untouched.
     */
    private final ResourceLocation structure;
    /** Laid one layer under the whole footprint so the building never floats over a dip. */
    private final BlockState foundation;
    /**
     * True for the grand casino and false for the saloon (ModItems). Nothing in the project says
     * what it is meant to change, so it is only kept here and no behaviour depends on it.
     */
    @SuppressWarnings("unused")
    private final boolean flag;

    public BlueprintItem(Item.Properties properties, ResourceLocation structure, BlockState foundation, boolean flag) {
        super(properties);
        this.structure = structure;
        this.foundation = foundation;
        this.flag = flag;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success with no checks so the hand swings at once; only the server
        // branch below changes the world.
        if (level.isClientSide) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }
        ServerLevel serverLevel = (ServerLevel) level;
        Optional<StructureTemplate> found = serverLevel.getStructureManager().get(this.structure);
        if (found.isEmpty()) {
            refuse(player, "The plans for " + this.structure + " are missing on this server.");
            return InteractionResultHolder.fail(stack);
        }
        StructureTemplate template = found.get();
        // The player's horizontal facing drives both the rotation and which side of the player the
        // origin lands on.
        Direction facing = player.getDirection();
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotationFacing(facing))
                .setIgnoreEntities(true);
        // The rotation must already be on the settings here, because originInFront measures the
        // rotated box.
        BlockPos origin = originInFront(template, settings, player.blockPosition(), facing);
        BoundingBox footprint = template.getBoundingBox(settings, origin);

        // The checked space is the footprint plus the foundation layer under it, so the
        // foundation replaces only terrain as well.
        BlockPos low = new BlockPos(footprint.minX(), footprint.minY() - 1, footprint.minZ());
        BlockPos high = new BlockPos(footprint.maxX(), footprint.maxY(), footprint.maxZ());
        // Both corners are tested because either the foundation row, one below the floor, or the
        // top of the building can cross a limit.
        if (level.isOutsideBuildHeight(low) || level.isOutsideBuildHeight(high)) {
            refuse(player, "No room here: the building would pass the world's height limit.");
            return InteractionResultHolder.fail(stack);
        }
        // The whole box is scanned and every obstruction counted, so the message can report how
        // many blocks stand in the way rather than just the first.
        int blocked = countObstructions(serverLevel, BoundingBox.fromCorners(low, high));
        if (blocked > 0) {
            refuse(player, String.format("%,d", blocked) + (blocked == 1 ? " block is" : " blocks are")
                    + " in the way. Clear the site or build somewhere else.");
            return InteractionResultHolder.fail(stack);
        }

        // The foundation spans exactly the footprint's X and Z range one layer below its floor,
        // and goes down before the paste, over cells that already passed the terrain check.
        for (int x = low.getX(); x <= high.getX(); x++) {
            for (int z = low.getZ(); z <= high.getZ(); z++) {
                serverLevel.setBlock(new BlockPos(x, low.getY(), z), this.foundation, Block.UPDATE_ALL);
            }
        }
        // UPDATE_CLIENTS alone, as a structure block pastes: neighbour updates could reshape
        // pasted blocks (a cabinet half whose partner is not down yet) in mid-paste.
        template.placeInWorld(serverLevel, origin, origin, settings, serverLevel.random, Block.UPDATE_CLIENTS);
        // Runs after the paste so it reads the blocks now in place; the foundation row lies below
        // the footprint and is never claimed.
        int claimed = claimPasted(serverLevel, footprint, player);

        // Creative builders keep the blueprint, while everyone else uses one per successful build;
        // every refusal returns earlier, so a failed build never shrinks the stack.
        if (!player.isCreative()) {
            stack.shrink(1);
        }
        player.displayClientMessage(Component.literal("Built! " + claimed
                + " casino blocks are yours.").withStyle(ChatFormatting.GREEN), false);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Counts the blocks in the box that a paste would destroy. Natural terrain never counts (air,
     * liquids, replaceable plants, dirt, logs, sand, flowers, leaves, stone); every other block
     * counts one.
     */
    public static int countObstructions(ServerLevel level, BoundingBox box) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
                box.maxX(), box.maxY(), box.maxZ())) {
            // Example: a box of 486 cells holding 480 cells of air and grass and 6 planks returns
            // 6.
            if (!isNaturalTerrain(level.getBlockState(pos))) {
                count++;
            }
        }
        return count;
    }

    private static boolean isNaturalTerrain(BlockState state) {
        // canBeReplaced covers air, water and plants such as tall grass; a poppy is not
        // replaceable, so flowers need their tag.
        return state.isAir() || state.liquid() || state.canBeReplaced()
                || state.is(BlockTags.DIRT) || state.is(BlockTags.LOGS) || state.is(BlockTags.SAND)
                || state.is(BlockTags.FLOWERS) || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.BASE_STONE_OVERWORLD);
    }

    /**
     * The rotation that turns the template's south (front) face back toward a builder looking
     * this way. Templates are drawn with the front to the south, so looking north needs none.
     */
    public static Rotation rotationFacing(Direction facing) {
        // player.getDirection only yields horizontal values, so the default arm is the north case.
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * The paste origin that puts the rotated footprint GAP cells ahead of the builder, centred on
     * their line of sight, with its floor at their feet. Rotation turns the template about its
     * origin, so the origin is found from where the rotated box lands when pasted at zero.
     */
    private static BlockPos originInFront(StructureTemplate template, StructurePlaceSettings settings,
                                          BlockPos feet, Direction facing) {
        // This is the rotated template's box when pasted at zero; after rotation its min corner
        // can be negative, which the final line cancels.
        BoundingBox local = template.getBoundingBox(settings, BlockPos.ZERO);
        int spanX = local.maxX() - local.minX() + 1;
        int spanZ = local.maxZ() - local.minZ() + 1;
        int minX;
        int minZ;
        switch (facing) {
            // Facing south with feet at x=10, z=10 and a span of 9 gives minX 10-4=6 and minZ 12,
            // so the box runs over x 6..14 around the feet and starts two cells ahead; with an
            // even span the extra column falls on the positive side.
            case SOUTH -> {
                minX = feet.getX() - spanX / 2;
                minZ = feet.getZ() + GAP;
            }
            case EAST -> {
                minX = feet.getX() + GAP;
                minZ = feet.getZ() - spanZ / 2;
            }
            case WEST -> {
                // West and north count back from the far side: feet at x=10 with a span of 9 give
                // minX 10-2-9+1=0, so maxX is 8, two cells short of the feet, mirroring the east
                // case.
                minX = feet.getX() - GAP - spanX + 1;
                minZ = feet.getZ() - spanZ / 2;
            }
            default -> {
                minX = feet.getX() - spanX / 2;
                minZ = feet.getZ() - GAP - spanZ + 1;
            }
        }
        // Subtracting the rotated box's own min shifts it so that, pasted at this origin, its min
        // corner lands on minX, the feet's y and minZ.
        return new BlockPos(minX - local.minX(), feet.getY() - local.minY(), minZ - local.minZ());
    }

    /**
     * Records the builder as owner of every pasted casino block. A paste fires no placement
     * events, so ProtectionEvents never sees these blocks. The site was clear before the paste,
     * so every casino block in the footprint came from the template.
     */
    private static int claimPasted(ServerLevel level, BoundingBox footprint, Player player) {
        BlockOwners owners = BlockOwners.get(level);
        int claimed = 0;
        for (BlockPos pos : BlockPos.betweenClosed(footprint.minX(), footprint.minY(), footprint.minZ(),
                footprint.maxX(), footprint.maxY(), footprint.maxZ())) {
            BlockState state = level.getBlockState(pos);
            // Any block registered under the mod's namespace counts as a casino block here,
            // whatever its kind.
            if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("highroller")) {
                owners.setOwner(pos, player.getUUID());
                claimed++;
            }
        }
        return claimed;
    }

    private static void refuse(Player player, String text) {
        // Sent to the action bar (overlay true), unlike the green success line, which goes to
        // chat.
        player.displayClientMessage(Component.literal(text).withStyle(ChatFormatting.RED), true);
    }
}
