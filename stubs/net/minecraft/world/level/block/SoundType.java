/** Stand-in for Minecraft's SoundType (host is not available here): the sound sets blocks name; nothing plays them. */
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType STONE = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType WOOL = new SoundType();

    private SoundType() {}
}
