/** Stand-in for Minecraft's Entity (host is not available here): level, UUID, position, facing and NeoForge data attachments. */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private double x, y, z;
    private float yRot;
    /** NeoForge attachments by type; a type with no entry reads its builder default. */
    protected final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() { return level; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Only moves this entity, and on any level; Minecraft's Entity teleports only in a ServerLevel
     * and carries its passengers along.
     */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The horizontal direction the entity looks in, from its yaw (0 = south, 90 = west). */
    public Direction getDirection() {
        return switch (((int) Math.floor(yRot / 90.0 + 0.5)) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    @Nullable
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    public enum RemovalReason { KILLED, UNLOADED_WITH_PLAYER }
}
