/*
 * Draws a six-seat Texas Hold'em table from values synced on the menu and turns left clicks into
 * container button ids sent to the server. renderBg draws everything in one pass: header, seat
 * plaques, community board, own cards with the raise slider, the action row and the footer.
 * mouseClicked repeats the same geometry for hit tests, so layout numbers must change in both
 * places together. The only local state is the slider's raise target and a drag flag, which
 * containerTick clears whenever it is not this player's turn. The raise button's id carries the
 * chosen target amount.
 */
package com.calletix.highroller.holdem;

import com.calletix.highroller.ui.CasinoUI;
import com.calletix.highroller.ui.FooterCopy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Texas Hold'em table view: a 6-plaque layout, community cards,
 * own hole cards and a context-sensitive action row. All clicks go to the server
 * as container buttons; phases/seats are read live from the menu.
 */
public class HoldemScreen extends AbstractContainerScreen<HoldemMenu> {
    /**
     * Panel size and header height; init copies the size into imageWidth/imageHeight, which the
     * screen uses to center the panel.
     */
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 240;
    private static final int HEADER_H = 22;
    private static final int PAD = 8;

    private static final int PLAQUE_W = 100;
    private static final int PLAQUE_H = 36;
    /**
     * Rows stack from the top of the panel: seats at 26, board at 106, own cards at 148 and the
     * action row at 190, which leaves room for the footer inside the 240 px panel.
     */
    private static final int SEATS_Y = HEADER_H + 4;
    private static final int BOARD_Y = SEATS_Y + 80;
    private static final int MY_Y = BOARD_Y + 42;
    private static final int ACTION_Y = MY_Y + 42;
    /**
     * Full-size cards are used for the board and own hole cards; the SHOWN size fits two revealed
     * cards inside a 36 px plaque.
     */
    private static final int CARD_W = 28;
    private static final int CARD_H = 38;
    private static final int SHOWN_W = 18;
    private static final int SHOWN_H = 24;
    private static final int LEAVE_W = 52;
    private static final int LEAVE_H = 14;

    public HoldemScreen(HoldemMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The size is set before super.init because super.init computes leftPos/topPos from
        // imageWidth/imageHeight.
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        super.init();
        // Both vanilla label positions are pushed far below the panel.
        this.inventoryLabelY = this.imageHeight + 4000;
        this.titleLabelY = this.imageHeight + 4000;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen with the backdrop, then draws the panel itself through renderBg.
        g.fill(0, 0, this.width, this.height, CasinoUI.BACKDROP);
        this.renderBg(g, partialTick, mouseX, mouseY);
    }

    /**
     * A negative card value means the card is not known to this client, so a card back is drawn;
     * otherwise HandEval supplies the rank label and suit.
     */
    private void drawCard(GuiGraphics g, int card, int x, int y, int w, int h, boolean highlight) {
        if (card < 0) {
            CasinoUI.cardBack(g, x, y, w, h);
            return;
        }
        CasinoUI.card(g, this.font, x, y, w, h, HandEval.rankLabel(HandEval.rank(card)),
                HandEval.suit(card), highlight);
    }

    // ---- chip-slider raise control ----

    private long sliderRaiseTo = -1;
    /**
     * sliderRaiseTo stays -1 until the player touches the slider; draggingSlider is set by a press
     * on the track and cleared on any release or when the turn passes.
     */
    private boolean draggingSlider;

    /**
     * The slider track spans 106 px starting 150 px from the panel's left edge, to the right of
     * the stack and bet text.
     */
    private int sliderX() { return this.leftPos + 150; }
    private int sliderW() { return 106; }
    /**
     * The LEAVE button sits flush against the right padding (leftPos + 260) on the same row as the
     * own hole cards.
     */
    private int leaveX() { return this.leftPos + PANEL_W - PAD - LEAVE_W; }
    private int leaveY() { return this.topPos + MY_Y; }

