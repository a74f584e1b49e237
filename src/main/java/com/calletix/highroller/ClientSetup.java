/*
 * Binds each game's menu type to the screen class that the client builds for it, so the client
 * knows which GUI to show when the server opens one of these menus. The single handler runs once
 * from the mod event bus while NeoForge collects menu screen factories. It maps each menu type
 * from ModMenus to one screen constructor.
 */
package com.calletix.highroller;

import com.calletix.highroller.baccarat.BaccaratScreen;
import com.calletix.highroller.bingo.BingoScreen;
import com.calletix.highroller.blackjack.BlackjackScreen;
import com.calletix.highroller.book.BookmakerScreen;
import com.calletix.highroller.cards.HighLowScreen;
import com.calletix.highroller.craps.CrapsScreen;
import com.calletix.highroller.dice.DiceTableScreen;
import com.calletix.highroller.duel.DuelScreen;
import com.calletix.highroller.holdem.HoldemScreen;
import com.calletix.highroller.keno.KenoScreen;
import com.calletix.highroller.lottery.LotteryScreen;
import com.calletix.highroller.plinko.PlinkoScreen;
import com.calletix.highroller.race.FinishLineScreen;
import com.calletix.highroller.roulette.RouletteScreen;
import com.calletix.highroller.sicbo.SicBoScreen;
import com.calletix.highroller.slots.SlotMachineScreen;
import com.calletix.highroller.sweeper.SweeperScreen;
import com.calletix.highroller.vending.VendingScreen;
import com.calletix.highroller.vpoker.VideoPokerScreen;
import com.calletix.highroller.war.WarScreen;
import com.calletix.highroller.wheel.WheelScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Dist.CLIENT means the class, and the screen classes it references, are loaded only on a physical
 * client, so a dedicated server never loads rendering code. Bus.MOD is needed because
 * RegisterMenuScreensEvent is posted on the mod bus, not the game bus.
 */
@EventBusSubscriber(modid = "highroller", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ClientSetup {

    /**
     * Each call pairs one menu type with a constructor reference that takes the menu, the player's
     * inventory and the title. That makes 21 pairings, one for each menu listed.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // get() resolves here because this event fires after registration has finished. Calling it
        // before the menu type is registered would fail.
        event.register(ModMenus.SLOT_MACHINE.get(), SlotMachineScreen::new);
        event.register(ModMenus.HIGH_LOW.get(), HighLowScreen::new);
        event.register(ModMenus.DICE_TABLE.get(), DiceTableScreen::new);
        event.register(ModMenus.WHEEL_OF_FORTUNE.get(), WheelScreen::new);
        event.register(ModMenus.BLACKJACK.get(), BlackjackScreen::new);
        event.register(ModMenus.VIDEO_POKER.get(), VideoPokerScreen::new);
        event.register(ModMenus.ROULETTE.get(), RouletteScreen::new);
        event.register(ModMenus.BACCARAT.get(), BaccaratScreen::new);
        event.register(ModMenus.WAR.get(), WarScreen::new);
        event.register(ModMenus.SICBO.get(), SicBoScreen::new);
        event.register(ModMenus.CREEPER_SWEEPER.get(), SweeperScreen::new);
        event.register(ModMenus.KENO.get(), KenoScreen::new);
        event.register(ModMenus.LOTTERY.get(), LotteryScreen::new);
        event.register(ModMenus.BOOKMAKER.get(), BookmakerScreen::new);
        event.register(ModMenus.DUEL.get(), DuelScreen::new);
        event.register(ModMenus.FINISH_LINE.get(), FinishLineScreen::new);
        event.register(ModMenus.PLINKO.get(), PlinkoScreen::new);
        event.register(ModMenus.BINGO.get(), BingoScreen::new);
        event.register(ModMenus.HOLDEM.get(), HoldemScreen::new);
        event.register(ModMenus.CRAPS.get(), CrapsScreen::new);
        event.register(ModMenus.VENDING.get(), VendingScreen::new);
    }
}
