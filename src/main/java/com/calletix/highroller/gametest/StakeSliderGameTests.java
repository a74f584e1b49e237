package com.calletix.highroller.gametest;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModBlocks;
import com.calletix.highroller.blackjack.BlackjackMenu;
import com.calletix.highroller.game.SafeContainerData;
import com.calletix.highroller.game.StakeWire;
import com.calletix.highroller.keno.KenoGame;
import com.calletix.highroller.keno.KenoMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * End-to-end checks of the stake dial: each test encodes the dial's chosen
 * amount, pushes {@code clickMenuButton} on the server menu, and checks the
 * result against {@code selectedStake()} and the wallet - proving a $1M value
 * survives where a raw short data slot would truncate it.
 */
@GameTestHolder("highroller")
@PrefixGameTestTemplate(false)
public class StakeSliderGameTests {

  /** A wallet that can cover the $1M stake. */
  private static final long COVERED = 4_000_000L;

  /** The stake amount, well above the range of a short. */
  private static final long MAX = 1_000_000L;

  /**
   * The dial set to exactly $1,000,000 must survive encode -> menu and
   * settle against $1,000,000.
   */
  @GameTest(template = "arena")
  public static void stakeDialMillionDollarHand(GameTestHelper helper) {
    // The range is set so that $1M sits exactly at the upper edge of [min,max].
    HighrollerConfig.BLACKJACK_MIN_STAKE.set(10);
    HighrollerConfig.BLACKJACK_MAX_STAKE.set(1_000_000);
    BlockPos pos = new BlockPos(2, 2, 2);
    helper.setBlock(pos, ModBlocks.BLACKJACK_TABLE.get().defaultBlockState());
    Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    Highroller.WALLET.credit(player, COVERED);

    BlackjackMenu menu =
        new BlackjackMenu(1, player.getInventory(), helper.absolutePos(pos));

    // The dial's wire op carries the amount, not an increment.
    helper.assertTrue(menu.clickMenuButton(player, StakeWire.encode(MAX)),
        "the stake-set id must be handled");
    helper.assertTrue(menu.selectedStake() == MAX,
        "a $1M choice inside [min,max] must stand, got " + menu.selectedStake());

    // Deal, then stand if the round is still waiting on the player.
    helper.assertTrue(menu.clickMenuButton(player, 10), "the deal must be handled");
    menu.broadcastChanges();

    // State 0 means no round started, 1 means waiting on the player, and 2 means settled, as these
    // checks use them.
    helper.assertTrue(menu.state() != 0, "a covered $1M deal must start a round");
    helper.assertTrue(menu.stake() == MAX,
        "the dealt stake must be exactly the dial's $1M, got " + menu.stake());
    if (menu.state() == 1) {
      helper.assertTrue(menu.clickMenuButton(player, 12), "stand must be handled");
      menu.broadcastChanges();
    }
    helper.assertTrue(menu.state() == 2,
        "the round must be settled");
    // The stake leaves the wallet and the payout is the whole amount credited back. A payout of 0
    // leaves 4,000,000 - 1,000,000 = 3,000,000.
    long expected = (COVERED - MAX) + menu.payout();
    helper.assertTrue(Highroller.WALLET.balance(player) == expected,
        "dollars must conserve exactly: expected " + expected
            + ", got " + Highroller.WALLET.balance(player));
    helper.succeed();
  }

  /**
   * Over-max and below-min choices must clamp, so a draw moves the clamped
   * number, not what was chosen.
   */
  @GameTest(template = "arena")
  public static void stakeDialOverMaxClamps(GameTestHelper helper) {
    HighrollerConfig.KENO_MIN_STAKE.set(10);
    HighrollerConfig.KENO_MAX_STAKE.set(1000);
    BlockPos pos = new BlockPos(2, 2, 5);
    helper.setBlock(pos, ModBlocks.KENO.get().defaultBlockState());
    Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    Highroller.WALLET.credit(player, 2_000_000L);

    KenoMenu menu = new KenoMenu(1, player.getInventory(), helper.absolutePos(pos));

    // A $1M choice clamps to max.
    menu.clickMenuButton(player, StakeWire.encode(1_000_000L));
    // A $1M choice against max 1000 must give exactly 1000.
    helper.assertTrue(menu.selectedStake() == 1000L,
        "an over-max amount must clamp to maxStake, got " + menu.selectedStake());
    // Below-min likewise clamps up.
    menu.clickMenuButton(player, StakeWire.encode(3L));
    helper.assertTrue(menu.selectedStake() == 10L,
        "a below-min amount must clamp to minStake, got " + menu.selectedStake());
    // Back to an over-max amount, which clamps to $1,000 for the draw.
    menu.clickMenuButton(player, StakeWire.encode(999_999_999L));
    menu.clickMenuButton(player, 27);
    // The balance is read after the stake is chosen and before the draw, so the difference covers
    // only the draw.
    long before = Highroller.WALLET.balance(player);
    helper.assertTrue(menu.clickMenuButton(player, 10), "the draw must be handled");
    menu.broadcastChanges();
    long expected = before - 1000L + KenoGame.payoutFor(1, menu.catches(), 1000L);
    helper.assertTrue(Highroller.WALLET.balance(player) == expected,
        "the draw must move exactly the clamped $1,000, got balance "
            + Highroller.WALLET.balance(player) + " vs expected " + expected);
    helper.succeed();
  }

  /**
   * Values above the range of a short must survive the short wire of
   * {@code SafeContainerData}, and {@link StakeWire} must round-trip every
   * amount.
   */
  @GameTest(template = "arena")
  public static void millionDollarBandSurvivesTheWire(GameTestHelper helper) {
    // 2,000,000,000 is far past a short's range and still fits an int.
    int[] band = {10, 1_000_000, 1_000_000, 2_000_000_000};

    // Server end holds the full values.
    SafeContainerData server = new SafeContainerData(band.length);
    for (int i = 0; i < band.length; i++) server.set(i, band[i]);

    // Client end: one short per wire slot.
    SafeContainerData client = new SafeContainerData(band.length);
    // The loop runs over the wire's own slot count, which need not equal band.length.
    for (int slot = 0; slot < server.wire().getCount(); slot++) {
      // The cast limits each slot to 16 bits, as a short data slot carries.
      short onTheWire = (short) server.wire().get(slot);
      client.wire().set(slot, onTheWire);
    }
    for (int i = 0; i < band.length; i++) {
      helper.assertTrue(client.get(i) == band[i],
          "value " + band[i] + " must survive the short wire, got " + client.get(i));
    }

    // A raw short slot would have lost the amount.
    helper.assertTrue((short) MAX != MAX,
        "a raw short data slot would truncate a $1M value - amounts must never ride one");

    // 0 is the lower edge, and 32,768 is one past Short.MAX_VALUE.
    for (long amount : new long[] {0, 10, 32_768, 1_000_000, 2_000_000_000L}) {
      helper.assertTrue(StakeWire.amountOf(StakeWire.encode(amount)) == amount,
          "StakeWire must round-trip $" + amount);
    }
    helper.succeed();
  }
}
