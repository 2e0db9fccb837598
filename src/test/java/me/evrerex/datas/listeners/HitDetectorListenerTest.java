/*
 * Tests hit detection and staff nametags on a plugin enabled by the harness. Fake players join,
 * arm-swing packets are pushed into each player's channel, and Bukkit events are fired by hand.
 * The first test checks three things about click counting: a swing right after a left click on a
 * block is skipped, a backdated cooldown lets swings count again, and counts expire after about a
 * second. The second test checks that staff flagged through StaffUpdateEvent get ping and CPS
 * lines over other players, that running the timers refreshes them, and that removing staff status
 * clears them.
 */
package me.evrerex.datas.listeners;

import static me.evrerex.datas.Harness.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mock;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.evrerex.datas.GlobalBridge;
import me.evrerex.datas.PlayerData;
import me.evrerex.datas.events.StaffUpdateEvent;

import net.minecraft.server.v1_8_R3.PacketPlayInArmAnimation;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HitDetectorListenerTest {

    private GlobalBridge plugin;

    @BeforeEach
    void enablePlugin() throws Exception {
        // Clearing the shared online list keeps players from an earlier test out of the indexes
        // used below.
        online.clear();
        plugin = enable();
    }

    private static void swing(Player player) {
        channel(player).writeInbound(new PacketPlayInArmAnimation());
        // Reading the packet back from the inbound end shows the listener passes the swing on
        // instead of swallowing it.
        assertInstanceOf(PacketPlayInArmAnimation.class, channel(player).readInbound());
    }

    @Test
    void swingsCountForOneSecondButNotRightAfterABlockClick() throws Exception {
        Player bob = join("Bob", false, false);
        swing(bob);
        swing(bob);
        assertEquals(2, plugin.getDetectorListener().getClicks(bob));

        // The swing after this left click on a block is not counted, so the count stays at 2.
        call(new PlayerInteractEvent(bob, Action.LEFT_CLICK_BLOCK, null, mock(Block.class), BlockFace.UP));
        swing(bob);
        assertEquals(2, plugin.getDetectorListener().getClicks(bob));
        call(new PlayerInteractEvent(bob, Action.LEFT_CLICK_AIR, null, null, BlockFace.UP));
        // Backdating Bob's cooldown entry by 501 ms after a left click in air lets the next swing
        // count again, giving 3.
        PlayerListener.playerCooldown.put(bob, System.currentTimeMillis() - 501);
        swing(bob);
        assertEquals(3, plugin.getDetectorListener().getClicks(bob));

        // Sleeping just over a second lets the three counted swings age out, so the count falls to
        // 0.
        Thread.sleep(1001);
        assertEquals(0, plugin.getDetectorListener().getClicks(bob));

        quit(bob);
        assertNull(channel(bob).pipeline().get("Bob"));
    }

    @Test
    void staffOnLunarSeePingAndCpsOverEachPlayerUntilTheyLeaveStaff() throws Exception {
        Player alice = join("Alice", true, false);
        Player vanillaStaff = join("Victor", false, false);
        Player bob = join("Bob", false, false);
        PlayerData bobData = PlayerData.getPlayer(bob.getUniqueId());
        // These values build Bob's second line: "[V] " for vanish, the red code, his name, then
        // the tag with & turned into a section sign.
        bobData.setData("VANISH", true);
        bobData.setData("T-COLOR", "\u00a7c");
        bobData.setData("TAG", "&6[T]");
        for (Player staff : Arrays.asList(alice, vanillaStaff)) {
            PlayerData.getPlayer(staff.getUniqueId()).setData("STAFF", true);
            call(new StaffUpdateEvent(staff, PlayerData.getPlayer(staff.getUniqueId())));
        }

        swing(bob);
        // One swing sends Alice exactly one packet, with ping 42 and 1 CPS on the upper line.
        assertEquals(1, packets(alice).size());
        assertEquals(Arrays.asList("\u00a7b42ms | 1CPS", "\u00a77[V] \u00a7cBob \u00a76[T]"), nametag(packets(alice).get(0), bob));

        // The timers send one refresh per online player after the first packet, so the player at
        // index i is at packet 1 + i. Alice, at index 0, shows 0 CPS, and Bob, at index 2, still
        // shows 1.
        timers.forEach(Runnable::run);
        List<List<String>> refreshed = online.stream()
                .map(p -> nametag(packets(alice).get(1 + online.indexOf(p)), p)).collect(Collectors.toList());
        assertEquals(Arrays.asList("\u00a7b42ms | 0CPS", "\u00a75Alice"), refreshed.get(0));
        assertEquals(Arrays.asList("\u00a7b42ms | 1CPS", "\u00a77[V] \u00a7cBob \u00a76[T]"), refreshed.get(2));
        // Victor is staff but was joined with false as the second flag, and he gets nothing.
        assertTrue(packets(vanillaStaff).isEmpty());

        PlayerData.getPlayer(alice.getUniqueId()).setData("STAFF", null);
        call(new StaffUpdateEvent(alice, PlayerData.getPlayer(alice.getUniqueId())));
        // With three players online, the clearing packets follow the 1 swing packet and 3
        // refreshes, so they start at index 4.
        for (Player p : online) {
            assertNull(nametag(packets(alice).get(4 + online.indexOf(p)), p));
        }
        swing(bob);
        timers.forEach(Runnable::run);
        // A later swing and timer run add nothing: 4 + 3 = 7 packets in all.
        assertEquals(7, packets(alice).size());
    }
}
