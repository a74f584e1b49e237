/** Stand-in for Minecraft's ServerPlayer (host is not available here): a joined player: game mode, messages, menus, advancements. */
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final PlayerAdvancements advancements;
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.advancements = server.getPlayerList().getPlayerAdvancements(this);
        gameMode.updatePlayerAbilities(getAbilities());
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) return false;
        this.gameMode = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
        return true;
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    /** Operators (PlayerList.op) have level 4, everyone else 0. */
    @Override
    public boolean hasPermissions(int level) {
        // Every op gets 4 here, while vanilla takes the level from the op entry.
        return (server.getPlayerList().isOp(this) ? 4 : 0) >= level;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        standin.Host.print("[" + (actionBar ? "actionbar " : "chat ") + getScoreboardName() + "] " + message.getString());
    }

    /**
     * Opens a server menu: closes the old one, builds the new one with the next container id (1..100), writes the
     * extra data and tells the launcher (standin.Host.menuListener.opened), which gives the menu its ContainerSynchronizer.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(buf);
        containerMenu = menu;
        if (standin.Host.menuListener != null) {
            standin.Host.menuListener.opened(this, menu, menu.getType(), buf, provider.getDisplayName());
        }
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu == null) return;
        menu.removed(this);
        containerMenu = null;
        if (standin.Host.menuListener != null) standin.Host.menuListener.closed(this, menu);
    }

    /** Per tick: the open menu broadcasts its changes, and closes when no longer valid. */
    public void tick() {
        if (containerMenu == null) return;
        containerMenu.broadcastChanges();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }

    /** After a respawn: attachments marked copyOnDeath carry over (all of them, and the inventory, when keepEverything). */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        that.attachments.forEach((type, value) -> {
            if (keepEverything || type.copyOnDeath()) attachments.put(type, value);
        });
        if (keepEverything) {
            // Only the slots and the offhand carry over, while vanilla's keepEverything also keeps
            // health, food and experience.
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, that.getInventory().getItem(i));
            getInventory().offhand = that.getInventory().offhand;
        }
        setGameMode(that.gameMode);
    }
}
