/*
 * A client screen for a two-dice betting table. It draws a hand-built panel showing the balance, a
 * stake slider, two die faces, a result line and three bet buttons, all read from the menu's
 * synced values. containerTick watches menu.eventId(); when the id changes, the dice tumble
 * briefly, showing random faces, and betting is blocked until the tumble ends. A bell then plays
 * if the payout is positive. A left click goes to the stake slider first, then to the bet buttons,
 * which commit the stake and send a container button click.
 */
package com.calletix.highroller.dice;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

public class DiceTableScreen extends AbstractContainerScreen<DiceTableMenu> {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 198;
    private static final int HEADER_H = 22;
    private static final int PAD = 10;
    private static final int DIE_SIZE = 30;
    /**
     * The tumble ends on the tick where animTick passes 10, so it lasts ten ticks after the tick
     * that started it.
     */
    private static final int TUMBLE_TICKS = 10;

    /**
     * A separate random source used only for the tumbling faces, so the real dice values from the
     * menu are never touched.
     */
    private final RandomSource cosmetic = RandomSource.create();
    private final StakeSlider stakeSlider = new StakeSlider("STAKE");
    /**
     * The last event id this screen has reacted to. init seeds it from the menu so that opening
     * the screen does not replay the previous roll.
     */
    private int seenEventId;
    /**
     * -1 means idle; 0 and above counts ticks of the current tumble.
     */
    private int animTick = -1;

    public DiceTableScreen(DiceTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        super.init();
        // Both vanilla labels are pushed 4000 px below the panel so they fall off screen; the
        // panel draws its own title.
        this.inventoryLabelY = this.imageHeight + 4000;
        this.titleLabelY = this.imageHeight + 4000;
        this.seenEventId = menu.eventId();
    }

