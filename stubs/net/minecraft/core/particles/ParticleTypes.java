/** Stand-in for Minecraft's ParticleTypes (not available here): the vanilla particles the mod sends. */
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType TOTEM_OF_UNDYING = of("totem_of_undying");
    public static final SimpleParticleType HAPPY_VILLAGER = of("happy_villager");
    public static final SimpleParticleType FIREWORK = of("firework");
    public static final SimpleParticleType EXPLOSION = of("explosion");

    private static SimpleParticleType of(String name) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(name));
    }
}
