/*
 * Wires the mod into NeoForge and holds the money objects every game shares. The constructor puts
 * each deferred register on the mod event bus and adds the server config spec. One Coinkeep
 * adapter backs all three public money fields. The game wallet stacks a loss cap and a first-bet
 * milestone over it, while the shop wallet and the price catalog are the adapter itself, so money
 * moved through any of them comes out of the same balance.
 */
package com.calletix.highroller;

import com.calletix.highroller.econ.CoinkeepWallet;
import com.calletix.highroller.econ.LossCapWallet;
import com.calletix.highroller.econ.PriceCatalog;
import com.calletix.highroller.econ.Wallet;
import com.calletix.highroller.quest.FirstBetWallet;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * The mod entry point. NeoForge constructs it once with the mod event bus; it only hands the
 * registers and the server config to the loader. Event subscribers (protection, duels, sound)
 * are annotated and found by the loader on their own, and games tick through their block
 * entities, so nothing else is wired here.
 */
@Mod("highroller")
public class Highroller {
    /**
     * Shared logger for the mod, created once when the class loads.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The one Coinkeep adapter. It is both the raw balance and the price catalog, so every wallet
     * below reads and moves the same money.
     */
    private static final CoinkeepWallet COINKEEP = new CoinkeepWallet();

    /**
     * The wallet every game stakes and pays through. The loss cap checks a debit before Coinkeep
     * takes it, and the first-bet milestone wraps the outside so it is granted only for a debit
     * that got past both the cap and the balance.
     */
    public static final Wallet WALLET = new FirstBetWallet(new LossCapWallet(COINKEEP));

    /**
     * The bare Coinkeep wallet for the vending machine. Purchases are not wagers (see the vending
     * section of HighrollerConfig), so they skip the first-bet milestone and the daily loss cap.
     */
    public static final Wallet SHOP_WALLET = COINKEEP;

    /** Coinkeep's shop prices, which the vending machine must match or exceed. */
    public static final PriceCatalog CATALOG = COINKEEP;

    /**
     * The loader passes in the mod's own event bus. The constructor only hands each register to
     * that bus and adds the config, so no block, item or menu exists yet while it runs.
     */
    public Highroller(IEventBus modEventBus, ModContainer modContainer) {
        // Nothing in these registers exists until they are on the mod bus. Items look up their
        // blocks only when the item register fires, so the order here does not matter.
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);
        // Every value is read only on the server, at use time, never during registration.
        modContainer.registerConfig(ModConfig.Type.SERVER, HighrollerConfig.SPEC);
    }
}