    private long sliderMin() { return this.menu.minRaiseTo(); }
    /**
     * The most a player can raise to is the chips already bet this round plus the remaining stack,
     * i.e. an all-in total.
     */
    private long sliderMax() { return this.menu.myBet() + this.menu.myStack(); }

    /**
     * Clamps the stored target into [min, max]; an untouched slider (-1) or a stale target below a
     * newer minimum reads as the minimum.
     */
    private long sliderValue() {
        long lo = sliderMin();
        long hi = sliderMax();
        if (sliderRaiseTo < lo) return lo;
        return Math.min(sliderRaiseTo, hi);
    }

    /**
     * Maps the mouse x to a 0..1 fraction of the track, converts it to chips above the minimum,
     * then snaps that offset to big-blind steps. Example: min 200, max 1000, big blind 100, mouse
     * 40% along: raw = 200 + 320 = 520, offset 320 snaps to 300, target 500. Nothing changes when
     * max does not exceed min, and the big blind is floored at 1 to avoid dividing by zero.
     */
    private void setSliderFromMouse(double mouseX) {
        long lo = sliderMin();
        long hi = sliderMax();
        if (hi <= lo) return;
        double frac = Math.max(0.0, Math.min(1.0, (mouseX - sliderX()) / (double) sliderW()));
        long raw = lo + Math.round(frac * (hi - lo));
        long bb = Math.max(1, this.menu.bigBlind());
        long snapped = lo + Math.round((raw - lo) / (double) bb) * bb;
        sliderRaiseTo = Math.max(lo, Math.min(hi, snapped));
    }

    /** Button id for the RAISE action: targeted opcode when the slider is live. */
    private int raiseButtonId() {
        // An untouched or minimum slider sends the plain min-raise id; a target at the stack limit
        // sends all-in; anything else encodes the amount as BTN_RAISE_TO_BASE + target, e.g.
        // target 500 sends BTN_RAISE_TO_BASE + 500. The Integer.MAX_VALUE check keeps that sum
        // from overflowing int.
        long value = sliderValue();
        if (sliderRaiseTo < 0 || value <= sliderMin()) return HoldemMenu.BTN_RAISE_MIN;
        if (value >= sliderMax() || value > Integer.MAX_VALUE - HoldemMenu.BTN_RAISE_TO_BASE) return HoldemMenu.BTN_ALL_IN;
        return HoldemMenu.BTN_RAISE_TO_BASE + (int) value;
    }

    /**
     * True only when seated, the action is on this seat and the phase is one of the betting
     * streets from pre-flop through river.
     */
    private boolean myTurn() {
        return this.menu.mySeat() >= 0
                && this.menu.actorSeat() == this.menu.mySeat()
                && this.menu.phase() >= HoldemBlockEntity.PHASE_PREFLOP
                && this.menu.phase() <= HoldemBlockEntity.PHASE_RIVER;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Resetting here makes every new turn start the slider at the fresh minimum raise instead
        // of a leftover target.
        if (!myTurn()) {
            sliderRaiseTo = -1;
            draggingSlider = false;
        }
    }

    /**
     * Returns two lines: who won and with what. The top winner is the seat with the largest win,
     * and ties keep the lowest seat index. With no positive wins the lines are "Showdown" and
     * empty; with several winners the first line is "Split pot".
     */
    private String[] winnerLines() {
        int winSeat = -1;
        int winners = 0;
        for (int s = 0; s < HoldemBlockEntity.SEATS; s++) {
            if (this.menu.seatWin(s) > 0) {
                winners++;
                if (winSeat < 0 || this.menu.seatWin(s) > this.menu.seatWin(winSeat)) winSeat = s;
            }
        }
        if (winSeat < 0) return new String[]{"Showdown", ""};
        String who = winners > 1 ? "Split pot" : this.menu.seatName(winSeat) + " wins";
        // Name the winning hand when cards are known (own cards or a shown hand).
        int h0 = winSeat == this.menu.mySeat() ? this.menu.myHole(0) : this.menu.seatShown(winSeat, 0);
        int h1 = winSeat == this.menu.mySeat() ? this.menu.myHole(1) : this.menu.seatShown(winSeat, 1);
        // The hand is only named once both hole cards are known and the fifth community card is
        // dealt, so evaluate7 always receives seven real cards.
        if (h0 >= 0 && h1 >= 0 && this.menu.community(4) >= 0) {
            int[] seven = {h0, h1, this.menu.community(0), this.menu.community(1),
                this.menu.community(2), this.menu.community(3), this.menu.community(4)};
            String hand = HandEval.CATEGORY_NAMES[HandEval.category(HandEval.evaluate7(seven))];
            return new String[]{who, hand};
        }
        return new String[]{who, "uncontested"};
    }

