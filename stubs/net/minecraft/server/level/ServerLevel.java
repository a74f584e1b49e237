/** Stand-in for Minecraft's ServerLevel (host is not available here): the server's level with players, saved data and particles. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension, RandomSource.create());
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() { return players; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureTemplateManager getStructureManager() { return structureManager; }

    /** Adds a ServerPlayer to the level (other entities are not kept). */
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ServerPlayer player && !players.contains(player)) players.add(player);
        // Always true, while vanilla returns false when the entity can't be added, for example on
        // a duplicate UUID.
        return true;
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        players.remove(player);
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        standin.Host.print("[particles] " + type + " x" + count + " at " + fmt(x) + "," + fmt(y) + "," + fmt(z));
        // Counts every player in the level, while vanilla counts only those near enough to get the
        // packet.
        return players.size();
    }

    /** Players tick first (their open menus broadcast changes), then the block entities, as in vanilla. */
    @Override
    public void tick() {
        for (ServerPlayer player : new ArrayList<>(players)) player.tick();
        super.tick();
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }
}
