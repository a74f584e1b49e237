/*
 * Stand-in for the host client's Screen (Minecraft is not available here). The launcher opens a
 * screen with {@link #init(Minecraft, int, int)} at a GUI-scaled size, draws it with
 * {@link #render}, ticks it with {@link #tick()} and passes mouse events to the handlers below.
 * Screens here have no widgets, so the default handlers take no event.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * init keeps only the font and stores no Minecraft reference or widget list. renderBackground
 * always draws one flat fill; the game draws a gradient or blur behind the screen there.
 */
public abstract class Screen {
    protected final Component title;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Opens (or resizes) the screen at a GUI-scaled width and height, then runs {@link #init()}. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
    }

    /** In the world the game dims the view behind the screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC8101010);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }
}