    /**
     * Uses the same largest-win, lowest-index selection as winnerLines, so the amount shown in the
     * banner belongs to the seat named there; returns -1 when nobody won.
     */
    private int topWinnerSeat() {
        int winSeat = -1;
        for (int s = 0; s < HoldemBlockEntity.SEATS; s++) {
            if (this.menu.seatWin(s) > 0
                    && (winSeat < 0 || this.menu.seatWin(s) > this.menu.seatWin(winSeat))) winSeat = s;
        }
        return winSeat;
    }

    private void drawWinnerBanner(GuiGraphics g, int x, int y, int w, int h) {
        CasinoUI.well(g, x, y, w, h);
        String[] wl = winnerLines();
        StringBuilder banner = new StringBuilder(wl[0]);
        if (!wl[1].isEmpty()) banner.append("  -  ").append(wl[1]);
        int winSeat = topWinnerSeat();
        if (winSeat >= 0) banner.append("   +").append(CasinoUI.money(this.menu.seatWin(winSeat)));
        // (h - 8) / 2 + 1 centers the 8 px text line vertically; for the 18 px banner it lands 6
        // px below the top.
        CasinoUI.centeredClipped(g, this.font, banner.toString(),
                x + w / 2, y + (h - 8) / 2 + 1, w - 8, CasinoUI.GOLD);
    }

    // ---- seat plaque geometry: 2 rows x 3 columns ----

    private int plaqueX(int seat) { return this.leftPos + 5 + (seat % 3) * (PLAQUE_W + 5); }
    /**
     * Seat s sits in column s % 3 and row s / 3; e.g. seat 4 is column 1, row 1, at leftPos + 110
     * and topPos + 66.
     */
    private int plaqueY(int seat) { return this.topPos + SEATS_Y + (seat / 3) * (PLAQUE_H + 4); }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CasinoUI.panel(g, this.leftPos, this.topPos, PANEL_W, PANEL_H);
        CasinoUI.headerBar(g, this.leftPos, this.topPos, PANEL_W, HEADER_H);
        g.drawString(this.font, "TEXAS HOLD'EM", this.leftPos + PAD, this.topPos + 7, CasinoUI.GOLD, false);
        String blinds = "Blinds " + CasinoUI.money(this.menu.smallBlind()) + "/"
                + CasinoUI.money(this.menu.bigBlind());
        CasinoUI.centered(g, this.font, blinds, this.leftPos + PANEL_W / 2, this.topPos + 7, CasinoUI.TEXT_DIM);
        String bal = CasinoUI.money(this.menu.balance());
        g.drawString(this.font, bal, this.leftPos + PANEL_W - PAD - this.font.width(bal),
                this.topPos + 7, CasinoUI.TEXT, false);

        int phase = this.menu.phase();
        int mySeat = this.menu.mySeat();

