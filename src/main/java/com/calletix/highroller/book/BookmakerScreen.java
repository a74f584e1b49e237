/*
 * Client screen that draws the bookmaker stand from the menu's synced values, plus text taken from
 * the client's copy of the stand, and sends clicks back as menu button ids. renderBg draws the
 * header, then one of two layouts: an instruction page when no book is open, or the question,
 * phase tag, outcome rows and a control block. The control block depends on both the phase and
 * whether the viewer is the operator. mouseClicked repeats the same coordinates and branching as
 * renderBg, so the drawn areas and the hit areas must be changed together. A bet first pushes the
 * slider's stake with commit and then sends the bet id, because the server reads the stake from
 * its slot.
 */
package com.calletix.highroller.book;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;
import com.calletix.highroller.ui.StakeSlider;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

public class BookmakerScreen extends AbstractContainerScreen<BookmakerMenu> {

    private static final int PANEL_W = 276, PANEL_H = 244, HEADER_H = 22, PAD = 10;

    /**
     * Rows are drawn and hit-tested one pixel shorter than ROW_H, which leaves a 1 px gap between
     * rows.
     */
    private static final int ROW_H = 15;

    private final StakeSlider stakeSlider = new StakeSlider("STAKE");

    public BookmakerScreen(BookmakerMenu menu, Inventory inv, Component title) { super(menu, inv, title); }

    @Override
    protected void init() {
        imageWidth = PANEL_W; imageHeight = PANEL_H;
        super.init();
        // Moves the vanilla title and inventory labels far below the panel; renderLabels is also
        // empty, so neither label appears.
        inventoryLabelY = imageHeight + 4000; titleLabelY = imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen with the backdrop and then draws the panel, in place of the
        // default background.
        g.fill(0, 0, width, height, CasinoUI.BACKDROP);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    private String question() {
        // The question, outcome labels and owner name come from the client-side block entity, not
        // from the data slots; they are empty when there is no stand.
        return menu.stand() != null ? menu.stand().question() : "";
    }

    private String outcomeLabel(int i) {
        // Returns "?" for an index outside the outcome list, for example a selection beyond the
        // current count.
        if (menu.stand() != null && i < menu.stand().outcomes().size()) {
            return menu.stand().outcomes().get(i);
        }
        return "?";
    }

    private String ownerName() {
        return menu.stand() != null ? menu.stand().ownerName() : "";
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, leftPos, topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, leftPos, topPos, PANEL_W, HEADER_H);
        g.drawString(font, "BOOKMAKER", leftPos + PAD, topPos + 7, CasinoUI.GOLD, false);
        String bal = CasinoUI.money(menu.balance());
        // Right-aligned: x is the panel's inner right edge minus the text width.
        g.drawString(font, bal, leftPos + PANEL_W - PAD - font.width(bal), topPos + 7, CasinoUI.TEXT, false);

        // phases: 0 = no book, 1 = open, 2 = locked, 3 = settled
        int phase = menu.phase();
        // When no book is open, the screen shows instructions and returns early, so no outcome
        // rows or controls are drawn.
        if (phase == BookmakerBlockEntity.PHASE_NONE) {
            int y = topPos + 62;
            CasinoUI.centered(g, font, "No book is open.", leftPos + PANEL_W / 2, y, CasinoUI.TEXT);
            CasinoUI.centered(g, font, "The operator opens one by using the stand", leftPos + PANEL_W / 2, y + 22, CasinoUI.TEXT_DIM);
            CasinoUI.centered(g, font, "with a Book and Quill:", leftPos + PANEL_W / 2, y + 34, CasinoUI.TEXT_DIM);
            CasinoUI.centered(g, font, "first line - the question,", leftPos + PANEL_W / 2, y + 52, CasinoUI.GOLD_DIM);
            CasinoUI.centered(g, font, "every line after - an outcome (2-6).", leftPos + PANEL_W / 2, y + 64, CasinoUI.GOLD_DIM);
            if (!ownerName().isEmpty()) {
                CasinoUI.centered(g, font, "This stand belongs to " + ownerName() + ".",
                        leftPos + PANEL_W / 2, y + 90, CasinoUI.TEXT_FAINT);
            }
            drawFooter(g);
            return;
        }

        // question (wrapped to two lines)
        List<FormattedCharSequence> lines = font.split(Component.literal(question()), PANEL_W - PAD * 2);
        int qy = topPos + HEADER_H + 6;
        // At most two wrapped lines are drawn, so a longer question is cut off.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.drawCenteredString(font, lines.get(i), leftPos + PANEL_W / 2, qy + i * 11, CasinoUI.TEXT);
        }
        String tag = switch (phase) {
            case BookmakerBlockEntity.PHASE_OPEN -> "OPEN - " + ownerName() + "'s book";
            case BookmakerBlockEntity.PHASE_LOCKED -> "LOCKED - waiting on the result";
            // Covers the settled phase and any other phase value.
            default -> "SETTLED";
        };
        int tagColor = switch (phase) {
            case BookmakerBlockEntity.PHASE_OPEN -> CasinoUI.WIN_GREEN;
            case BookmakerBlockEntity.PHASE_LOCKED -> CasinoUI.GOLD;
            default -> CasinoUI.TEXT_DIM;
        };
        CasinoUI.centered(g, font, tag, leftPos + PANEL_W / 2, qy + 24, tagColor);

