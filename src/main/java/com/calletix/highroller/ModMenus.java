/*
 * Registers the mod's menu types, one per game or machine screen, through a deferred register in
 * the highroller namespace. Every type is built with IMenuTypeExtension.create. Its factory
 * receives the window id, the player inventory and the extra-data buffer the server sent when
 * opening the menu. Each factory reads one block position from that buffer and passes it to the
 * menu constructor. So the server must write that position first whenever it opens any of these
 * menus.
 */
package com.calletix.highroller;

import com.calletix.highroller.baccarat.BaccaratMenu;
import com.calletix.highroller.bingo.BingoMenu;
import com.calletix.highroller.blackjack.BlackjackMenu;
import com.calletix.highroller.book.BookmakerMenu;
import com.calletix.highroller.cards.HighLowMenu;
import com.calletix.highroller.craps.CrapsMenu;
import com.calletix.highroller.dice.DiceTableMenu;
import com.calletix.highroller.duel.DuelMenu;
import com.calletix.highroller.holdem.HoldemMenu;
import com.calletix.highroller.keno.KenoMenu;
import com.calletix.highroller.lottery.LotteryMenu;
import com.calletix.highroller.plinko.PlinkoMenu;
import com.calletix.highroller.race.FinishLineMenu;
import com.calletix.highroller.roulette.RouletteMenu;
import com.calletix.highroller.sicbo.SicBoMenu;
import com.calletix.highroller.slots.SlotMachineMenu;
import com.calletix.highroller.sweeper.SweeperMenu;
import com.calletix.highroller.vending.VendingMenu;
import com.calletix.highroller.vpoker.VideoPokerMenu;
import com.calletix.highroller.war.WarMenu;
import com.calletix.highroller.wheel.WheelMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    /**
     * MENUS must be attached to the mod event bus just like the item register. These names live in
     * the menu registry, so reusing a name such as slot_machine from the item registry causes no
     * clash.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "highroller");

    /**
     * This factory runs on the client when the server opens the menu. readBlockPos consumes the
     * position from the buffer, so if the server wrote different data first, the position read
     * would be wrong or the read would fail.
     */
    public static final Supplier<MenuType<SlotMachineMenu>> SLOT_MACHINE = MENUS.register("slot_machine",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new SlotMachineMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<HighLowMenu>> HIGH_LOW = MENUS.register("high_low",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new HighLowMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<DiceTableMenu>> DICE_TABLE = MENUS.register("dice_table",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new DiceTableMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<WheelMenu>> WHEEL_OF_FORTUNE = MENUS.register("wheel_of_fortune",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new WheelMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<BlackjackMenu>> BLACKJACK = MENUS.register("blackjack",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new BlackjackMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<VideoPokerMenu>> VIDEO_POKER = MENUS.register("video_poker",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new VideoPokerMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<RouletteMenu>> ROULETTE = MENUS.register("roulette",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new RouletteMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<BaccaratMenu>> BACCARAT = MENUS.register("baccarat",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new BaccaratMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<WarMenu>> WAR = MENUS.register("war",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new WarMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<SicBoMenu>> SICBO = MENUS.register("sicbo",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new SicBoMenu(id, inv, buf.readBlockPos())));

    /**
     * The registry name creeper_sweeper matches the item name, while the type parameter binds this
     * menu type to SweeperMenu. Screens and server code must use this handle to get that class.
     */
    public static final Supplier<MenuType<SweeperMenu>> CREEPER_SWEEPER = MENUS.register("creeper_sweeper",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new SweeperMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<KenoMenu>> KENO = MENUS.register("keno",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new KenoMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<LotteryMenu>> LOTTERY = MENUS.register("lottery",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new LotteryMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<BookmakerMenu>> BOOKMAKER = MENUS.register("bookmaker",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new BookmakerMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<DuelMenu>> DUEL = MENUS.register("duel",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new DuelMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<FinishLineMenu>> FINISH_LINE = MENUS.register("finish_line",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new FinishLineMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<PlinkoMenu>> PLINKO = MENUS.register("plinko",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new PlinkoMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<BingoMenu>> BINGO = MENUS.register("bingo",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new BingoMenu(id, inv, buf.readBlockPos())));

    public static final Supplier<MenuType<CrapsMenu>> CRAPS = MENUS.register("craps",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new CrapsMenu(id, inv, buf.readBlockPos())));

    /**
     * The generic type on each supplier must match the class built in the factory lambda. A
     * mismatch is caught at compile time rather than at runtime.
     */
    public static final Supplier<MenuType<HoldemMenu>> HOLDEM = MENUS.register("holdem",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new HoldemMenu(id, inv, buf.readBlockPos())));

    /**
     * VendingMenu is built the same way as the game menus, so opening the vending screen also
     * requires the block position in the buffer.
     */
    public static final Supplier<MenuType<VendingMenu>> VENDING = MENUS.register("vending",
            () -> IMenuTypeExtension.create((id, inv, buf) -> new VendingMenu(id, inv, buf.readBlockPos())));
}
