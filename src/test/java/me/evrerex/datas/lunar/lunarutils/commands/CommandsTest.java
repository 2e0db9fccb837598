/*
 * Tests the emote and lc commands through the harness. Commands are run as a given sender and the
 * messages they send are returned. The emote menu is opened and clicked, and emote packets are
 * read back per player. An emote packet is checked as id 26, then the emoting player's UUID as two
 * longs, then the emote id as an int.
 */
package me.evrerex.datas.lunar.lunarutils.commands;

import static me.evrerex.datas.Harness.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.*;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import me.evrerex.datas.menus.ItemMenu;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {

    @BeforeEach
    void enablePlugin() throws Exception {
        online.clear();
        enable();
    }

    /**
     * Reading moves the buffer's reader index, so each packet can be checked only once.
     */
    private static void assertEmote(ByteBuf packet, Player player, int emoteId) {
        assertEquals(26, readVarInt(packet));
        assertEquals(player.getUniqueId(), new UUID(packet.readLong(), packet.readLong()));
        assertEquals(emoteId, packet.readInt());
    }

    private static String name(ItemMenu menu, int slot) {
        return menu.getItem(slot).getIcon().getItemMeta().getDisplayName();
    }

    @Test
    void emoteMenuPlaysAClickedEmoteForEveryLunarPlayer() {
        Player alice = join("Alice", true, false);
        // With only core.emotes.wave denied, HANDS_UP is still in slot 9 and BONELESS in slot 35,
        // as asserted below.
        when(alice.hasPermission(anyString())).thenAnswer(i -> !i.getArgument(0).equals("core.emotes.wave"));
        Player carl = join("Carl", true, false);
        Player bob = join("Bob", false, false);

        // Without an argument the command sends Alice no message and opens the emote menu for her.
        assertEquals(Collections.emptyList(), run(alice, "emote"));
        ItemMenu menu = openMenu(alice);
        assertEquals("\u00a76Emotes :D", menu.getName().replace('&', '\u00a7'));
        assertEquals("\u00a75HANDS_UP", name(menu, 9));
        assertEquals("\u00a75BONELESS", name(menu, 35));
        assertNotNull(menu.getItem(53));

        // Clicking slot 10 is cancelled and closes the inventory. Emote 2 by Alice goes to Alice
        // and Carl, both joined with true as the second flag, but not to Bob.
        assertTrue(click(alice, 10).isCancelled());
        verify(alice).closeInventory();
        assertEmote(packets(alice).get(0), alice, 2);
        assertEmote(packets(carl).get(0), alice, 2);
        assertTrue(packets(bob).isEmpty());
    }

    @Test
    void emoteOnAnotherPlayerAndItsRefusals() {
        Player alice = join("Alice", true, true);
        Player bob = join("Bob", false, true);
        run(alice, "emote Bob");
        click(alice, 9);
        // With Bob as the target, slot 9 plays emote 0 under Bob's UUID. Alice's packet sits at
        // index 4, after the four packets she got on joining with both flags true.
        assertEmote(packets(alice).get(4), bob, 0);

        // An unknown name gives no message and two names give the usage line. Bob without the
        // client and the console are refused, and Bob gets no menu.
        assertEquals(Collections.emptyList(), run(alice, "emote Nobody"));
        assertEquals(Collections.singletonList("/emote [jugador]"), run(alice, "emote Bob Carl"));
        assertEquals(Collections.singletonList("\u00a7cTienes que usar con LunarClient para usar los emotes."), run(bob, "emote"));
        assertEquals(Collections.singletonList("This command doesn't support execution from console."),
                run(mock(ConsoleCommandSender.class), "emote"));
        assertNull(openMenu(bob));
    }

    @Test
    void lcTellsWhetherAPlayerRunsLunarClient() {
        Player alice = join("Alice", true, false);
        Player bob = join("Bob", false, false);
        // Bob can ask about another player even though he is not running the client himself.
        assertEquals(Collections.singletonList("\u00a7aAlice est\u00e1 usando Lunar Client."), run(bob, "lc Alice"));
        run(alice, "lc");
        run(alice, "lc Bob");
        // The three messages come from lc, lc Bob and lc Nobody in order, so run's result includes
        // earlier messages to the same sender.
        assertEquals(Arrays.asList("\u00a7aAlice est\u00e1 usando Lunar Client.", "\u00a7cBob no est\u00e1 usando Lunar Client.",
                "\u00a7cNobody no est\u00e1 conectado."), run(alice, "lc Nobody"));
        // The console has no player of its own, so lc with no name only gets the usage line.
        assertEquals(Collections.singletonList("/lc [jugador]"), run(mock(ConsoleCommandSender.class), "lc"));
    }
}