        // ---- seat plaques ----
        for (int s = 0; s < HoldemBlockEntity.SEATS; s++) {
            int x = plaqueX(s);
            int y = plaqueY(s);
            int state = this.menu.seatState(s);
            // actorSeat only counts during betting streets, so no plaque is highlighted in idle,
            // countdown or result phases.
            boolean isActor = s == this.menu.actorSeat()
                    && phase >= HoldemBlockEntity.PHASE_PREFLOP && phase <= HoldemBlockEntity.PHASE_RIVER;

            // Border + fill (gold while waiting on this seat to act).
            g.fill(x - 1, y - 1, x + PLAQUE_W + 1, y + PLAQUE_H + 1,
                    isActor ? CasinoUI.GOLD : CasinoUI.GOLD_DIM);
            // The own seat uses lighter felt so the player can find it at a glance.
            g.fill(x, y, x + PLAQUE_W, y + PLAQUE_H, s == mySeat ? CasinoUI.FELT_LIGHT : CasinoUI.FELT_DARK);

            // In the result phase any seat with a positive win is a winner and every other
            // occupied seat is dimmed as a loser.
            boolean isWinner = phase == HoldemBlockEntity.PHASE_RESULT && this.menu.seatWin(s) > 0;
            boolean isLoser = phase == HoldemBlockEntity.PHASE_RESULT && !isWinner && state != HoldemMenu.STATE_EMPTY;
            if (isWinner) {
                // The winner's border is repainted green over the gold one, then the inner fill is
                // redrawn.
                g.fill(x - 1, y - 1, x + PLAQUE_W + 1, y + PLAQUE_H + 1, CasinoUI.WIN_GREEN);
                g.fill(x, y, x + PLAQUE_W, y + PLAQUE_H, s == mySeat ? CasinoUI.FELT_LIGHT : CasinoUI.FELT_DARK);
            }

            // An empty seat shows only its label; the continue skips name, money and cards.
            if (state == HoldemMenu.STATE_EMPTY) {
                CasinoUI.centered(g, this.font, "SEAT OPEN", x + PLAQUE_W / 2, y + 13, CasinoUI.TEXT_FAINT);
                continue;
            }
            int rowX = x + 3;
            // The dealer badge takes the first 12 px, pushing the name to the right.
            if (s == this.menu.dealerSeat()) {
                g.fill(rowX, y + 2, rowX + 9, y + 11, CasinoUI.GOLD);
                g.drawString(this.font, "D", rowX + 3, y + 3, 0xFF1A1A1A, false);
                rowX += 12;
            }
            // Shot clock at the top right while this seat has the action.
            int clockW = 0;
            if (isActor) {
                // ticksLeft is divided by 20 because the game runs 20 ticks per second; clockW
                // reserves the clock's width so the name clip does not run under it.
                String clock = (this.menu.ticksLeft() / 20) + "s";
                clockW = this.font.width(clock) + 4;
                g.drawString(this.font, clock, x + PLAQUE_W - 3 - this.font.width(clock),
                        y + 3, CasinoUI.RED, false);
            }
            String name = CasinoUI.clip(this.font, this.menu.seatName(s), x + PLAQUE_W - 3 - clockW - rowX);
            int nameColor = isActor ? CasinoUI.GOLD : (isLoser ? CasinoUI.TEXT_FAINT : CasinoUI.TEXT);
            g.drawString(this.font, name, rowX, y + 3, nameColor, false);

            int shown0 = this.menu.seatShown(s, 0);
            int shown1 = this.menu.seatShown(s, 1);
            // Revealed cards are drawn on the plaque only for other seats; the own cards appear
            // larger in the row below.
            boolean cardsShown = shown0 >= 0 && s != mySeat;
            // With revealed cards the text column shrinks by two small cards plus gaps: 100 - 6 -
            // 41 = 53 px.
            int textMax = PLAQUE_W - 6 - (cardsShown ? SHOWN_W * 2 + 5 : 0);
            String moneyLine = CasinoUI.money(this.menu.seatStack(s));
            if (this.menu.seatBet(s) > 0) moneyLine += "  bet " + CasinoUI.money(this.menu.seatBet(s));
            g.drawString(this.font, CasinoUI.clip(this.font, moneyLine, textMax), x + 3, y + 13,
                    isLoser ? CasinoUI.TEXT_FAINT : CasinoUI.TEXT_DIM, false);
            String tag = switch (state) {
                case HoldemMenu.STATE_FOLDED -> "FOLDED";
                case HoldemMenu.STATE_ALL_IN -> "ALL-IN";
                case HoldemMenu.STATE_WAITING -> "SITTING OUT";
                default -> "";
            };
            // A winner's amount replaces any state tag, and its "+" prefix is what selects the
            // green color.
            if (isWinner) tag = "+" + CasinoUI.money(this.menu.seatWin(s));
            if (!tag.isEmpty()) {
                int color = tag.startsWith("+") ? CasinoUI.WIN_GREEN
                        : (state == HoldemMenu.STATE_ALL_IN ? CasinoUI.RED : CasinoUI.TEXT_FAINT);
                g.drawString(this.font, CasinoUI.clip(this.font, tag, textMax), x + 3, y + 23, color, false);
            }
            if (cardsShown) {
                int cy = y + 6;
                // The two small cards are right-aligned with a 1 px gap; both get the winner
                // highlight in the result phase.
                drawCard(g, shown0, x + PLAQUE_W - 3 - SHOWN_W * 2 - 1, cy, SHOWN_W, SHOWN_H, isWinner);
                drawCard(g, shown1, x + PLAQUE_W - 3 - SHOWN_W, cy, SHOWN_W, SHOWN_H, isWinner);
            }
        }

