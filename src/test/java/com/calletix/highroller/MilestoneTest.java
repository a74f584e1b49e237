/*
 * Boots the mod on a server with one real ServerPlayer, places a dice table, funds the player and
 * drives the table through its menu. Advancement progress is checked before and after the first
 * bet. The test then grants every capstone member but the last through CasinoAdvancements.grant
 * and confirms the capstone is still open. It grants the last member and confirms the capstone
 * completes, with done() reading each result from the server's loaded advancements in the mod's
 * namespace.
 */
package com.calletix.highroller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletix.highroller.dice.DiceTableMenu;
import com.calletix.highroller.quest.CasinoAdvancements;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import standin.Boot;

/**
 * The milestones, which no gametest reaches (mock players are not server players): a real player's
 * first bet at a table grants {@code first_bet} from the shipped advancement files, and the capstone
 * follows the last of its members, not before.
 */
class MilestoneTest {
    @Test
    void firstBetAtATableGrantsFirstBetAndTheLastMemberGrantsTheCapstone() {
        Boot.loadMod(false);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer alice = new ServerPlayer(server, level, UUID.randomUUID(), "Alice");
        server.getPlayerList().placeNewPlayer(alice);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, ModBlocks.DICE_TABLE.get().defaultBlockState(), 3);
        // Credits 1,000 so the player has money for the bet placed below.
        Highroller.WALLET.credit(alice, 1_000);

        // Using the block with an empty hand at its centre, hit on the north face, is what opens
        // DiceTableMenu for the player.
        level.getBlockState(pos).useWithoutItem(level, alice, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        assertTrue(alice.containerMenu instanceof DiceTableMenu, "using the dice table opens its menu");
        assertFalse(done(server, alice, CasinoAdvancements.FIRST_BET), "no bet yet");
        // Pressing the button through the server-side menu sends the bet down the same
        // clickMenuButton path a client button press reaches.
        alice.containerMenu.clickMenuButton(alice, DiceTableMenu.BTN_UNDER);
        assertTrue(done(server, alice, CasinoAdvancements.FIRST_BET), "the first bet grants first_bet");

        List<String> members = CasinoAdvancements.CAPSTONE_MEMBERS;
        // subList(0, size - 1) leaves out only the last member, so with four members three are
        // granted here.
        for (String member : members.subList(0, members.size() - 1)) CasinoAdvancements.grant(alice, member);
        assertFalse(done(server, alice, CasinoAdvancements.HIGH_ROLLER), "one member still missing");
        CasinoAdvancements.grant(alice, members.get(members.size() - 1));
        assertTrue(done(server, alice, CasinoAdvancements.HIGH_ROLLER), "the last member grants the capstone");
    }

    private static boolean done(MinecraftServer server, ServerPlayer player, String id) {
        // getOrStartProgress gives fresh progress for an advancement the player has not started,
        // so an id never granted reads as not done.
        return player.getAdvancements()
                .getOrStartProgress(server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("highroller", id)))
                .isDone();
    }
}