        // outcome list
        int listY = outcomeListY();
        for (int i = 0; i < menu.outcomeCount(); i++) {
            int ry = listY + i * ROW_H;
            boolean sel = menu.selOutcome() == i;
            // The winner is highlighted only once settled, because the winning index has no
            // meaning in earlier phases.
            boolean win = menu.winningOutcome() == i && phase == BookmakerBlockEntity.PHASE_SETTLED;
            boolean hov = CasinoUI.hit(mouseX, mouseY, leftPos + PAD, ry, PANEL_W - PAD * 2, ROW_H - 1);
            // Background priority is winner, then selected, then hovered, then plain.
            int back = win ? 0xFF1A5741 : sel ? 0xFF224E3D : hov ? 0xFF14372B : 0xFF0F2C21;
            g.fill(leftPos + PAD, ry, leftPos + PANEL_W - PAD, ry + ROW_H - 1, back);
            if (sel || win) g.fill(leftPos + PAD, ry, leftPos + PAD + 2, ry + ROW_H - 1, win ? CasinoUI.WIN_GREEN : CasinoUI.GOLD);
            String lbl = outcomeLabel(i);
            long myOn = menu.myStakeOn(i);
            g.drawString(font, lbl, leftPos + PAD + 6, ry + 3, win ? CasinoUI.WIN_GREEN : CasinoUI.TEXT, false);
            // Example: a row shows the outcome's pool, followed by "(you …)" only when the viewer
            // has a stake on it.
            String right = CasinoUI.money(menu.poolOn(i)) + (myOn > 0 ? "  (you " + CasinoUI.money(myOn) + ")" : "");
            g.drawString(font, right, leftPos + PANEL_W - PAD - 4 - font.width(right), ry + 3,
                    myOn > 0 ? CasinoUI.GOLD : CasinoUI.TEXT_DIM, false);
        }