        // ---- community board ----
        int boardY = this.topPos + BOARD_Y;
        int boardX = this.leftPos + PAD;
        // Five board slots are always drawn; undealt slots come back negative and render as card
        // backs.
        for (int i = 0; i < 5; i++) {
            drawCard(g, this.menu.community(i), boardX + i * (CARD_W + 3), boardY, CARD_W, CARD_H, false);
        }
        // The pot and phase column starts after the five cards: 5 * 31 + 8 = 163 px right of the
        // board's left edge.
        int infoX = boardX + 5 * (CARD_W + 3) + 8;
        int infoW = this.leftPos + PANEL_W - PAD - infoX;
        g.drawString(this.font, "POT", infoX, boardY + 2, CasinoUI.TEXT_DIM, false);
        g.drawString(this.font, CasinoUI.clip(this.font, CasinoUI.money(this.menu.pot()), infoW),
                infoX, boardY + 13, CasinoUI.GOLD, false);
        String phaseLabel = switch (phase) {
            case HoldemBlockEntity.PHASE_IDLE -> "Waiting for players";
            // Adding 1 after the integer division shows a whole second too many, so 39 ticks reads
            // "2s" and 0 ticks reads "1s" rather than "0s".
            case HoldemBlockEntity.PHASE_COUNTDOWN -> "Dealing in " + (this.menu.ticksLeft() / 20 + 1) + "s";
            case HoldemBlockEntity.PHASE_PREFLOP -> "Pre-flop";
            case HoldemBlockEntity.PHASE_FLOP -> "Flop";
            case HoldemBlockEntity.PHASE_TURN -> "Turn";
            case HoldemBlockEntity.PHASE_RIVER -> "River";
            case HoldemBlockEntity.PHASE_RESULT -> "Showdown";
            default -> "";
        };
        g.drawString(this.font, CasinoUI.clip(this.font, phaseLabel, infoW), infoX, boardY + 25,
                phase == HoldemBlockEntity.PHASE_RESULT ? CasinoUI.GOLD : CasinoUI.TEXT_DIM, false);

