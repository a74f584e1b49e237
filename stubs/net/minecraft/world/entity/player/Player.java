/** Stand-in for Minecraft's Player (host is not available here): name, inventory, hands, abilities; a plain Player opens and hears nothing. */
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** The open menu, or null when none is open. */
    @Nullable
    public AbstractContainerMenu containerMenu;

    public Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    public abstract boolean isCreative();

    public Component getName() { return Component.literal(name); }

    public String getScoreboardName() { return name; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else inventory.offhand = stack;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public boolean hasPermissions(int level) { return false; }

    /** NeoForge's openMenu with extra data for the client; only a ServerPlayer opens anything. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    /** Drops a stack at the player's feet; nothing picks it up in the stand-in. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        return new ItemEntity(level(), getX(), getY(), getZ(), stack);
    }
}
