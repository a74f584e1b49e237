/** Stand-in for Minecraft's MapColor (host is not available here): the map colours the mod and the vanilla blocks name; nothing draws maps. */
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor GRASS = new MapColor();
    public static final MapColor SAND = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor PLANT = new MapColor();
    public static final MapColor SNOW = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor WATER = new MapColor();
    public static final MapColor WOOD = new MapColor();
    public static final MapColor QUARTZ = new MapColor();
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor();
    public static final MapColor COLOR_CYAN = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor COLOR_GREEN = new MapColor();
    public static final MapColor COLOR_RED = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
    public static final MapColor GOLD = new MapColor();
    public static final MapColor TERRACOTTA_WHITE = new MapColor();

    /**
     * These colours hold no id or RGB value, unlike Minecraft's, which each carry both.
     */
    private MapColor() {}
}