        // ---- my hole cards + funds ----
        int myY = this.topPos + MY_Y;
        if (mySeat >= 0) {
            drawCard(g, this.menu.myHole(0), this.leftPos + PAD, myY, CARD_W, CARD_H, false);
            drawCard(g, this.menu.myHole(1), this.leftPos + PAD + CARD_W + 3, myY, CARD_W, CARD_H, false);
            int textX = this.leftPos + PAD + 2 * (CARD_W + 3) + 8;
            // While the chip slider is up (own turn), the text stops at the slider;
            // otherwise it runs up to the LEAVE button.
            boolean raising = myTurn() && sliderMax() > sliderMin();
            // infoMax is the width left for the stack, bet and call text before the slider or the
            // LEAVE button.
            int infoMax = (raising ? sliderX() : leaveX()) - textX - 4;
            g.drawString(this.font, CasinoUI.clip(this.font, "Stack " + CasinoUI.money(this.menu.myStack()), infoMax), textX, myY + 2, CasinoUI.TEXT, false);
            g.drawString(this.font, CasinoUI.clip(this.font, "Bet " + CasinoUI.money(this.menu.myBet()), infoMax), textX, myY + 14, CasinoUI.TEXT_DIM, false);
            long toCall = this.menu.toCall();
            g.drawString(this.font, CasinoUI.clip(this.font, toCall > 0 ? "To call " + CasinoUI.money(toCall) : "Nothing to call", infoMax), textX, myY + 26,
                    toCall > 0 ? CasinoUI.RED : CasinoUI.TEXT_DIM, false);
            // Chip slider: draggable raise target, snapped to big-blind steps.
            if (raising) {
                int sx = sliderX();
                int sw = sliderW();
                String amount = "RAISE TO " + CasinoUI.money(sliderValue());
                g.drawString(this.font, CasinoUI.clip(this.font, amount, sw), sx, myY + 4,
                        CasinoUI.GOLD, false);
                g.fill(sx, myY + 24, sx + sw, myY + 30, CasinoUI.FELT_DARK);
                g.fill(sx, myY + 26, sx + sw, myY + 28, CasinoUI.GOLD_DIM);
                // The handle position uses sw - 4 so the 4 px handle stays inside the track; the
                // Math.max guard avoids dividing by zero when min equals max.
                double frac = (sliderValue() - sliderMin()) / (double) Math.max(1, sliderMax() - sliderMin());
                int hx = sx + (int) Math.round(frac * (sw - 4));
                g.fill(hx, myY + 22, hx + 4, myY + 32, CasinoUI.GOLD);
            }
        } else {
            // A player without a seat sees the buy-in range instead of hole cards.
            g.drawString(this.font, "Take a seat - buy in from the balance:",
                    this.leftPos + PAD, myY + 6, CasinoUI.TEXT, false);
            g.drawString(this.font, "Buy-in " + CasinoUI.money(this.menu.minBuyIn())
                    + " to " + CasinoUI.money(this.menu.maxBuyIn()),
                    this.leftPos + PAD, myY + 20, CasinoUI.TEXT_DIM, false);
        }

        // ---- action row ----
        int actionY = this.topPos + ACTION_Y;
        boolean showdown = phase == HoldemBlockEntity.PHASE_RESULT;
        if (mySeat >= 0) {
            // LEAVE is drawn whenever the player is seated, including during the showdown.
            CasinoUI.button(g, this.font, leaveX(), leaveY(), LEAVE_W, LEAVE_H, "LEAVE", true,
                    CasinoUI.hit(mouseX, mouseY, leaveX(), leaveY(), LEAVE_W, LEAVE_H));
        }
        if (showdown) {
            drawWinnerBanner(g, this.leftPos + PAD, actionY, PANEL_W - PAD * 2, 18);
        } else if (mySeat >= 0) {
            // Same test as myTurn() without the seat check, which the enclosing branch already
            // made.
            boolean myTurn = this.menu.actorSeat() == mySeat
                    && phase >= HoldemBlockEntity.PHASE_PREFLOP && phase <= HoldemBlockEntity.PHASE_RIVER;
            long toCall = this.menu.toCall();
            String callLabel = toCall > 0 ? "CALL " + CasinoUI.money(toCall) : "CHECK";
            String[] labels = {"FOLD", callLabel, "RAISE", "1/2 POT", "POT", "ALL-IN"};
            int gap = 3;
            // (320 - 16 - 15) / 6 = 48 px per button; mouseClicked repeats this formula, so the
            // two must stay equal.
            int bw = (PANEL_W - PAD * 2 - gap * 5) / 6;
            for (int i = 0; i < labels.length; i++) {
                int x = this.leftPos + PAD + i * (bw + gap);
                // Buttons are also greyed out when the menu reports the game as disabled.
                boolean enabled = myTurn && this.menu.gameEnabled();
                CasinoUI.button(g, this.font, x, actionY, bw, 18, labels[i], enabled,
                        enabled && CasinoUI.hit(mouseX, mouseY, x, actionY, bw, 18));
            }
        } else {
            // Four buy-in amounts between the minimum and maximum; each is enabled only if the
            // balance covers it.
            long[] ladder = HoldemMenu.buyInLadderClient(this.menu.minBuyIn(), this.menu.maxBuyIn());
            int bw = 72;
            int gap = 4;
            for (int i = 0; i < 4; i++) {
                int x = this.leftPos + PAD + i * (bw + gap);
                boolean can = this.menu.gameEnabled() && this.menu.balance() >= ladder[i];
                CasinoUI.button(g, this.font, x, actionY, bw, 18, "SIT " + CasinoUI.money(ladder[i]), can,
                        can && CasinoUI.hit(mouseX, mouseY, x, actionY, bw, 18));
            }
        }

