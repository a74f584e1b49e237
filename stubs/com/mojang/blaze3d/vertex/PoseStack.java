/*
 * Stand-in for the host client's PoseStack (Minecraft is not available here). A stack of 2D affine
 * transforms: translate and scale act on x and y; z is accepted and ignored. GuiGraphics draws
 * through the top entry.
 */
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new AffineTransform());
    }

    public void pushPose() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("popPose without a matching pushPose");
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        stack.peek().translate(x, y);
    }

    public void scale(float x, float y, float z) {
        stack.peek().scale(x, y);
    }

    /** Stand-in accessor (GuiGraphics): a copy of the current transform. */
    public AffineTransform transform() {
        return new AffineTransform(stack.peek());
    }
}
