/** Stand-in for Minecraft's CollisionContext (host is not available here): who asks for a shape (nobody in particular). */
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
