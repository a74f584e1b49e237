/*
 * Four game tests check the casino structure templates and the blueprint placement rules. The
 * shared load helper fetches a template from the level's structure manager under the highroller
 * namespace and fails the test if it is absent. The saloon test places its template into the arena
 * and checks blocks at offsets from one relative origin. The two grand casino tests never place
 * anything: they query the template's stored block list through filterBlocks with default
 * settings. The clearance test edits the arena directly and calls BlueprintItem's static
 * obstruction counter and rotation mapping, and every test ends with succeed only after all its
 * assertions pass.
 */
package com.calletix.highroller.gametest;

import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.game.CabinetBlock;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Casino structural correctness.
 *
 * <p>These load the templates through the server's structure manager, place the
 * saloon into a live world and count the blocks of the grand casino, so a file
 * that loads but doesn't deserialize back into the expected blocks is caught.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class StructureGameTests
{
    /**
     * Every template test starts here: the id is resolved in the highroller namespace, and the
     * returned template is used read-only by the grand casino tests or placed by the saloon test.
     */
    private static StructureTemplate load(GameTestHelper helper, String id)
    {
        ServerLevel level = helper.getLevel();
        Optional<StructureTemplate> t = level.getStructureManager()
                .get(ResourceLocation.fromNamespaceAndPath("highroller", id));
        // A failed assertTrue throws and ends the test with the id in its message, so the
        // orElseThrow below is reached only when the template is present.
        helper.assertTrue(t.isPresent(), "template " + id + " must load");
        return t.orElseThrow();
    }

    @GameTest(template = "arena")
    public static void saloonTemplatePlaces(GameTestHelper helper)
    {
        // A missing saloon template stops the test here, before any size or placement work.
        StructureTemplate t = load(helper, "saloon");
        net.minecraft.core.Vec3i size = t.getSize();
        // All three dimensions must match exactly; the message prints the actual Vec3i so a
        // resized file shows its new size.
        helper.assertTrue(size.getX() == 15 && size.getY() == 9 && size.getZ() == 11,
                "saloon must be 15x9x11, got " + size);

        // Place it for real — vanilla re-parses every block state and every
        // block entity while placing, so a half-valid file fails here.
        BlockPos rel = new BlockPos(4, 1, 6);
        // The template is placed at the world position of rel, while the checks below stay
        // relative and add each block's template coordinate to rel; e.g. the cabinet base at
        // template (3,1,1) is checked at relative (7,2,7).
        BlockPos origin = helper.absolutePos(rel);
        // The same position is passed for both position arguments, entities are skipped so only
        // blocks and block entities land, and UPDATE_CLIENTS sends the changed blocks to clients.
        t.placeInWorld(helper.getLevel(), origin, origin,
                new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings()
                        .setIgnoreEntities(true), helper.getLevel().random, Block.UPDATE_CLIENTS);

        // Spot-check the manifest landed where it should.
        helper.assertBlockPresent(ModBlocks.SLOT_MACHINE.get(), rel.offset(3, 1, 1));
        // Two cabinets stand side by side at template x 3 and 4, each occupying y 1 and y 2.
        helper.assertBlockPresent(ModBlocks.SLOT_MACHINE.get(), rel.offset(3, 2, 1));
        helper.assertBlockPresent(ModBlocks.SLOT_MACHINE.get(), rel.offset(4, 1, 1));
        helper.assertBlockPresent(ModBlocks.SLOT_MACHINE.get(), rel.offset(4, 2, 1));
        // Presence alone cannot tell the halves apart, so the HALF property must be LOWER on the
        // y=1 block and UPPER on the y=2 block above it.
        helper.assertTrue(helper.getBlockState(rel.offset(3, 1, 1)).getValue(CabinetBlock.HALF)
                == DoubleBlockHalf.LOWER, "the cabinet base must be the lower half");
        helper.assertTrue(helper.getBlockState(rel.offset(3, 2, 1)).getValue(CabinetBlock.HALF)
                == DoubleBlockHalf.UPPER, "the cabinet head must be the upper half");
        // The jackpot link sits directly on top of the first cabinet's head, at y 3.
        helper.assertBlockPresent(ModBlocks.JACKPOT_LINK.get(), rel.offset(3, 3, 1));
        helper.assertBlockPresent(ModBlocks.WHEEL_OF_FORTUNE.get(), rel.offset(6, 2, 1));
        helper.assertBlockPresent(ModBlocks.KENO.get(), rel.offset(9, 2, 1));
        // The high-low and dice tables sit at x=12, z 3 and 5, with green felt between them at z
        // 4. Their placards sit one row up at z 2 and z 6, one step outside each table.
        helper.assertBlockPresent(ModBlocks.HIGHLOW_TABLE.get(), rel.offset(12, 1, 3));
        helper.assertBlockPresent(ModBlocks.DICE_TABLE.get(), rel.offset(12, 1, 5));
        helper.assertBlockPresent(ModBlocks.GREEN_FELT.get(), rel.offset(12, 1, 4));
        // Placards are looked up by game name, and the second get resolves the registered block.
        helper.assertBlockPresent(ModBlocks.PLACARDS.get("highlow").get(), rel.offset(12, 2, 2));
        helper.assertBlockPresent(ModBlocks.PLACARDS.get("dice").get(), rel.offset(12, 2, 6));
        // The vending machine fills y 1 and y 2 at the same column, like a cabinet.
        helper.assertBlockPresent(ModBlocks.VENDING_MACHINE.get(), rel.offset(1, 1, 6));
        helper.assertBlockPresent(ModBlocks.VENDING_MACHINE.get(), rel.offset(1, 2, 6));
        helper.assertBlockPresent(ModBlocks.BOOKMAKER_STAND.get(), rel.offset(1, 1, 7));
        // The chip stack sits on top of the barrel checked next, at (1,1,4).
        helper.assertBlockPresent(ModBlocks.CHIP_STACK.get(), rel.offset(1, 2, 4));
        helper.assertBlockPresent(Blocks.BARREL, rel.offset(1, 1, 4));

        // Marquee: "SALOON" across the facade.
        String name = "saloon";
        // Each letter is two blocks apart along x, at template height 6 and depth 8. The loop
        // looks letters up by lowercase char, so s,a,l,o,o,n are expected at x = 2,4,6,8,10,12.
        for (int i = 0; i < name.length(); i++)
        {
            helper.assertBlockPresent(ModBlocks.MARQUEE_LETTERS.get(name.charAt(i)).get(),
                    rel.offset(2 + i * 2, 6, 8));
        }
        // The giant die is checked high on the template, at y 6 in the x=12 column.
        helper.assertBlockPresent(ModBlocks.GIANT_DIE.get(), rel.offset(12, 6, 1));

        // and a table's block entity actually came into existence from the template
        helper.assertTrue(helper.getBlockEntity(rel.offset(12, 1, 3)) != null,
                "high-low table from the template must have a block entity");
        // Reached only if every assertion above held, including the block entity check on the
        // high-low table.
        helper.succeed();
    }

    /**
     * The empty structure is enough because the template is only read, never placed; all counts
     * come from its stored block list.
     */
    @GameTest(template = "empty")
    public static void grandCasinoManifest(GameTestHelper helper)
    {
        StructureTemplate t = load(helper, "grand_casino");
        net.minecraft.core.Vec3i size = t.getSize();
        // Same exact-size rule as the saloon, at 41x22x45.
        helper.assertTrue(size.getX() == 41 && size.getY() == 22 && size.getZ() == 45,
                "grand casino must be 41x22x45, got " + size);

        // Every entry the manifest promises must be present verbatim.
        var settings = new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings();
        // Count both the half-blocks and the lower halves, so an unpaired half
        // shows up as a mismatch.
        java.util.List<StructureTemplate.StructureBlockInfo> slotInfos = t.filterBlocks(
                BlockPos.ZERO, settings, ModBlocks.SLOT_MACHINE.get());
        // filterBlocks moves positions by the given offset and the settings' transform; a zero
        // offset and default settings leave them in template coordinates. Twelve blocks with six
        // lowers imply six uppers; e.g. 12 blocks with 7 lowers would expose a cabinet missing its
        // head.
        long lowers = slotInfos.stream()
                .filter(i -> i.state().getValue(CabinetBlock.HALF) == DoubleBlockHalf.LOWER).count();
        helper.assertTrue(slotInfos.size() == 12 && lowers == 6,
                "grand casino must hold 6 slot cabinets (12 half-blocks, 6 lowers), found "
                        + slotInfos.size() + " blocks / " + lowers + " lowers");

        // Each row pairs a block with its exact expected count and a label used only in the
        // failure message.
        record Want(Block block, int count, String label) {}
        // Rows run in table order and the first mismatch ends the test. A count of 0, as for the
        // CASINO sign, asserts that the block is absent.
        for (Want w : new Want[]{
                new Want(ModBlocks.JACKPOT_LINK.get(), 2, "progressive links"),
                new Want(ModBlocks.BLACKJACK_TABLE.get(), 2, "blackjack tables"),
                new Want(ModBlocks.ROULETTE_TABLE.get(), 1, "roulette"),
                new Want(ModBlocks.BACCARAT_TABLE.get(), 2, "baccarat"),
                new Want(ModBlocks.WAR_TABLE.get(), 1, "war"),
                new Want(ModBlocks.SICBO_TABLE.get(), 1, "sic bo"),
                new Want(ModBlocks.DICE_TABLE.get(), 1, "dice"),
                new Want(ModBlocks.HIGHLOW_TABLE.get(), 1, "high-low"),
                new Want(ModBlocks.VIDEO_POKER.get(), 3, "video poker"),
                new Want(ModBlocks.KENO.get(), 1, "keno"),
                new Want(ModBlocks.PLINKO.get(), 1, "plinko"),
                new Want(ModBlocks.CREEPER_SWEEPER.get(), 1, "sweeper"),
                new Want(ModBlocks.WHEEL_OF_FORTUNE.get(), 1, "wheel"),
                new Want(ModBlocks.CRAPS_TABLE.get(), 1, "craps table"),
                new Want(ModBlocks.LOTTERY_TERMINAL.get(), 1, "lottery"),
                new Want(ModBlocks.BINGO_HALL.get(), 1, "bingo"),
                new Want(ModBlocks.BOOKMAKER_STAND.get(), 1, "book"),
                new Want(ModBlocks.DUEL_PEDESTAL.get(), 1, "duel"),
                new Want(ModBlocks.STARTING_GATE.get(), 4, "starting gates"),
                new Want(ModBlocks.FINISH_LINE.get(), 1, "finish line"),
                // 2 rear-roof + 2 towers + crown + 2 kerb
                new Want(ModBlocks.GIANT_DIE.get(), 7,
                        "giant dice (rear roof 2, towers 2, crown 1, kerb 2)"),
                new Want(ModBlocks.HOLDEM_TABLE.get(), 1, "hold'em table (the high-roller room)"),
                // two machines, both halves each
                new Want(ModBlocks.VENDING_MACHINE.get(), 4, "vending machine half-blocks"),
                new Want(ModBlocks.PLACARDS.get("blackjack").get(), 2, "blackjack placards"),
                new Want(ModBlocks.PLACARDS.get("roulette").get(), 1, "roulette placard"),
                new Want(ModBlocks.PLACARDS.get("baccarat").get(), 2, "baccarat placards (pit + mezzanine)"),
                new Want(ModBlocks.PLACARDS.get("war").get(), 1, "war placard"),
                new Want(ModBlocks.PLACARDS.get("sicbo").get(), 1, "sic bo placard"),
                new Want(ModBlocks.PLACARDS.get("dice").get(), 1, "dice placard"),
                new Want(ModBlocks.PLACARDS.get("highlow").get(), 1, "high-low placard"),
                new Want(ModBlocks.PLACARDS.get("craps").get(), 1, "craps placard"),
                new Want(ModBlocks.PLACARDS.get("holdem").get(), 1, "hold'em placard"),
                new Want(ModBlocks.PIT_SIGNS.get("tables").get(), 1, "TABLES sign"),
                new Want(ModBlocks.PIT_SIGNS.get("slots").get(), 1, "SLOTS sign"),
                new Want(ModBlocks.PIT_SIGNS.get("arcade").get(), 1, "ARCADE sign"),
                new Want(ModBlocks.PIT_SIGNS.get("high_rollers").get(), 1, "HIGH ROLLERS sign"),
                new Want(ModBlocks.PIT_SIGNS.get("race_book").get(), 1, "RACE BOOK sign"),
                new Want(ModBlocks.PIT_SIGNS.get("welcome").get(), 1, "WELCOME sign"),
                // mirrors the HIGH ROLLERS sign
                new Want(ModBlocks.PIT_SIGNS.get("duels").get(), 1, "DUELS sign (mirrors HIGH ROLLERS)"),
                // shop-only; must be absent from the template
                new Want(ModBlocks.PIT_SIGNS.get("casino").get(), 0, "CASINO sign (shop-only)"),
                // the railing, counted as blocks
                new Want(ModBlocks.BRASS_RAILING.get(), 80, "brass railing runs"),
                // "CASINO" marquee, two of each letter
                new Want(ModBlocks.MARQUEE_LETTERS.get('c').get(), 2, "letter C"),
                new Want(ModBlocks.MARQUEE_LETTERS.get('a').get(), 2, "letter A"),
                new Want(ModBlocks.MARQUEE_LETTERS.get('s').get(), 2, "letter S"),
                new Want(ModBlocks.MARQUEE_LETTERS.get('i').get(), 2, "letter I"),
                new Want(ModBlocks.MARQUEE_LETTERS.get('n').get(), 2, "letter N"),
                new Want(ModBlocks.MARQUEE_LETTERS.get('o').get(), 2, "letter O")
            })
        {
            // The whole template is filtered again for each row, so every row is an independent
            // exact count: too many fails just like too few.
            int found = t.filterBlocks(BlockPos.ZERO, settings, w.block()).size();
            helper.assertTrue(found == w.count(),
                    "grand casino must hold " + w.count() + " " + w.label() + ", found " + found);
        }
        helper.succeed();
    }

    /**
     * Each stairwell must be an unbroken run of quartz stairs from the floor to
     * the mezzanine deck, with three blocks of headroom over every tread and an
     * open approach and landing.
     */
    @GameTest(template = "empty")
    public static void casinoStairsClimbable(GameTestHelper helper)
    {
        // As in the manifest test, the template is never placed, so every position below is a
        // template coordinate.
        StructureTemplate t = load(helper, "grand_casino");
        var settings = new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings();

        // Any quartz stair counts as a tread whatever its facing or shape, because filterBlocks
        // matches by block only.
        Set<BlockPos> treads = new HashSet<>();
        for (StructureTemplate.StructureBlockInfo i : t.filterBlocks(
                BlockPos.ZERO, settings, Blocks.QUARTZ_STAIRS))
        {
            treads.add(i.pos());
        }

        // every cell that's passable at all — air or a floor carpet
        Set<BlockPos> passable = new HashSet<>();
        // A cell counts as open only if the template stores air or one of the two casino carpets
        // there; any other stored block fails the headroom checks.
        for (Block pass : new Block[]{
                Blocks.AIR,
                ModBlocks.CASINO_CARPET.get(),
                ModBlocks.CASINO_CARPET_MIDNIGHT.get()})
        {
            for (StructureTemplate.StructureBlockInfo i : t.filterBlocks(BlockPos.ZERO, settings, pass))
                passable.add(i.pos());
        }

        // The two flights are each two columns wide, at x 3-4 and x 36-37, and all four columns
        // are checked the same way.
        for (int[] flight : new int[][]{{3, 4}, {36, 37}})
        {
            for (int x : flight)
            {
                // the flight itself: unbroken treads reaching the deck (y=6),
                // each with standing room for a player
                for (int i = 0; i <= 5; i++)
                {
                    // Tread i sits at y=1+i and z=35-i, so each flight climbs one block per step
                    // toward smaller z, from (x,1,35) to (x,6,30) at deck height.
                    BlockPos tread = new BlockPos(x, 1 + i, 35 - i);
                    helper.assertTrue(treads.contains(tread),
                            "flight column x=" + x + " must have a tread at " + tread);
                    for (int up = 1; up <= 3; up++)
                    {
                        // Three open cells over each tread give a standing player room; for the
                        // top tread at y 6 that means y 7 through 9.
                        BlockPos head = tread.above(up);
                        helper.assertTrue(passable.contains(head),
                                "headroom over tread " + tread + " blocked at " + head);
                    }
                }
                // the approach from the floor, and the landing on the deck,
                // are standing-height open the same way
                for (int y = 1; y <= 3; y++)
                {
                    // The approach is one step behind the lowest tread, at z 36, open for y 1-3.
                    helper.assertTrue(passable.contains(new BlockPos(x, y, 36)),
                            "stair approach blocked at x=" + x + " y=" + y + " z=36");
                    // The landing is one step past the top tread, at z 29, open for y 7-9 above
                    // the deck.
                    helper.assertTrue(passable.contains(new BlockPos(x, 6 + y, 29)),
                            "mezzanine landing blocked at x=" + x + " y=" + (6 + y) + " z=29");
                }
            }
        }
        // Reached only when all four columns pass every tread, headroom, approach and landing
        // check.
        helper.succeed();
    }

    /** Blueprint clearance: natural terrain never counts as an obstruction, crafted
     *  blocks count one each; also checks the facing-to-rotation mapping. */
    @GameTest(template = "arena")
    public static void blueprintClearanceRules(GameTestHelper helper)
    {
        ServerLevel level = helper.getLevel();
        // a footprint-shaped area, all air: must read clear
        net.minecraft.world.level.levelgen.structure.BoundingBox box =
                net.minecraft.world.level.levelgen.structure.BoundingBox.fromCorners(
                        helper.absolutePos(new BlockPos(2, 2, 2)),
                        helper.absolutePos(new BlockPos(8, 5, 8)));
        // The box spans relative (2,2,2) to (8,5,8) in world coordinates, 7x4x7 = 196 cells,
        // because countObstructions reads the level directly.
        helper.assertTrue(com.calletix.highroller.structure.BlueprintItem
                .countObstructions(level, box) == 0, "empty air must be a clear footprint");

        // natural terrain in the footprint — must NOT count (grass, logs,
        // sand, water, flowers)
        helper.setBlock(new BlockPos(3, 2, 3), Blocks.GRASS_BLOCK);
        // All five natural blocks go at y 2, z 3, x 3-7, inside the box; they stay there for the
        // rest of the test.
        helper.setBlock(new BlockPos(4, 2, 3), Blocks.OAK_LOG);
        helper.setBlock(new BlockPos(5, 2, 3), Blocks.SAND);
        helper.setBlock(new BlockPos(6, 2, 3), Blocks.WATER);
        helper.setBlock(new BlockPos(7, 2, 3), Blocks.POPPY);
        // With only natural blocks inside the box, the count must still be 0.
        helper.assertTrue(com.calletix.highroller.structure.BlueprintItem
                .countObstructions(level, box) == 0, "natural terrain must not count as obstruction");

        // a crafted block, then a chest — each counts as exactly one obstruction
        helper.setBlock(new BlockPos(5, 3, 5), Blocks.IRON_BLOCK);
        // With the natural blocks still present, the iron block must bring the total to exactly 1.
        helper.assertTrue(com.calletix.highroller.structure.BlueprintItem
                .countObstructions(level, box) == 1, "a crafted block must count as exactly one obstruction");
        // Clearing the iron block first lets the chest check expect 1 again instead of 2.
        helper.setBlock(new BlockPos(5, 3, 5), Blocks.AIR);
        // The chest goes at a different cell, (6,3,6), also inside the box.
        helper.setBlock(new BlockPos(6, 3, 6), Blocks.CHEST);
        helper.assertTrue(com.calletix.highroller.structure.BlueprintItem
                .countObstructions(level, box) == 1, "a chest must count as an obstruction");

        // facing a direction rotates the template so its south (front) face
        // turns back toward the builder
        helper.assertTrue(com.calletix.highroller.structure.BlueprintItem
                .rotationFacing(net.minecraft.core.Direction.NORTH) == net.minecraft.world.level.block.Rotation.NONE,
                "facing north keeps the template unrotated (front south, toward player)");
        // The mapping turns one quarter per direction: north keeps NONE, east gives CLOCKWISE_90,
        // south CLOCKWISE_180 and west COUNTERCLOCKWISE_90.
        helper.assertTrue(com.calletix.highroller.structure.BlueprintItem
                .rotationFacing(net.minecraft.core.Direction.EAST) ==
                net.minecraft.world.level.block.Rotation.CLOCKWISE_90,
                "facing east turns the front west, toward the player");
        helper.assertTrue(com.calletix.highroller.structure.BlueprintItem
                .rotationFacing(net.minecraft.core.Direction.SOUTH) ==
                net.minecraft.world.level.block.Rotation.CLOCKWISE_180,
                "facing south turns the front north, toward the player");
        helper.assertTrue(com.calletix.highroller.structure.BlueprintItem
                .rotationFacing(net.minecraft.core.Direction.WEST) ==
                net.minecraft.world.level.block.Rotation.COUNTERCLOCKWISE_90,
                "facing west turns the front east, toward the player");
        // Reached only once the obstruction counts and all four rotations match.
        helper.succeed();
    }
}