        String rake = this.menu.rakeLabel();
        // The rake label fills the format slot in the first footer line.
        CasinoUI.footer(g, this.font, this.leftPos, this.topPos, PANEL_W, PANEL_H,
                String.format(FooterCopy.HOLDEM.line1(), rake), FooterCopy.HOLDEM.line2());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button == 0) {
            int actionY = this.topPos + ACTION_Y;
            int myY = this.topPos + MY_Y;
            boolean showdown = this.menu.phase() == HoldemBlockEntity.PHASE_RESULT;
            if (this.menu.mySeat() >= 0) {
                // LEAVE is tested first, so it works during the showdown as well.
                if (CasinoUI.hit(mouseX, mouseY, leaveX(), leaveY(), LEAVE_W, LEAVE_H)) {
                    click(HoldemMenu.BTN_LEAVE);
                    return true;
                }
                if (showdown) {
                    // Winner banner is display-only; stray clicks do nothing.
                } else {
                    // The 14 px hit band (myY + 20 to + 34) covers the drawn track and handle at
                    // myY + 22 to + 32.
                    if (myTurn() && sliderMax() > sliderMin()
                            && CasinoUI.hit(mouseX, mouseY, sliderX(), myY + 20, sliderW(), 14)) {
                        draggingSlider = true;
                        setSliderFromMouse(mouseX);
                        return true;
                    }
                    int gap = 3;
                    int bw = (PANEL_W - PAD * 2 - gap * 5) / 6;
                    for (int i = 0; i < 6; i++) {
                        int x = this.leftPos + PAD + i * (bw + gap);
                        if (CasinoUI.hit(mouseX, mouseY, x, actionY, bw, 18)) {
                            // Each button's index is sent as its id, except the slot whose index
                            // equals BTN_RAISE_MIN, which sends the slider-dependent id.
                            click(i == HoldemMenu.BTN_RAISE_MIN ? raiseButtonId() : i);
                            return true;
                        }
                    }
                }
            } else if (!showdown) {
                // Seat buttons use the same 72 px width and 4 px gap as drawn and send
                // BTN_SIT_BASE plus their index.
                int bw = 72;
                int gap = 4;
                for (int i = 0; i < 4; i++) {
                    int x = this.leftPos + PAD + i * (bw + gap);
                    if (CasinoUI.hit(mouseX, mouseY, x, actionY, bw, 18)) {
                        click(HoldemMenu.BTN_SIT_BASE + i);
                        return true;
                    }
                }
            }
        }
        // Unhandled clicks fall through to the default container handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging keeps updating even when the pointer leaves the track, because
        // setSliderFromMouse clamps the fraction to 0..1.
        if (draggingSlider) {
            setSliderFromMouse(mouseX);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends a drag.
        draggingSlider = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Sends the id as a container button click for this menu; the server decides what it means.
     * Nothing is sent while gameMode is null.
     */
    private void click(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }
}
