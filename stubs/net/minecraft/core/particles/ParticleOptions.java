/** Stand-in for Minecraft's ParticleOptions (not available here): what ServerLevel.sendParticles sends; toString() is the particle id. */
package net.minecraft.core.particles;

public interface ParticleOptions {}
