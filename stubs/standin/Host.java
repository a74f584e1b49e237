/** Stand-in host glue (no Minecraft here): every line a player would see or hear goes through print; hooks let the launcher mirror block updates and menus. */
package standin;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class Host {
    private Host() {}

    /** Receives every printed line; a no-op unless the launcher sets it (e.g. System.out::println). */
    public static Consumer<String> out = s -> {};

    /** Called by Level.sendBlockUpdated on the server; null when nobody mirrors the world. */
    public static BlockUpdateListener blockUpdated;

    /** Called when a ServerPlayer opens or closes a menu; null when nobody mirrors menus. */
    public static MenuListener menuListener;

    /** One chat line, title, sound, particle burst, ... as a single line of text. */
    public static void print(String line) {
        out.accept(line);
    }

    public interface BlockUpdateListener {
        void blockUpdated(Level level, BlockPos pos, BlockState oldState, BlockState newState, int flags);
    }

    public interface MenuListener {
        void opened(ServerPlayer player, AbstractContainerMenu menu, MenuType<?> type,
                    RegistryFriendlyByteBuf buf, Component title);

        void closed(ServerPlayer player, AbstractContainerMenu menu);
    }
}
