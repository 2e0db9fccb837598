/*
 * Tests GlobalBridge through Harness. The tests cover enabling against the real plugin.yml, player
 * data kept across quit, rejoin and reload, and invisibility events from potions. Each test
 * enables a fresh plugin, which clears recorded events and timers, while reset empties the online
 * list so that players do not leak from one test into the next.
 */
package me.evrerex.datas;

import static me.evrerex.datas.Harness.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.Collections;

import me.evrerex.datas.events.InvisibilityAddedEvent;
import me.evrerex.datas.events.InvisibilityRemovedEvent;
import me.evrerex.datas.lunar.lunarutils.commands.EmoteCommand;
import me.evrerex.datas.lunar.lunarutils.commands.LunarClientCommand;

import net.minecraft.server.v1_8_R3.PacketPlayInArmAnimation;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GlobalBridgeTest {

    @BeforeEach
    void reset() {
        // enable keeps players online to model a reload, so only this clears them between tests.
        online.clear();
    }

    @Test
    void enableSetsTheCommandsOfPluginYml() throws Exception {
        GlobalBridge plugin = enable();
        assertInstanceOf(LunarClientCommand.class, plugin.getCommand("lc").getExecutor());
        assertInstanceOf(EmoteCommand.class, plugin.getCommand("emote").getExecutor());
        assertFalse(plugin.getCommand("emote").getUsage().isEmpty());
        // Without it, Bukkit refuses every message on the channel.
        assertTrue(server.getMessenger().isOutgoingChannelRegistered(plugin, "Lunar-Client"));
    }

    @Test
    void joinMakesOnePlayerDataAndAReloadMakesItForPlayersOnline() throws Exception {
        GlobalBridge plugin = enable();
        Player bob = join("Bob", false, false);
        PlayerData data = PlayerData.getPlayer(bob.getUniqueId());
        data.setData("TAG", "&c[T]");
        quit(bob);
        bob = join("Bob", false, false);
        // assertSame shows that the entry survives a quit: rejoining finds the same object rather
        // than a new one.
        assertSame(data, PlayerData.getPlayer(bob.getUniqueId()));
        assertEquals("&c[T]", data.getData("TAG"));
        data.setData("TAG", null);
        assertNull(data.getData("TAG"));

        // A reload: the handler goes on disable, and the new instance has data before a swing.
        plugin.onDisable();
        // Runs the tasks queued on the channel's event loop, so work scheduled there on disable is
        // done before the pipeline is checked.
        channel(bob).runPendingTasks();
        assertNull(channel(bob).pipeline().get("Bob"));
        enable();
        assertNotNull(PlayerData.getPlayer(bob.getUniqueId()));
        // The swing packet must pass through the pipeline unchanged and come out at the end.
        channel(bob).writeInbound(new PacketPlayInArmAnimation());
        assertInstanceOf(PacketPlayInArmAnimation.class, channel(bob).readInbound());
    }

    @Test
    void invisibilityPotionsFireAddedThenRemovedOnceTheEffectIsGone() throws Exception {
        enable();
        Player bob = join("Bob", false, false);
        Player carl = join("Carl", false, false);
        // The first consumed potion must fire nothing; the second potion and the mocked splash on
        // Carl must each fire one added event.
        call(new PlayerItemConsumeEvent(bob, new ItemStack(Material.POTION, 1, (short) 8193)));
        assertTrue(fired.isEmpty());
        call(new PlayerItemConsumeEvent(bob, new ItemStack(Material.POTION, 1, (short) 8270)));
        // Deep stubs let the getPotion().getEffects() chain be stubbed in one call; getHandlers
        // runs the real method so that the plugin manager can find listeners.
        PotionSplashEvent splash = mock(PotionSplashEvent.class, RETURNS_DEEP_STUBS);
        when(splash.getPotion().getEffects()).thenReturn(Collections.singletonList(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0)));
        when(splash.getAffectedEntities()).thenReturn(Collections.singletonList(carl));
        when(splash.getHandlers()).thenCallRealMethod();
        call(splash);
        assertEquals(2, fired.size());
        assertTrue(fired.stream().allMatch(e -> e instanceof InvisibilityAddedEvent));

        // Carl still reports the effect, while Bob's mock returns an empty collection, so one
        // timer pass fires a removed event for Bob only.
        when(carl.getActivePotionEffects()).thenReturn(Collections.singletonList(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0)));
        timers.forEach(Runnable::run);
        assertEquals(3, fired.size());
        assertEquals(bob, ((InvisibilityRemovedEvent) fired.get(2)).getPlayer());
        // A second pass fires nothing more, so the removal is reported once per player.
        timers.forEach(Runnable::run);
        assertEquals(3, fired.size());
    }
}
