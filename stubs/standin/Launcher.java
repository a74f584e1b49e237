/** The stand-in host's launcher: boots the mod as NeoForge would, runs one server with a client mirror, and plays the commands read from standard input. */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.calletix.coinkeep.BalanceHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Launcher {
    private Launcher() {}

    /** GUI-scaled screen size (1920x1080 at GUI scale 4) and image pixels per GUI pixel in a saved PNG. */
    private static final int GUI_W = 480, GUI_H = 270, PNG_SCALE = 3;

    private static MinecraftServer server;
    private static ServerLevel level;
    private static ClientLevel clientLevel;
    /** Players who left, kept as their saved data until they join again. */
    private static final Map<UUID, ServerPlayer> saved = new HashMap<>();
    private static final Map<UUID, Client> clients = new HashMap<>();
    private static String actor;
    private static double mouseX = -1, mouseY = -1;

    /** One player's client: its player in the client level and the menu and screen it has open. */
    private static final class Client {
        final Player player;
        AbstractContainerMenu serverMenu, menu;
        Screen screen;

        Client(Player player) { this.player = player; }
    }

    public static void main(String[] args) throws IOException {
        Host.out = System.out::println;
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            command(line);
        }
    }

    /** Boots the mod with its client side and makes the server, the client level and the client hooks. */
    public static void start() {
        System.setProperty("java.awt.headless", "true");
        Boot.loadMod(true);
        server = new MinecraftServer();
        level = server.overworld();
        // One client level is shared by every player's client and all their client players, where
        // in the game each client has a level of its own.
        clientLevel = new ClientLevel(level.dimension());
        Host.blockUpdated = Launcher::mirrorBlock;
        Host.menuListener = new Host.MenuListener() {
            @Override
            public void opened(ServerPlayer player, AbstractContainerMenu menu, MenuType<?> type,
                               RegistryFriendlyByteBuf buf, Component title) {
                openOnClient(player, menu, type, buf, title);
            }

            @Override
            public void closed(ServerPlayer player, AbstractContainerMenu menu) {
                closeOnClient(player, menu);
            }
        };
        Minecraft.getInstance().gameMode = new MultiPlayerGameMode(Launcher::buttonFromClient);
    }

    /** Echoes one command, plays it (a failure prints one line and play goes on), then syncs the clients. */
    public static void command(String line) {
        Host.print("> " + line);
        try {
            run(line);
        } catch (RuntimeException e) {
            StackTraceElement[] at = e.getStackTrace();
            Host.print("! " + e + (at.length > 0 ? " (at " + at[0] + ")" : ""));
        }
        syncClients();
    }

    private static void run(String line) {
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).strip();
        switch (a[0]) {
            case "join" -> join(arg(a, 1));
            case "as" -> actor = player(arg(a, 1)).getScoreboardName();
            case "leave" -> leave(player(arg(a, 1)));
            case "op" -> {
                server.getPlayerList().op(player(arg(a, 1)));
                Host.print("Made " + a[1] + " a server operator");
            }
            case "mode" -> {
                GameType mode = GameType.byName(arg(a, 1));
                // Only survival and creative are taken here, though the game also has adventure
                // and spectator modes.
                if (mode != GameType.SURVIVAL && mode != GameType.CREATIVE) throw new IllegalArgumentException("mode survival|creative");
                me().setGameMode(mode);
                me().displayClientMessage(Component.literal("Set own game mode to " + mode.getName()), false);
            }
            case "pay" -> {
                BalanceHelper.addBalance(me(), Long.parseLong(arg(a, 1)));
                Host.print("[coinkeep] paid $" + money(Long.parseLong(a[1])) + " to " + actor + ": balance $" + money(BalanceHelper.getBalance(me())));
            }
            case "balance" -> Host.print("[coinkeep] " + actor + " has $" + money(BalanceHelper.getBalance(me())));
            case "give" -> give(lookup(BuiltInRegistries.ITEM, arg(a, 1)), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "book" -> book(List.of(rest.split("\\|")));
            case "place" -> place(lookup(BuiltInRegistries.BLOCK, arg(a, 1)), pos(a, 2),
                    a.length > 5 ? Direction.valueOf(a[5].toUpperCase()) : Direction.NORTH);
            case "use" -> use(pos(a, 1));
            case "useitem" -> useItem();
            case "break" -> breakBlock(pos(a, 1));
            case "tp" -> me().teleportTo(Double.parseDouble(arg(a, 1)), Double.parseDouble(arg(a, 2)), Double.parseDouble(arg(a, 3)));
            case "kill" -> kill(player(arg(a, 1)));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "config" -> {
                String value = rest.substring(arg(a, 1).length()).strip();
                Boot.config(a[1], value);
                Host.print("[config] " + a[1] + " = " + value);
            }
            case "button" -> button(me(), Integer.parseInt(arg(a, 1)));
            case "close" -> me().closeContainer();
            case "screen" -> screen(a.length > 1 ? a[1] : null);
            case "click", "drag", "release" -> mouse(a[0], Double.parseDouble(arg(a, 1)), Double.parseDouble(arg(a, 2)));
            default -> Host.print("? unknown command " + a[0]);
        }
    }

    // ---- players ----

    private static void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalStateException(name + " is already online");
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level, uuid, name);
        ServerPlayer before = saved.remove(uuid);
        if (before != null) {
            // A returning player gets back what the game saved: attachments, inventory, mode and place.
            player.restoreFrom(before, true);
            player.setPos(before.getX(), before.getY(), before.getZ());
            player.setYRot(before.getYRot());
        } else {
            // A first-time player starts at 0,64,0 facing north (yaw 180) rather than at the world
            // spawn.
            player.setPos(0, 64, 0);
            player.setYRot(180);
        }
        server.getPlayerList().placeNewPlayer(player);
        client(player);
        actor = name;
        server.getPlayerList().broadcastSystemMessage(Component.literal(name + " joined the game"), false);
    }

    private static void leave(ServerPlayer player) {
        server.getPlayerList().remove(player);
        // The player's saved data lives only in this map for as long as the process runs; the game
        // writes it to the player-data file instead.
        saved.put(player.getUUID(), player);
        Client c = clients.remove(player.getUUID());
        if (c != null) clientLevel.players().remove(c.player);
        server.getPlayerList().broadcastSystemMessage(Component.literal(player.getScoreboardName() + " left the game"), false);
    }

    private static void kill(ServerPlayer player) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(player)).isCanceled()) {
            Host.print("(" + player.getScoreboardName() + "'s death was cancelled)");
            return;
        }
        server.getPlayerList().broadcastSystemMessage(Component.literal(player.getScoreboardName() + " died"), false);
        // die() is never called on the player, so nothing drops and no death message comes from a
        // damage source; the respawn follows at once and always lands at 0,64,0 rather than at a
        // spawn point.
        ServerPlayer fresh = server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        fresh.teleportTo(0, 64, 0);
    }

    private static ServerPlayer me() {
        if (actor == null) throw new IllegalStateException("no acting player: join or as first");
        return player(actor);
    }

    /** The acting player, if the block is within the server's reach check (eye to block box, 4.5 + 1 blocks, 5 + 1 in creative). */
    private static ServerPlayer reach(BlockPos pos) {
        ServerPlayer p = me();
        double dx = Math.max(0, Math.max(pos.getX() - p.getX(), p.getX() - pos.getX() - 1));
        double eye = p.getY() + 1.62;
        double dy = Math.max(0, Math.max(pos.getY() - eye, eye - pos.getY() - 1));
        double dz = Math.max(0, Math.max(pos.getZ() - p.getZ(), p.getZ() - pos.getZ() - 1));
        double range = p.isCreative() ? 6 : 5.5;
        if (dx * dx + dy * dy + dz * dz > range * range) throw new IllegalStateException(at(pos) + " is out of " + actor + "'s reach (tp closer)");
        return p;
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    // ---- items and blocks ----

    private static void give(Item item, int count) {
        ServerPlayer p = me();
        ItemStack stack = new ItemStack(item, count);
        String what = count + " " + BuiltInRegistries.ITEM.getKey(item);
        // Unlike the game's give command, an empty main hand takes the stack directly, and any
        // overflow is only reported, not dropped at the player's feet.
        if (p.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        else if (!p.getInventory().add(stack)) Host.print("(inventory full: " + stack.getCount() + " left over)");
        Host.print("Gave " + what + " to " + actor);
    }

    private static void book(List<String> pages) {
        ServerPlayer p = me();
        ItemStack held = p.getItemInHand(InteractionHand.MAIN_HAND);
        if (!held.isEmpty()) p.getInventory().add(held);
        ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
        book.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(pages));
        p.setItemInHand(InteractionHand.MAIN_HAND, book);
        Host.print("Gave a book and quill (" + pages.size() + " pages) to " + actor);
    }

    /** As a player facing {@code look} places the block: placement state, setBlock, the place event, setPlacedBy. */
    private static void place(Block block, BlockPos pos, Direction look) {
        ServerPlayer p = reach(pos);
        p.setYRot(switch (look) { case SOUTH -> 0; case WEST -> 90; case EAST -> 270; default -> 180; });
        // The block comes from the command, not from the hand: the player needs no matching item
        // and none is used up, unlike placing a block in the game.
        ItemStack stack = new ItemStack(block);
        BlockPlaceContext context = new BlockPlaceContext(p, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        BlockState old = level.getBlockState(pos);
        if (!context.getClickedPos().equals(pos)) throw new IllegalStateException(at(pos) + " is taken by " + old);
        BlockState state = block.getStateForPlacement(context);
        if (state == null || !state.canSurvive(level, pos)) {
            Host.print("(" + BuiltInRegistries.BLOCK.getKey(block) + " cannot be placed at " + at(pos) + ")");
            return;
        }
        // setBlock runs with flags 3, where BlockItem uses 11, and the place event is posted
        // before setPlacedBy; in NeoForge the event follows the whole item use, setPlacedBy
        // included, and a cancel restores the block snapshots.
        level.setBlock(pos, state, 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, p)).isCanceled()) {
            level.setBlock(pos, old, 3);
            Host.print("(placing " + BuiltInRegistries.BLOCK.getKey(block) + " at " + at(pos) + " was cancelled)");
            return;
        }
        BlockState placed = level.getBlockState(pos);
        if (placed.is(block)) block.setPlacedBy(level, pos, placed, p, stack);
        Host.print("[placed] " + level.getBlockState(pos) + " at " + at(pos));
    }

    /** A right-click on the block with what is in the main hand. */
    private static void use(BlockPos pos) {
        ServerPlayer p = reach(pos);
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), p.getDirection().getOpposite(), pos, false);
        ItemInteractionResult itemResult = state.useItemOn(p.getItemInHand(InteractionHand.MAIN_HAND), level, p, InteractionHand.MAIN_HAND, hit);
        // When the block passes here, the held item's useOn is never tried and no RightClickBlock
        // event is posted, unlike the game's server-side block interaction.
        if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult result = state.useWithoutItem(level, p, hit);
            if (result == InteractionResult.PASS || result == InteractionResult.FAIL) Host.print("(nothing happens: " + result + ")");
        } else if (itemResult == ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION || itemResult == ItemInteractionResult.FAIL) {
            Host.print("(nothing happens: " + itemResult + ")");
        }
    }

    private static void useItem() {
        ServerPlayer p = me();
        ItemStack stack = p.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) throw new IllegalStateException("nothing in the main hand");
        // There is no item cooldown check and no RightClickItem event, both of which the game's
        // useItem has.
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, p, InteractionHand.MAIN_HAND);
        ItemStack after = result.getObject();
        if (after != stack) p.setItemInHand(InteractionHand.MAIN_HAND, after);
        if (after.isEmpty()) p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    private static void breakBlock(BlockPos pos) {
        ServerPlayer p = reach(pos);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) throw new IllegalStateException("nothing to break at " + at(pos));
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p)).isCanceled()) {
            Host.print("(the break was cancelled: " + state + " stays at " + at(pos) + ")");
            return;
        }
        state.getBlock().playerWillDestroy(level, pos, state, p);
        // destroyBlock drops the block's loot whenever the player is not in creative, with no tool
        // check, hunger or item wear; the game's own break goes through playerDestroy and drops
        // only with a fitting tool.
        level.destroyBlock(pos, !p.isCreative());
        Host.print("[broken] " + state + " at " + at(pos));
    }

    // ---- ticks and menus ----

    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            syncClients();
            for (Client c : new ArrayList<>(clients.values())) {
                if (c.screen != null) c.screen.tick();
            }
        }
    }

    /** What the server does with a container button packet. */
    private static void button(ServerPlayer player, int id) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) throw new IllegalStateException(player.getScoreboardName() + " has no menu open");
        if (!menu.stillValid(player)) {
            Host.print("(the menu is out of reach: button " + id + " ignored)");
            return;
        }
        if (!menu.clickMenuButton(player, id)) Host.print("(the menu takes no button " + id + ")");
        // broadcastChanges runs here even when no button was taken and for spectators too; the
        // game's packet handler skips spectators and broadcasts only when clickMenuButton returns
        // true.
        menu.broadcastChanges();
    }

    /** MultiPlayerGameMode.handleInventoryButtonClick on the acting player's client: the packet reaches the server. */
    private static void buttonFromClient(int containerId, int buttonId) {
        // Every client shares the one game mode set in start(), so a button is always taken as
        // coming from the acting player, whichever client's screen sent it.
        ServerPlayer player = me();
        Host.print("[sent " + actor + "] button " + buttonId);
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) button(player, buttonId);
        else Host.print("(container " + containerId + " is not open on the server: ignored)");
    }

    // ---- the client mirror ----

    private static Client client(ServerPlayer sp) {
        return clients.computeIfAbsent(sp.getUUID(), uuid -> {
            Player player = new Player(clientLevel, uuid, sp.getScoreboardName()) {
                @Override
                public boolean isCreative() {
                    // Reads the server player's mode at the moment of the call instead of waiting
                    // for a game-mode packet, as a real client would.
                    ServerPlayer now = server.getPlayerList().getPlayer(getUUID());
                    return now != null && now.isCreative();
                }
            };
            clientLevel.players().add(player);
            return new Client(player);
        });
    }

    /** The client players see their server player's inventory, place and the game time. */
    private static void syncClients() {
        clientLevel.setGameTime(level.getGameTime());
        for (Map.Entry<UUID, Client> e : clients.entrySet()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(e.getKey());
            Player cp = e.getValue().player;
            if (sp == null) continue;
            for (int i = 0; i < sp.getInventory().getContainerSize(); i++) cp.getInventory().setItem(i, sp.getInventory().getItem(i));
            cp.getInventory().selected = sp.getInventory().selected;
            cp.getInventory().offhand = sp.getInventory().offhand;
            cp.setPos(sp.getX(), sp.getY(), sp.getZ());
            cp.setYRot(sp.getYRot());
        }
    }

    /** The block-update packet: the state, and the block entity's update tag loaded into its client copy. */
    private static void mirrorBlock(Level serverLevel, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        clientLevel.setBlock(pos, newState, 3 | 16);
        BlockEntity serverBe = serverLevel.getBlockEntity(pos);
        BlockEntity clientBe = clientLevel.getBlockEntity(pos);
        if (serverBe != null && clientBe != null) {
            // Every block update carries the block entity's update tag here; in the game the data
            // travels only when the block entity's getUpdatePacket gives a packet.
            clientBe.loadWithComponents(serverBe.getUpdateTag(serverLevel.registryAccess()), clientLevel.registryAccess());
        }
    }

    /** The open-screen packet: the client menu from the menu type's factory and the buffer, then its screen. */
    private static void openOnClient(ServerPlayer sp, AbstractContainerMenu menu, MenuType<?> type,
                                     RegistryFriendlyByteBuf buf, Component title) {
        Client c = client(sp);
        syncClients();
        // The buffer is new for each openMenu and read only here, as the client reads its copy off the wire.
        AbstractContainerMenu clientMenu = type.create(menu.containerId, c.player.getInventory(), buf);
        c.serverMenu = menu;
        c.menu = clientMenu;
        c.player.containerMenu = clientMenu;
        c.screen = MenuScreens.createScreen(type, clientMenu, c.player.getInventory(), title);
        if (c.screen != null) c.screen.init(Minecraft.getInstance(), GUI_W, GUI_H);
        Host.print("[screen " + sp.getScoreboardName() + "] " + (c.screen == null ? "no screen registered for "
                + BuiltInRegistries.MENU.getKey(type) : "opened " + c.screen.getClass().getSimpleName()) + ": " + title.getString());
        // Data slots travel as shorts, as the game's container-data packet sends them.
        menu.setSynchronizer((m, index, value) -> {
            if (c.serverMenu == m && c.menu != null) c.menu.setData(index, (short) value);
        });
    }

    private static void closeOnClient(ServerPlayer sp, AbstractContainerMenu menu) {
        Client c = clients.get(sp.getUUID());
        if (c == null || c.serverMenu != menu) return;
        AbstractContainerMenu clientMenu = c.menu;
        if (c.screen != null) Host.print("[screen " + sp.getScoreboardName() + "] closed " + c.screen.getClass().getSimpleName());
        c.serverMenu = null;
        c.menu = null;
        c.screen = null;
        c.player.containerMenu = null;
        clientMenu.removed(c.player);
    }

    private static Client screenClient() {
        Client c = clients.get(me().getUUID());
        if (c == null || c.screen == null) throw new IllegalStateException(actor + " has no screen open");
        return c;
    }

    private static void screen(String file) {
        Client c = screenClient();
        BufferedImage image = new BufferedImage(GUI_W * PNG_SCALE, GUI_H * PNG_SCALE, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = frame(c.screen, image, PNG_SCALE);
        Host.print("[screen " + actor + "] " + c.screen.getClass().getSimpleName() + " " + GUI_W + "x" + GUI_H
                + (file == null ? "" : " -> " + file));
        for (String s : graphics.drawnText()) Host.print("  " + s);
        if (file != null) {
            try {
                ImageIO.write(image, "png", new File(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** One frame: a plain world (sky over grass) behind the screen, the screen at the mouse, then the deferred tooltips. */
    private static GuiGraphics frame(Screen screen, BufferedImage image, int scale) {
        Graphics2D world = image.createGraphics();
        world.setColor(new Color(0x7DA7D9));
        world.fillRect(0, 0, image.getWidth(), image.getHeight() / 2);
        world.setColor(new Color(0x5D8A3A));
        world.fillRect(0, image.getHeight() / 2, image.getWidth(), image.getHeight() - image.getHeight() / 2);
        world.dispose();
        GuiGraphics graphics = new GuiGraphics(image, scale);
        screen.render(graphics, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0f);
        graphics.flush();
        return graphics;
    }

    private static void mouse(String what, double x, double y) {
        Screen screen = screenClient().screen;
        double dx = mouseX < 0 ? 0 : x - mouseX, dy = mouseY < 0 ? 0 : y - mouseY;
        mouseX = x;
        mouseY = y;
        // The game draws a frame with the mouse at its new place before the event arrives.
        frame(screen, new BufferedImage(GUI_W, GUI_H, BufferedImage.TYPE_INT_ARGB), 1);
        boolean taken = switch (what) {
            // Always the left button (0); right clicks and held modifier keys, which the game
            // passes to screens, are not modelled.
            case "click" -> screen.mouseClicked(x, y, 0);
            case "drag" -> screen.mouseDragged(x, y, 0, dx, dy);
            default -> screen.mouseReleased(x, y, 0);
        };
        if (!taken) Host.print("(the screen takes no " + what + " at " + (int) x + "," + (int) y + ")");
    }

    // ---- parsing ----

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException(a[0] + ": missing argument " + i);
        return a[i];
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(arg(a, i)), Integer.parseInt(arg(a, i + 1)), Integer.parseInt(arg(a, i + 2)));
    }

    /** A registry entry by id; an id without a namespace is looked up in highroller, then minecraft. */
    private static <T> T lookup(Registry<T> registry, String id) {
        for (String full : id.contains(":") ? List.of(id) : List.of("highroller:" + id, "minecraft:" + id)) {
            ResourceLocation location = ResourceLocation.tryParse(full);
            if (location != null && registry.containsKey(location)) return registry.get(location);
        }
        throw new IllegalArgumentException("unknown id " + id);
    }

    private static String at(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static String money(long amount) {
        return String.format("%,d", amount);
    }
}
