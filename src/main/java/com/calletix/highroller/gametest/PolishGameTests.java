package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.ModItems;
import com.calletix.highroller.game.CabinetBlock;
import com.calletix.highroller.progressive.JackpotLinkBlock;
import com.calletix.highroller.vending.VendingMenu;

import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Acceptance for the cabinet blocks (lifecycle healing, opener limited to the
 * face half, jackpot link scan) and for vending, signage and House Brew.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class PolishGameTests {
    /**
     * Relies on the block's default state being the LOWER half; slotUpper only flips HALF on top
     * of it.
     */
    private static BlockState slotLower() {
        return ModBlocks.SLOT_MACHINE.get().defaultBlockState();
    }

    private static BlockState slotUpper() {
        return slotLower().setValue(CabinetBlock.HALF, DoubleBlockHalf.UPPER);
    }

    /** A half-destroyed cabinet self-heals: breaking the LOWER leaves nothing
     *  floating (upper breaks too); ensureUpper rebuilds a severed head from
     *  the kept base. */
    @GameTest(template = "arena")
    public static void slotCabinetLifecycle(GameTestHelper helper) {
        // The helper takes positions relative to the test structure, while the CabinetBlock and
        // JackpotLinkBlock statics take world positions, hence every absolutePos below.
        BlockPos lower = new BlockPos(2, 2, 2);
        BlockPos upper = lower.above();

        helper.setBlock(lower, slotLower());
        helper.setBlock(upper, slotUpper());
        // Destroying the base must take the head with it, so the upper position is checked for air
        // as well.
        helper.destroyBlock(lower); // breaks both halves
        helper.assertBlockPresent(Blocks.AIR, lower);
        helper.assertBlockPresent(Blocks.AIR, upper);

        // Breaking the TOP keeps the base, and ensureUpper heals the severed
        // head from it.
        helper.setBlock(lower, slotLower());
        helper.setBlock(upper, slotUpper());
        // Destroying the head must leave the base, so it can be rebuilt from it below.
        helper.destroyBlock(upper); // removes the head; the BASE remains
        helper.assertBlockPresent(ModBlocks.SLOT_MACHINE.get(), lower);
        CabinetBlock.ensureUpper(helper.getLevel(), helper.absolutePos(lower));
        helper.assertBlockPresent(ModBlocks.SLOT_MACHINE.get(), upper);
        BlockState healed = helper.getBlockState(upper);
        // The regrown block must be the UPPER half, not a second base stacked on the first.
        helper.assertTrue(healed.getValue(CabinetBlock.HALF) == DoubleBlockHalf.UPPER,
                "healed head must be the upper half");

        // ensureUpper never overwrites: a link on top of the base stays untouched.
        BlockPos lower2 = new BlockPos(5, 2, 2);
        helper.setBlock(lower2, slotLower());
        helper.setBlock(lower2.above(), ModBlocks.JACKPOT_LINK.get().defaultBlockState());
        CabinetBlock.ensureUpper(helper.getLevel(), helper.absolutePos(lower2));
        helper.assertBlockPresent(ModBlocks.JACKPOT_LINK.get(), lower2.above());

        helper.succeed();
    }

    /** The game opens ONLY from the cabinet face, never from the base; using
     *  a headless base regrows its face. */
    @GameTest(template = "arena")
    public static void slotCabinetOpensFromFaceOnly(GameTestHelper helper) {
        // opensGameAt decides from the block state alone, so no level or position is needed.
        helper.assertTrue(!CabinetBlock.opensGameAt(slotLower()),
                "the cabinet base must NOT open the game");
        helper.assertTrue(CabinetBlock.opensGameAt(slotUpper()),
                "the cabinet face MUST open the game");

        // Right-click the base with an empty hand, like a player: the
        // cabinet grows its head.
        BlockPos lower = new BlockPos(8, 2, 2);
        helper.setBlock(lower, slotLower());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The hit targets the base itself and no head was placed first, so this use exercises the
        // headless-base path.
        helper.getBlockState(lower).useWithoutItem(helper.getLevel(), player,
                new BlockHitResult(Vec3.atCenterOf(helper.absolutePos(lower)), Direction.NORTH,
                        helper.absolutePos(lower), false));
        helper.assertBlockPresent(ModBlocks.SLOT_MACHINE.get(), lower.above());
        helper.assertTrue(CabinetBlock.opensGameAt(helper.getBlockState(lower.above())),
                "the regrown head must be the openable face");
        helper.succeed();
    }

    /** Link scan: a link on top of the cabinet head, or diagonal to it at
     *  that height, counts; a link one block higher does not. */
    @GameTest(template = "arena")
    public static void slotCabinetLinkScan(GameTestHelper helper) {
        // Base at y=2 and head at y=3: a link at y=4 must count and a link at y=5 must not.
        BlockPos lower = new BlockPos(2, 2, 2);
        helper.setBlock(lower, slotLower());
        helper.setBlock(lower.above(), slotUpper());

        helper.assertTrue(!JackpotLinkBlock.isLinked(helper.getLevel(), helper.absolutePos(lower)),
                "an unlinked cabinet must not read as linked");

        // Link straight up, on the head: linked.
        BlockPos onTop = lower.above(2);
        helper.setBlock(onTop, ModBlocks.JACKPOT_LINK.get().defaultBlockState());
        helper.assertTrue(JackpotLinkBlock.isLinked(helper.getLevel(), helper.absolutePos(lower)),
                "a link on top of the cabinet head must count");
        // Each link is cleared before the next case, so every assertion sees exactly one link.
        helper.setBlock(onTop, Blocks.AIR.defaultBlockState());

        // Link diagonal at the same height, one block east: linked.
        BlockPos diagonal = lower.above(2).east();
        helper.setBlock(diagonal, ModBlocks.JACKPOT_LINK.get().defaultBlockState());
        helper.assertTrue(JackpotLinkBlock.isLinked(helper.getLevel(), helper.absolutePos(lower)),
                "a link diagonal off the head must count");
        helper.setBlock(diagonal, Blocks.AIR.defaultBlockState());

        // Link three above: out of range — not seen.
        BlockPos tooFar = lower.above(3);
        helper.setBlock(tooFar, ModBlocks.JACKPOT_LINK.get().defaultBlockState());
        helper.assertTrue(!JackpotLinkBlock.isLinked(helper.getLevel(), helper.absolutePos(lower)),
                "a link three above the anchor must NOT count");
        helper.succeed();
    }

    /** Vending, the acceptance path: each button press is a purchase, the
     *  item lands in the real inventory for exactly the offered price, and
     *  an unaffordable press refuses without moving a dollar.
     *  The stock's sell-back safety is pinned separately in
     *  vendingPricesLoopProof. */
    @GameTest(template = "arena")
    public static void vendingPurchasePath(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 5);
        helper.setBlock(pos, ModBlocks.VENDING_MACHINE.get().defaultBlockState());
        helper.setBlock(pos.above(), ModBlocks.VENDING_MACHINE.get().defaultBlockState()
                .setValue(CabinetBlock.HALF, DoubleBlockHalf.UPPER));

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The two purchases below assume this credit covers both the bread and the House Brew
        // price.
        Highroller.SHOP_WALLET.credit(player, 100_000L);
        VendingMenu menu = new VendingMenu(1, player.getInventory(), helper.absolutePos(pos));

        // Offer indices 0, 6 and 7 used below depend on this fixed default stock order.
        helper.assertTrue(menu.offerCount() == 8,
                "default stock must be 8 offers, got " + menu.offerCount());
        helper.assertTrue(menu.offerStack(0).is(Items.BREAD), "offer 0 must be bread");
        helper.assertTrue(menu.offerStack(7).is(ModItems.HOUSE_BREW.get()),
                "offer 7 must be House Brew");

        // Dispense at the offered price; the balance takes it.
        long start = Highroller.SHOP_WALLET.balance(player);
        long breadPrice = menu.offerPrice(0);
        helper.assertTrue(menu.clickMenuButton(player, 0), "buying bread must be handled");
        helper.assertTrue(Highroller.SHOP_WALLET.balance(player) == start - breadPrice,
                "bread must cost exactly its offered $" + breadPrice);
        helper.assertTrue(player.getInventory().countItem(Items.BREAD) == 1,
                "exactly one bread must be dispensed");

        // Each press is its own purchase: the second one buys House Brew.
        long brewPrice = menu.offerPrice(7);
        helper.assertTrue(menu.clickMenuButton(player, 7), "buying House Brew must be handled");
        helper.assertTrue(Highroller.SHOP_WALLET.balance(player) == start - breadPrice - brewPrice,
                "House Brew must cost exactly its offered $" + brewPrice);
        helper.assertTrue(player.getInventory().countItem(ModItems.HOUSE_BREW.get()) == 1,
                "exactly one House Brew must be dispensed");

        // Refusal: drain to one dollar under a price, press it — the wallet
        // and inventory are untouched.
        long carrotPrice = menu.offerPrice(6);
        // Leaves exactly one dollar short. With a carrot price of 120 and a balance of 99,800, the
        // debit is 99,681, leaving 119. This needs a price of at least 1 and a balance above it.
        long drainTo = carrotPrice - 1L;
        helper.assertTrue(
                Highroller.SHOP_WALLET.debit(player, Highroller.SHOP_WALLET.balance(player) - drainTo),
                "test drain must succeed");
        // Counted rather than assumed to be zero, so the check only covers what this press
        // changes.
        int carrotsBefore = player.getInventory().countItem(Items.GOLDEN_CARROT);
        helper.assertTrue(menu.clickMenuButton(player, 6), "refusal must still be handled");
        helper.assertTrue(Highroller.SHOP_WALLET.balance(player) == drainTo,
                "a refused purchase must move no money");
        helper.assertTrue(player.getInventory().countItem(Items.GOLDEN_CARROT) == carrotsBefore,
                "a refused purchase must dispense nothing");

        helper.succeed();
    }

    /** The loop-proof: every stocked offer vends at no less than what it
     *  sells back to Coinkeep for, so no buy->sell money loop exists, and
     *  catalog items vend at catalog parity. */
    @GameTest(template = "arena")
    public static void vendingPricesLoopProof(GameTestHelper helper) {
        // No machine is placed at the menu's position; the test reads only the default stock and
        // its prices.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        RegistryAccess access = helper.getLevel().registryAccess();
        VendingMenu menu = new VendingMenu(1, player.getInventory(), helper.absolutePos(new BlockPos(2, 2, 2)));

        helper.assertTrue(menu.offerCount() > 0, "default stock must not be empty");
        for (int i = 0; i < menu.offerCount(); i++) {
            Item item = menu.offerStack(i).getItem();
            long price = menu.offerPrice(i);
            // A per-unit floor, compared against the per-unit vending price.
            long floor = Highroller.CATALOG.sellFloorPerUnit(access, item);
            // The anti-money-loop contract: the sell floor is the MINIMUM
            // legal vending price.
            helper.assertTrue(price >= floor,
                    "offer " + i + " (" + item + ") vends at $" + price
                            + " but sells back for $" + floor + " - an infinite money loop");
            // Parity: where Coinkeep has a buy price for this item, the menu
            // must vend at the catalog's per-unit price, unless the sell
            // floor is higher.
            OptionalLong catalogBuy = Highroller.CATALOG.buyPricePerUnit(access, item);
            if (catalogBuy.isPresent()) {
                // Example: a catalog buy of 5 with a floor of 7 must vend at 7, and a catalog buy
                // of 9 with a floor of 7 must vend at 9.
                long parity = Math.max(catalogBuy.getAsLong(), floor);
                helper.assertTrue(price == parity,
                        "offer " + i + " (" + item + ") must match the Coinkeep catalog at $" + parity
                                + ", found $" + price);
            }
        }
        // Bread vends at EXACTLY the catalog's per-unit buy — no markup.
        OptionalLong breadCatalog = Highroller.CATALOG.buyPricePerUnit(access, Items.BREAD);
        // Without this, an uncatalogued bread would skip the parity check above without failing.
        helper.assertTrue(breadCatalog.isPresent(), "bread must be in the Coinkeep catalog for this pin to mean anything");
        // Stricter than the loop: exact equality also requires bread's sell floor not to exceed
        // its catalog buy.
        helper.assertTrue(menu.offerPrice(0) == breadCatalog.getAsLong(),
                "bread must vend at the catalog's per-unit price ($" + breadCatalog.getAsLong()
                        + "), found $" + menu.offerPrice(0));

        helper.succeed();
    }

    /** Signage + vending registration: every placard variant, every pit sign,
     *  the railing, the machine and the marquee letters all carry their
     *  block + item registry entries, and House Brew is food. */
    @GameTest(template = "arena")
    public static void signageAndVendingRegistered(GameTestHelper helper) {
        // Ids are built as prefix plus list entry, so every name in these lists must match its
        // registry path exactly.
        for (String game : ModBlocks.PLACARD_GAMES) {
            assertRegistered(helper, "placard_" + game);
        }
        for (String zone : ModBlocks.PIT_SIGN_ZONES) {
            assertRegistered(helper, "pit_sign_" + zone);
        }
        assertRegistered(helper, "brass_railing");
        assertRegistered(helper, "vending_machine");
        // The full marquee alphabet — 26 letter blocks + items.
        for (char c = 'a'; c <= 'z'; c++) {
            assertRegistered(helper, "marquee_letter_" + c);
        }
        // The loop only checks that a..z exist; this size check also rejects any extra letters.
        helper.assertTrue(ModBlocks.MARQUEE_LETTERS.size() == 26, "the full marquee alphabet");

        // Only the item registry is checked, because House Brew is not checked as a block.
        helper.assertTrue(BuiltInRegistries.ITEM.containsKey(
                ResourceLocation.fromNamespaceAndPath("highroller", "house_brew")),
                "house_brew item must be registered");
        helper.assertTrue(ModItems.HOUSE_BREW.get().components().has(DataComponents.FOOD),
                "House Brew must be food (flavor only, by charter)");
        // Pinned counts, so adding or dropping a variant fails here until this test is updated.
        helper.assertTrue(ModBlocks.PLACARDS.size() == 12, "twelve placard variants");
        helper.assertTrue(ModBlocks.PIT_SIGNS.size() == 8, "eight pit sign variants (WELCOME 1.0.3, DUELS 1.0.4)");

        helper.succeed();
    }

    /**
     * A block and its item share one id in the "highroller" namespace.
     */
    private static void assertRegistered(GameTestHelper helper, String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("highroller", name);
        helper.assertTrue(BuiltInRegistries.BLOCK.containsKey(id), name + " block must be registered");
        helper.assertTrue(BuiltInRegistries.ITEM.containsKey(id), name + " item must be registered");
    }
}