        // controls
        int rowY = controlsY();
        // In the open phase, non-operators get the slider and bet button, while the operator falls
        // through to the lock, void and settle branch below.
        if (phase == BookmakerBlockEntity.PHASE_OPEN && !menu.isOperator()) {
            stakeSlider.render(g, font, leftPos + PAD, rowY - 10, PANEL_W - PAD * 2,
                    menu.minStake(), menu.maxStake(), menu.balance(), menu.gameEnabled(), mouseX, mouseY);
            // This only greys the button out; it checks the enabled flag and the balance against
            // the slider, and the server decides whether the bet is accepted.
            boolean canBet = menu.gameEnabled() && menu.balance() >= stakeSlider.value();
            CasinoUI.button(g, font, leftPos + PAD, rowY + 24, PANEL_W - PAD * 2, 20,
                    "STAKE " + CasinoUI.money(stakeSlider.value()) + " ON '"
                            + fit(outcomeLabel(menu.selOutcome()), 90) + "'", canBet,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 24, PANEL_W - PAD * 2, 20));
        } else if (phase == BookmakerBlockEntity.PHASE_SETTLED) {
            String status = "Paid on '" + fit(outcomeLabel(menu.winningOutcome()), 120) + "'.";
            CasinoUI.centered(g, font, status, leftPos + PANEL_W / 2, rowY + 4, CasinoUI.WIN_GREEN);
            if (menu.isOperator()) {
                CasinoUI.button(g, font, leftPos + PAD, rowY + 22, PANEL_W - PAD * 2, 20,
                        "CLEAR THE BOARD", true,
                        CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 22, PANEL_W - PAD * 2, 20));
            }
        } else if (menu.isOperator()) {
            // (276 − 20 − 6) / 2 = 125, so the two buttons are 125 px wide with a 6 px gap between
            // them.
            int half = (PANEL_W - PAD * 2 - 6) / 2;
            if (phase == BookmakerBlockEntity.PHASE_OPEN) {
                CasinoUI.button(g, font, leftPos + PAD, rowY, half, 16, "LOCK BETTING", true,
                        CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY, half, 16));
            } else {
                CasinoUI.centered(g, font, "Betting locked.", leftPos + PAD + half / 2, rowY + 4, CasinoUI.TEXT_DIM);
            }
            CasinoUI.button(g, font, leftPos + PAD + half + 6, rowY, half, 16,
                    "VOID - REFUND ALL", true,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD + half + 6, rowY, half, 16));
            // Settles on whichever outcome is currently selected; the button is only enabled when
            // the book has outcomes.
            CasinoUI.button(g, font, leftPos + PAD, rowY + 22, PANEL_W - PAD * 2, 20,
                    "SETTLE: '" + fit(outcomeLabel(menu.selOutcome()), 120) + "' WINS",
                    menu.outcomeCount() > 0,
                    CasinoUI.hit(mouseX, mouseY, leftPos + PAD, rowY + 22, PANEL_W - PAD * 2, 20));
        } else {
            // Reached by a non-operator in the locked phase.
            CasinoUI.centered(g, font, "Betting is locked. " + ownerName() + " settles the result.",
                    leftPos + PANEL_W / 2, rowY + 12, CasinoUI.TEXT_DIM);
        }

        drawFooter(g);
    }

    /** Where the outcome list starts, below the question and the phase tag. */
    private int outcomeListY() {
        // Fixed offset: the tag sits at topPos + 52 (22 + 6 + 24), so the rows start 12 px below
        // it.
        return topPos + 64;
    }

    /**
     * The controls begin 170 px from the top; six rows of 15 px from 64 end at 154, which keeps
     * them clear of the controls.
     */
    private int controlsY() { return topPos + PANEL_H - 74; }

    private void drawFooter(GuiGraphics g) {
        String rake = trim(menu.rakePercent());
        CasinoUI.footer(g, font, leftPos, topPos, PANEL_W, PANEL_H,
                String.format(FooterCopy.BOOKMAKER.line1(), rake),
                FooterCopy.BOOKMAKER.line2());
    }

    /**
     * Drops one character at a time until the text plus "..." fits in maxPx, always keeping at
     * least one character.
     */
    private String fit(String s, int maxPx) {
        if (font.width(s) <= maxPx) return s;
        String t = s;
        while (t.length() > 1 && font.width(t + "...") > maxPx) t = t.substring(0, t.length() - 1);
        return t + "...";
    }

    private static String trim(double d) {
        // Prints whole numbers without a decimal: 2.0 becomes "2", while 2.5 stays "2.5".
        return d == Math.floor(d) ? String.valueOf((int) d) : String.valueOf(d);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left mouse button is handled here; other buttons go straight to super.
        if (button == 0) {
            int phase = menu.phase();
            int listY = outcomeListY();
            // Outcome rows are tested first, so a click on a row only changes the selection.
            for (int i = 0; i < menu.outcomeCount(); i++) {
                int ry = listY + i * ROW_H;
                if (CasinoUI.hit(mx, my, leftPos + PAD, ry, PANEL_W - PAD * 2, ROW_H - 1)) {
                    click(BookmakerMenu.BTN_OUTCOME_BASE + i); return true;
                }
            }
            int rowY = controlsY();
            if (phase == BookmakerBlockEntity.PHASE_OPEN && !menu.isOperator()) {
                // The slider gets the click first, so its own area never triggers the bet button.
                if (stakeSlider.mouseClicked(mx, my, button, menu.gameEnabled())) return true;
                if (CasinoUI.hit(mx, my, leftPos + PAD, rowY + 24, PANEL_W - PAD * 2, 20)) {
                    // Sends the stake before the bet id, so the server's clickMenuButton reads the
                    // new stake when it places the bet.
                    stakeSlider.commit(menu.containerId);
                    click(BookmakerMenu.BTN_BET); return true;
                }
            } else if (phase == BookmakerBlockEntity.PHASE_SETTLED) {
                if (menu.isOperator()
                        && CasinoUI.hit(mx, my, leftPos + PAD, rowY + 22, PANEL_W - PAD * 2, 20)) {
                    click(BookmakerMenu.BTN_CLEAR); return true;
                }
            } else if (menu.isOperator()) {
                int half = (PANEL_W - PAD * 2 - 6) / 2;
                if (phase == BookmakerBlockEntity.PHASE_OPEN
                        && CasinoUI.hit(mx, my, leftPos + PAD, rowY, half, 16)) { click(BookmakerMenu.BTN_LOCK); return true; }
                if (CasinoUI.hit(mx, my, leftPos + PAD + half + 6, rowY, half, 16)) { click(BookmakerMenu.BTN_VOID); return true; }
                if (CasinoUI.hit(mx, my, leftPos + PAD, rowY + 22, PANEL_W - PAD * 2, 20)) {
                    click(BookmakerMenu.BTN_SETTLE_BASE + menu.selOutcome()); return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Drags go to the slider whatever the button; if the slider handles the drag, super never
        // sees it.
        if (stakeSlider.mouseDragged(mx)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // The slider is always told about a release so that any drag in progress ends.
        stakeSlider.mouseReleased();
        return super.mouseReleased(mx, my, button);
    }

    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        // Sends the id to the server, where BookmakerMenu.clickMenuButton handles it; nothing is
        // sent when there is no game mode.
        if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Left empty so that no default labels are drawn over the panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) { }
}
