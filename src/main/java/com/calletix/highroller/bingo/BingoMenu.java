/*
 * Mirrors one bingo hall to a player's screen as 44 integer data slots and turns the buy button
 * into a buyCard call. On the server, refresh fills the slots from the wallet, the config and the
 * hall when the menu is built and before each broadcastChanges. The BlockPos constructor looks up
 * the hall in the player's level and uses null if none is there. The getters decode the slots,
 * joining longs from high and low 32-bit halves and unpacking the drawn flags.
 */
package com.calletix.highroller.bingo;

import com.calletix.highroller.Highroller;
import com.calletix.highroller.HighrollerConfig;
import com.calletix.highroller.ModMenus;
import com.calletix.highroller.game.SafeContainerData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class BingoMenu extends AbstractContainerMenu {

    // buttons
    public static final int BTN_BUY = 0;

    // wire indices
    public static final int BAL_HI = 0, BAL_LO = 1;
    public static final int PHASE = 2, SECONDS_LEFT = 3;
    public static final int POT_HI = 4, POT_LO = 5;
    public static final int PLAYERS = 6;
    /**
     * RAKE_X10 is the rake percent times ten, rounded, which keeps one decimal: 5.5 becomes 55.
     */
    public static final int PRICE = 7, RAKE_X10 = 8, ENABLED = 9;
    public static final int HAVE_CARD = 10;
    public static final int LAST_CALL = 11;
    public static final int CALL_COUNT = 12;
    public static final int LAST_WIN_HI = 13, LAST_WIN_LO = 14;
    // 75 drawn flags bit-packed into 4 slots starting here
    public static final int DRAWN_BITS = 15;
    public static final int CARD = 19;               // 25 cells
    /**
     * 19 + 25 = 44 slots in total.
     */
    public static final int DATA_COUNT = CARD + 25;  // 44

    private final SafeContainerData data = new SafeContainerData(DATA_COUNT);
    private final Player player;
    @Nullable
    private final BingoBlockEntity hall;

    public BingoMenu(int id, Inventory inv, BlockPos pos) {
        // When the block at pos is not a bingo hall, hall is null and only the wallet and config
        // fields get filled.
        this(id, inv, inv.player.level().getBlockEntity(pos) instanceof BingoBlockEntity b ? b : null);
    }

    public BingoMenu(int id, Inventory inv, @Nullable BingoBlockEntity hall) {
        super(ModMenus.BINGO.get(), id);
        player = inv.player;
        this.hall = hall;
        // Only the server computes values; the client receives them through the data slots
        // registered next.
        if (!player.level().isClientSide) refresh();
        addDataSlots(data.wire());
    }

    private void refresh() {
        long wallet = Highroller.WALLET.balance(player);
        // A long is split into two ints: the high word is wallet >>> 32, and the int cast keeps
        // the low 32 bits.
        data.set(BAL_HI, (int) (wallet >>> 32));
        data.set(BAL_LO, (int) wallet);
        data.set(PRICE, HighrollerConfig.BINGO_CARD_PRICE.get());
        data.set(RAKE_X10, (int) Math.round(HighrollerConfig.BINGO_RAKE_PERCENT.get() * 10));
        data.set(ENABLED, HighrollerConfig.BINGO_ENABLED.get() ? 1 : 0);
        if (hall == null) return;
        data.set(PHASE, hall.phase());
        // Integer division truncates, so 39 ticks show as 1 second.
        data.set(SECONDS_LEFT, hall.ticksLeft() / 20);
        long pot = hall.pot();
        data.set(POT_HI, (int) (pot >>> 32));
        data.set(POT_LO, (int) pot);
        data.set(PLAYERS, hall.playerCount());
        data.set(LAST_CALL, hall.lastCall());
        data.set(CALL_COUNT, hall.callCount());
        long lw = hall.lastWinAmount();
        data.set(LAST_WIN_HI, (int) (lw >>> 32));
        data.set(LAST_WIN_LO, (int) lw);
        // Number n goes in slot (n-1)/20 at bit (n-1)%20, so 47 lands in slot 2, bit 6. The n <=
        // 75 guard stops the last slot at 75.
        for (int s = 0; s < 4; s++) {
            int bits = 0;
            for (int b = 0; b < 20; b++) {
                int n = s * 20 + b + 1;
                if (n <= BingoBlockEntity.NUMBERS && hall.isDrawn(n)) bits |= 1 << b;
            }
            data.set(DRAWN_BITS + s, bits);
        }
        int[] card = hall.cardOf(player.getUUID());
        data.set(HAVE_CARD, card != null ? 1 : 0);
        // With no card, every cell is 0, the same value as the free space, so HAVE_CARD is what
        // tells the two apart.
        for (int i = 0; i < 25; i++) data.set(CARD + i, card != null ? card[i] : 0);
    }

    @Override
    public void broadcastChanges() {
        // Refreshing before super means the current values are the ones sent out.
        if (!player.level().isClientSide) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Clicks are ignored on the client and without a hall. The buy button returns true even
        // when buyCard refuses.
        if (player.level().isClientSide || hall == null) return false;
        if (id == BTN_BUY) { hall.buyCard(player); return true; }
        return false;
    }

    /**
     * Masking the low word with 0xFFFFFFFFL stops its sign bit from spreading into the high half.
     */
    public long balance() { return ((long) data.get(BAL_HI) << 32) | (data.get(BAL_LO) & 0xFFFFFFFFL); }
    public int phase() { return data.get(PHASE); }
    public int secondsLeft() { return data.get(SECONDS_LEFT); }
    public long pot() { return ((long) data.get(POT_HI) << 32) | (data.get(POT_LO) & 0xFFFFFFFFL); }
    public int players() { return data.get(PLAYERS); }
    public int cardPrice() { return data.get(PRICE); }
    public double rakePercent() { return data.get(RAKE_X10) / 10.0; }
    public boolean gameEnabled() { return data.get(ENABLED) != 0; }
    public boolean haveCard() { return data.get(HAVE_CARD) != 0; }
    public int lastCall() { return data.get(LAST_CALL); }
    public int callCount() { return data.get(CALL_COUNT); }
    public long lastWin() { return ((long) data.get(LAST_WIN_HI) << 32) | (data.get(LAST_WIN_LO) & 0xFFFFFFFFL); }
    public boolean isDrawn(int n) {
        if (n < 1 || n > BingoBlockEntity.NUMBERS) return false;
        return (data.get(DRAWN_BITS + (n - 1) / 20) & (1 << ((n - 1) % 20))) != 0;
    }
    public int cardNumber(int cell) { return data.get(CARD + cell); }

    /**
     * The menu has no item slots, so shift-clicking moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // With no hall the menu stays open; otherwise the player must be within 8 blocks (64 = 8
        // squared) of the block centre.
        if (hall == null) return true;
        BlockPos p = hall.getBlockPos();
        return player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) <= 64.0;
    }
}