    @Override
    protected void containerTick() {
        // A new event id means the server has resolved a roll since the last tick.
        if (menu.eventId() != this.seenEventId) {
            this.seenEventId = menu.eventId();
            this.animTick = 0;
        }
        if (this.animTick >= 0) {
            this.animTick++;
            if (this.animTick > TUMBLE_TICKS) {
                this.animTick = -1;
                // The payout is checked only once the tumble ends, so the bell matches the
                // revealed result.
                if (menu.payout() > 0) {
                    Minecraft.getInstance().getSoundManager()
                            .play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BELL.value(), 1.3F));
                }
            }
        }
    }

    private boolean animating() {
        return this.animTick >= 0;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, this.leftPos, this.topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, this.leftPos, this.topPos, PANEL_W, HEADER_H);
        g.drawString(this.font, "DICE TABLE", this.leftPos + PAD, this.topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        // Right-aligned: x = left + 260 - 10 - text width.
        g.drawString(this.font, bal, this.leftPos + PANEL_W - PAD - this.font.width(bal), this.topPos + 7,
                CasinoUI.TEXT, false);

        stakeSlider.render(g, this.font, this.leftPos + PAD, this.topPos + 28, PANEL_W - PAD * 2,
                menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);

        // the two dice, centred
        int diceY = this.topPos + 66;
        // Centred on the panel's midpoint at 130: die one spans 92..122 and die two spans
        // 138..168, leaving a 16 px gap.
        int d1x = this.leftPos + PANEL_W / 2 - DIE_SIZE - 8;
        int d2x = this.leftPos + PANEL_W / 2 + 8;
        // While tumbling, every frame draws a fresh random face from 1 to 6; otherwise the synced
        // die is shown.
        int v1 = animating() ? 1 + cosmetic.nextInt(6) : menu.die(0);
        int v2 = animating() ? 1 + cosmetic.nextInt(6) : menu.die(1);
        drawDie(g, d1x, diceY, v1);
        drawDie(g, d2x, diceY, v2);

        // result banner
        int resultY = diceY + DIE_SIZE + 10;
        // A negative lastBet means no bet has been placed yet, so the prompt is shown instead of a
        // result.
        if (menu.lastBet() < 0) {
            CasinoUI.centered(g, this.font, "Place a bet - the dice are waiting.",
                    this.leftPos + PANEL_W / 2, resultY, CasinoUI.TEXT_DIM);
        } else if (animating()) {
            CasinoUI.centered(g, this.font, "Rolling...",
                    this.leftPos + PANEL_W / 2, resultY, CasinoUI.TEXT_DIM);
        } else if (menu.die(0) > 0) {
            int total = menu.die(0) + menu.die(1);
            // lastBet is used as an index into Bet.ALL, so it must lie in that array's range here.
            String betName = DiceGame.Bet.ALL[menu.lastBet()].label;
            if (menu.payout() > 0) {
                CasinoUI.centered(g, this.font,
                        total + " - " + betName + " WINS " + CasinoUI.money(menu.payout()),
                        this.leftPos + PANEL_W / 2, resultY, CasinoUI.WIN_GREEN);
            } else {
                CasinoUI.centered(g, this.font,
                        total + " - " + betName + " loses. House take.",
                        this.leftPos + PANEL_W / 2, resultY, CasinoUI.RED);
            }
        }

        // three bet buttons
        int btnY = this.topPos + 128;
        int btnW = 76;
        // Button i shows Bet.ALL[i].label over subs[i].
        String[] subs = {"2-6  x2.2", "x5.5", "8-12  x2.2"};
        // The buttons look disabled while tumbling; mouseClicked ignores them in the same case.
        boolean canBet = !animating() && menu.gameEnabled();
        for (int i = 0; i < 3; i++) {
            // x = left + 10 + i * 82, which gives 10, 92 and 174; the last button ends at 250,
            // which is PANEL_W - PAD.
            int x = this.leftPos + PAD + i * (btnW + 6);
            // Only the middle button gets the brighter gold accent.
            CasinoUI.button2(g, this.font, x, btnY, btnW, 24, DiceGame.Bet.ALL[i].label, subs[i],
                    canBet, CasinoUI.hit(mouseX, mouseY, x, btnY, btnW, 24),
                    i == 1 ? CasinoUI.GOLD : CasinoUI.GOLD_DIM);
        }

        CasinoUI.footer(g, this.font, this.leftPos, this.topPos, PANEL_W, PANEL_H,
                FooterCopy.DICE.line1(), FooterCopy.DICE.line2());
    }

    /** A drawn die face: 30px ivory tile with the matching pip pattern. {@code value} 0 = blank. */
    private void drawDie(GuiGraphics g, int x, int y, int value) {
        // A 1 px gold border, then the ivory face, then 2 px shaded strips along the top and
        // bottom edges.
        g.fill(x - 1, y - 1, x + DIE_SIZE + 1, y + DIE_SIZE + 1, CasinoUI.GOLD_DIM);
        g.fill(x, y, x + DIE_SIZE, y + DIE_SIZE, 0xFFF5F5F0);
        g.fill(x, y, x + DIE_SIZE, y + 2, 0xFFD8D8D0);
        g.fill(x, y + DIE_SIZE - 2, x + DIE_SIZE, y + DIE_SIZE, 0xFFD8D8D0);
        // Values below 1 leave the face blank.
        if (value < 1) {
            return;
        }
        int c = 0xFF1A1A1A;
        // With DIE_SIZE 30: q = 7, mid = 13, lo = 5, hi = 19, so each 4 px pip covers 5..9, 13..17
        // or 19..23 inside the tile.
        int q = DIE_SIZE / 4; // pip column/row offset
        int mid = DIE_SIZE / 2 - 2; // pip centred on its row/column
        int lo = q - 2;
        int hi = 3 * q - 2;
        // pip grid positions: columns {lo, mid, hi}, rows {lo, mid, hi}
        boolean[][] pips = {
                {false, false, false, false, true, false, false, false, false}, // 1
                {true, false, false, false, false, false, false, false, true},  // 2
                {true, false, false, false, true, false, false, false, true},   // 3
                {true, false, true, false, false, false, true, false, true},    // 4
                {true, false, true, false, true, false, true, false, true},     // 5
                {true, false, true, true, false, true, true, false, true}       // 6
        };
        // The same three offsets serve both columns and rows, which keeps the grid square.
        int[] px = {lo, mid, hi};
        // value must be 1 to 6 here; anything larger falls outside the pips table.
        boolean[] face = pips[value - 1];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // The face arrays are row-major: index = row * 3 + col.
                if (face[row * 3 + col]) {
                    g.fill(x + px[col], y + px[row],
                            x + px[col] + 4, y + px[row] + 4, c);
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The slider gets the click first; if it takes the click, the bet buttons are not
            // checked.
            if (stakeSlider.mouseClicked(mouseX, mouseY, button, menu.gameEnabled())) {
                return true;
            }
            // Clicks on bet buttons during a tumble are ignored.
            if (!animating()) {
                // This geometry duplicates renderBg's button layout and must change along with it.
                int btnY = this.topPos + 128;
                int btnW = 76;
                for (int i = 0; i < 3; i++) {
                    if (CasinoUI.hit(mouseX, mouseY, this.leftPos + PAD + i * (btnW + 6), btnY, btnW, 24)) {
                        // The slider stake is committed before the bet button click is sent.
                        stakeSlider.commit(menu.containerId);
                        // bet buttons are ids 10, 11, 12
                        click(DiceTableMenu.BTN_UNDER + i);
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The slider claims the drag only when it reports handling it; otherwise the drag passes
        // to the base screen.
        if (stakeSlider.mouseDragged(mouseX)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The slider is released on any mouse button, before normal handling.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // With no game mode, the click is dropped silently.
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Left empty so no vanilla labels are drawn over the panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // the handbuilt panel carries the title
    }
}
