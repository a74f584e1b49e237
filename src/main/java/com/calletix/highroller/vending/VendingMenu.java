package com.calletix.highroller.vending;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shared buy-only menu. The offer list is built server-side from the config strings
 * (priced by the Coinkeep catalog) and streamed to the client through the data slots,
 * so both sides agree on exactly what the player is looking at.
 */
public class VendingMenu extends AbstractContainerMenu {

    /** Hard cap on offers on the shelf. */
    public static final int MAX_OFFERS = 12;

    /** Data slots: gate + balance + offer count, then two slots per offer. */
    public static final int ENABLED = 0;
    public static final int BAL_HI = 1;
    public static final int BAL_LO = 2;
    public static final int COUNT = 3;
    public static final int OFFERS_START = 4;
    /**
     * 4 + 12 * 2 = 28 slots.
     */
    public static final int DATA_COUNT = OFFERS_START + MAX_OFFERS * 2;

    /** A resolved shelf entry: the real item and its configured / catalog sale price. */
    public record Offer(Item item, int price) {}

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    private final BlockPos pos;
    private final List<Offer> offers;

    public VendingMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.VENDING.get(), containerId);
        this.player = inventory.player;
        this.pos = pos;
        // Only the server resolves offers. The client keeps an empty list and reads everything
        // from the data slots, so clickMenuButton rejects every id on the client.
        this.offers = player.level().isClientSide ? List.of() : resolveOffers(player.level().registryAccess());

        if (!player.level().isClientSide) {
            data.set(COUNT, offers.size());
            for (int i = 0; i < offers.size(); i++) {
                // Items travel as numeric registry ids, so server and client must share the item
                // registry's numbering.
                data.set(OFFERS_START + i * 2, BuiltInRegistries.ITEM.getId(offers.get(i).item()));
                data.set(OFFERS_START + i * 2 + 1, offers.get(i).price());
            }
            refresh();
        }
        addDataSlots(data.wire());
    }

    // Price adjustments are logged once per config line and resulting price, rather
    // than on every open (every open calls resolveOffers).
    private static final Set<String> PRICE_NOTES_LOGGED = ConcurrentHashMap.newKeySet();

    /**
     * Parses `vending-offers` lines ("item_id,price") against the live catalog.
     *
     * <p>If the catalog has a buy price for the item, that price is used; otherwise
     * the configured price. In either case the final price is clamped to at least the
     * item's sell floor, so buying and reselling can never make money.</p>
     */
    static List<Offer> resolveOffers(RegistryAccess access) {
        List<Offer> out = new ArrayList<>();
        for (String entry : HighrollerConfig.VENDING_OFFERS.get()) {
            // A price written with a thousands comma, such as "minecraft:apple,1,000", splits into
            // three parts and is skipped.
            String[] parts = entry.split(",");
            if (parts.length != 2) {
                Highroller.LOGGER.warn("Vending offer '{}' is not 'item_id,price' - skipped.", entry);
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(parts[0].trim());
            Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);   // get() already falls back to AIR for an unknown id
            long configured;
            try {
                configured = Long.parseLong(parts[1].trim());
            } catch (NumberFormatException bad) {
                // Setting -1 sends an unparseable price into the bad-price skip below.
                configured = -1;
            }
            if (item == Items.AIR || configured <= 0) {
                Highroller.LOGGER.warn("Vending offer '{}' has an unknown item or bad price - skipped.", entry);
                continue;
            }

            long floor = Highroller.CATALOG.sellFloorPerUnit(access, item);
            OptionalLong catalog = Highroller.CATALOG.buyPricePerUnit(access, item);
            long price;
            if (catalog.isPresent()) {
                // The catalog price wins over the configured one but never drops below the sell
                // floor. Example: catalog 8 and floor 10 give 10.
                price = Math.max(catalog.getAsLong(), floor);
                // The key includes the resulting price, so a later change of price is logged once
                // more.
                if (price != configured && PRICE_NOTES_LOGGED.add(entry + "->" + price)) {
                    Highroller.LOGGER.info("Vending: '{}' priced by the Coinkeep catalog at ${} per unit (config said {}; catalog parity is the rule).", id, price, configured);
                }
            } else {
                price = Math.max(configured, floor);
                if (price != configured && PRICE_NOTES_LOGGED.add(entry + "->" + price)) {
                    Highroller.LOGGER.warn("Vending: '{}' at ${} is below its ${} Coinkeep sell-back value - an infinite money loop. Clamped to the floor.", id, configured, floor);
                }
            }
            // Offer prices and data slots are int, so anything larger is capped at
            // Integer.MAX_VALUE.
            out.add(new Offer(item, (int) Math.min(Integer.MAX_VALUE, price)));
            // Lines after the twelfth valid offer are never read.
            if (out.size() >= MAX_OFFERS) break;   // only the shelf we can display
        }
        return out;
    }

    private void refresh() {
        long balance = Highroller.SHOP_WALLET.balance(player);
        // A long balance travels as two int slots. Example: 5,000,000,000 becomes hi 1 and lo
        // 705,032,704.
        data.set(BAL_HI, (int) (balance >>> 32));
        data.set(BAL_LO, (int) balance);
        data.set(ENABLED, HighrollerConfig.VENDING_ENABLED.get() ? 1 : 0);
    }

    @Override
    public void broadcastChanges() {
        if (!player.level().isClientSide) refresh();   // keep balance and on/off gate current while open
        super.broadcastChanges();
    }

    /**
     * Click = "I'll take one." Server-side only: re-checks the gate, debits the
     * wallet, then hands over the item.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button ids are indices into the server's offer list, which is in the same order as the
        // screen's tiles.
        if (player.level().isClientSide || id < 0 || id >= offers.size()) return false;

        // The gate is checked again at click time because it can change while the menu is open.
        if (!HighrollerConfig.VENDING_ENABLED.get()) {
            player.displayClientMessage(Component.literal("The house has switched off the vending machines.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        Offer offer = offers.get(id);
        // The debit comes first. If it fails, nothing is handed over.
        if (!Highroller.SHOP_WALLET.debit(player, offer.price())) {
            player.displayClientMessage(Component.literal("You can't cover the $" + String.format("%,d", offer.price()) + ".")
                    .withStyle(ChatFormatting.RED), true);
            player.level().playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.6f, 1.0f);
            return true;
        }

        ItemStack vended = new ItemStack(offer.item());
        if (!player.getInventory().add(vended)) {
            player.drop(vended, false);   // full inventory: it lands at the player's feet
        }
        player.level().playSound(null, pos, SoundEvents.DISPENSER_DISPENSE, SoundSource.BLOCKS, 0.7f, 1.1f);
        player.level().playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6f, 0.9f);
        player.displayClientMessage(Component.literal(offer.item().getDescription().getString()
                + " - $" + String.format("%,d", offer.price()) + ". Enjoy.").withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    // --- Client-side accessors ---------------------------------------------------

    public long balance() {
        // Masking lo stops its sign bit from spreading into the high word.
        return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL);
    }

    public boolean gameEnabled() {
        return data.get(ENABLED) != 0;
    }

    public int offerCount() {
        // Bounds client loops even if the count slot holds more than the shelf can show.
        return Math.min(data.get(COUNT), MAX_OFFERS);
    }

    public ItemStack offerStack(int i) {
        return new ItemStack(BuiltInRegistries.ITEM.byId(data.get(OFFERS_START + i * 2)));
    }

    public int offerPrice(int i) {
        return data.get(OFFERS_START + i * 2 + 1);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The limit of 64 is 8 blocks squared, measured to the block centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
