/*
 * Tests LunarClientAPI through the harness. It covers which joined players count as Lunar users
 * and what staff receive when their client registers. It also covers the register and unregister
 * events fired as the Lunar-Client channel comes and goes, and the byte layout of waypoint
 * packets. Packets are read back with the harness varint and string readers in the order they were
 * written.
 */
package me.evrerex.datas.lunar;

import static me.evrerex.datas.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;

import me.evrerex.datas.lunar.event.LCPlayerRegisterEvent;
import me.evrerex.datas.lunar.event.LCPlayerUnregisterEvent;
import me.evrerex.datas.lunar.nethandler.shared.LCPacketWaypointAdd;
import me.evrerex.datas.lunar.nethandler.shared.LCPacketWaypointRemove;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.event.player.PlayerUnregisterChannelEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LunarClientAPITest {

    @BeforeEach
    void enablePlugin() throws Exception {
        online.clear();
        enable();
    }

    @Test
    void staffGetEveryModuleAndTheNotificationOnceTheirClientRegisters() {
        // Only Alice, joined with both flags true, receives packets: three module packets and then
        // one notification.
        Player alice = join("Alice", true, true);
        Player bob = join("Bob", false, true);
        Player carl = join("Carl", true, false);

        assertEquals(4, packets(alice).size());
        List<String> modules = Arrays.asList("XRAY", "NAME_TAGS", "BUNNY_HOP");
        // Each module packet is id 12, then the module name, then a true flag, in the order XRAY,
        // NAME_TAGS, BUNNY_HOP.
        for (int i = 0; i < modules.size(); i++) {
            ByteBuf packet = packets(alice).get(i);
            assertEquals(12, readVarInt(packet));
            assertEquals(modules.get(i), readString(packet));
            assertTrue(packet.readBoolean());
        }
        ByteBuf notification = packets(alice).get(3);
        // The fourth packet is id 9, then the message, then 3000 as a long, then the string INFO.
        assertEquals(9, readVarInt(notification));
        assertEquals("\u00a7bHas iniciado sesi\u00f3n como Staff.", readString(notification));
        assertEquals(3000, notification.readLong());
        assertEquals("INFO", readString(notification));
        assertTrue(packets(bob).isEmpty());
        assertTrue(packets(carl).isEmpty());

        // What was held for a player who quits before registering is dropped.
        quit(bob);
        // The channel is added by hand so the register event matches the player's channel list,
        // yet Bob has already quit.
        bob.getListeningPluginChannels().add("Lunar-Client");
        call(new PlayerRegisterChannelEvent(bob, "Lunar-Client"));
        assertTrue(packets(bob).isEmpty());
    }

    @Test
    void registerAndUnregisterOrQuitOfTheLunarChannelFireEvents() {
        Player alice = join("Alice", true, false);
        Player bob = join("Bob", false, false);
        Player carl = join("Carl", true, false);
        // A channel other than Lunar-Client fires nothing, so only the registrations of Alice and
        // Carl, both joined with true as the second flag, are recorded.
        call(new PlayerRegisterChannelEvent(bob, "BungeeCord"));
        assertEquals(Arrays.asList(LCPlayerRegisterEvent.class, LCPlayerRegisterEvent.class), firedTypes());
        assertTrue(LunarClientAPI.getInstance().isRunningLunarClient(alice));
        assertFalse(LunarClientAPI.getInstance().isRunningLunarClient(bob));

        // Alice's unregister comes from dropping the channel, and her later quit adds no second
        // event. Bob's quit adds none because he never registered, leaving Alice then Carl.
        alice.getListeningPluginChannels().remove("Lunar-Client");
        call(new PlayerUnregisterChannelEvent(alice, "Lunar-Client"));
        quit(alice);
        quit(bob);
        quit(carl);
        assertEquals(Arrays.asList(LCPlayerRegisterEvent.class, LCPlayerRegisterEvent.class,
                LCPlayerUnregisterEvent.class, LCPlayerUnregisterEvent.class), firedTypes());
        assertEquals(alice, ((LCPlayerUnregisterEvent) fired.get(2)).getPlayer());
        assertEquals(carl, ((LCPlayerUnregisterEvent) fired.get(3)).getPlayer());
    }

    @Test
    void waypointPacketsFollowTheWireFormat() {
        // This exact comparison fixes every field's order and width, so any layout change to the
        // add packet breaks it.
        assertArrayEquals(new byte[] {23, 1, 'A', 5, 'w', 'o', 'r', 'l', 'd', 0, 0, 0, -1, 0, 0, 1, 0,
                -1, -1, -1, -1, 0, 0, 0, 2, 1, 0}, new LCPacketWaypointAdd("A", "world", 255, 256, -1, 2, true, false).toBytes());
        // A 200-byte name needs a two-byte varint length: 200 is 0x48 with the continuation bit
        // set, so 0xC8, followed by 1, after packet id 24.
        byte[] longName = new byte[200];
        Arrays.fill(longName, (byte) 'x');
        // In UTF-8 é takes two bytes, so the packet has 1 id + 2 length + 200 name + 1 length + 2
        // bytes = 206.
        byte[] remove = new LCPacketWaypointRemove(new String(longName), "\u00e9").toBytes();
        assertArrayEquals(new byte[] {24, (byte) 0xC8, 1}, Arrays.copyOf(remove, 3));
        assertArrayEquals(new byte[] {2, (byte) 0xC3, (byte) 0xA9}, Arrays.copyOfRange(remove, 203, 206));
        assertEquals(206, remove.length);
    }
}
