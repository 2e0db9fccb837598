/*
 * Shared test fixture: a static initializer installs a partly mocked Server as Bukkit's server,
 * and static helpers drive it. online, timers and fired are the shared state. join and quit edit
 * online, the mocked scheduler keeps every repeating task in timers for tests to run by hand, and
 * Recorder appends plugin events to fired. enable must come before join so that the listeners
 * exist. packets, run, openMenu and click read back what the code under test did from Mockito's
 * record of calls on the player and sender mocks.
 */
package me.evrerex.datas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.*;
import java.util.stream.Collectors;

import me.evrerex.datas.listeners.PlayerListener;
import me.evrerex.datas.menus.ItemMenu;

import net.minecraft.server.v1_8_R3.*;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scheduler.*;

/**
 * A Mockito Server with Bukkit's real plugin manager, and players whose connection is an
 * EmbeddedChannel. GlobalBridge is enabled as the server does it, with the real plugin.yml.
 */
public final class Harness {

    /**
     * Backs getOnlinePlayers and getPlayer; tests clear it themselves.
     */
    public static final List<Player> online = new ArrayList<>();
    /**
     * These tasks never run on their own; a test runs each one to act as a tick.
     */
    public static final List<Runnable> timers = new ArrayList<>();
    public static final List<Event> fired = new ArrayList<>();
    /**
     * Parsed again from plugin.yml on each enable, and searched by getPluginCommand and run.
     */
    private static List<Command> commands = new ArrayList<>();
    /**
     * Spigot's Server declares getOnlinePlayers under two return types, which a mock of Server
     * confuses; declared here, the call is told apart.
     */
    public abstract static class TestServer implements Server {
        @Override
        public List<Player> getOnlinePlayers() {
            return online;
        }
    }

    /**
     * The real method answers getOnlinePlayers; the stubs below use doReturn and doAnswer, because
     * when(...) would call the method while stubbing it.
     */
    public static final Server server = mock(TestServer.class, CALLS_REAL_METHODS);

    static {
        // An exception in a listener is logged by the plugin manager: here it fails the test.
        Logger logger = Logger.getLogger("server");
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                // Only SEVERE records fail the test; warnings pass.
                if (record.getLevel() == Level.SEVERE) {
                    // The error is thrown out of the logger call, through the plugin manager, into
                    // the test.
                    throw new AssertionError(record.getMessage(), record.getThrown());
                }
            }
            public void flush() { }
            public void close() { }
        });
        doReturn(logger).when(server).getLogger();
        // A real SimplePluginManager, so @EventHandler registration and callEvent behave as they
        // do on a server.
        doReturn(new SimplePluginManager(server, new SimpleCommandMap(server))).when(server).getPluginManager();
        doReturn(CraftItemFactory.instance()).when(server).getItemFactory();
        // A real StandardMessenger, so the checks on channel registration apply.
        doReturn(new StandardMessenger()).when(server).getMessenger();
        // Exact name match over online, returning null when no player matches.
        doAnswer(a -> online.stream().filter(p -> p.getName().equals(a.getArgument(0))).findFirst().orElse(null))
                .when(server).getPlayer(anyString());
        doAnswer(a -> commands.stream().filter(c -> c.getName().equals(a.getArgument(0))).findFirst().orElse(null))
                .when(server).getPluginCommand(anyString());
        // Each created inventory is a mock whose holder is the first argument; this is how an
        // ItemMenu is found again from its inventory.
        doAnswer(a -> {
            Inventory inventory = mock(Inventory.class);
            when(inventory.getHolder()).thenReturn(a.getArgument(0));
            return inventory;
        }).when(server).createInventory(any(), anyInt(), anyString());
        BukkitScheduler scheduler = mock(BukkitScheduler.class);
        // Captures the Runnable instead of scheduling it, and returns a bare mock task.
        doAnswer(a -> {
            timers.add(a.getArgument(1));
            return mock(BukkitTask.class);
        }).when(scheduler).runTaskTimer(any(Plugin.class), any(Runnable.class), anyLong(), anyLong());
        doReturn(scheduler).when(server).getScheduler();
        // Bukkit.setServer refuses a second server, so this runs once, in a static block.
        Bukkit.setServer(server);
    }

    /** Enables a new GlobalBridge; players already online stay, as on a reload. */
    public static GlobalBridge enable() throws Exception {
        // Drops the listeners of the previous instance so that events are not handled twice.
        HandlerList.unregisterAll();
        timers.clear();
        fired.clear();
        // PlayerListener's static collections outlive an instance, so they are emptied for each
        // enable.
        PlayerListener.staffs.clear();
        PlayerListener.playerCooldown.clear();
        // A mock with real methods, so onEnable runs the real code while getServer, getDescription
        // and the others are stubbed.
        GlobalBridge plugin = mock(GlobalBridge.class, withSettings().defaultAnswer(CALLS_REAL_METHODS));
        doReturn(server).when(plugin).getServer();
        doReturn(true).when(plugin).isEnabled();
        doReturn(new PluginDescriptionFile(Harness.class.getResourceAsStream("/plugin.yml"))).when(plugin).getDescription();
        doReturn(new JavaPluginLoader(server)).when(plugin).getPluginLoader();
        // Parsed before onEnable so that getCommand finds the commands through getPluginCommand.
        commands = PluginCommandYamlParser.parse(plugin);
        plugin.onEnable();
        // Registered after onEnable, so Recorder only sees events fired from then on.
        server.getPluginManager().registerEvents(new Recorder(), plugin);
        return plugin;
    }

    /** Records every event that other plugins could listen to. */
    public static class Recorder implements Listener {
        @EventHandler
        public void on(me.evrerex.datas.lunar.event.LCPlayerRegisterEvent e) { fired.add(e); }
        @EventHandler
        public void on(me.evrerex.datas.lunar.event.LCPlayerUnregisterEvent e) { fired.add(e); }
        @EventHandler
        public void on(me.evrerex.datas.events.InvisibilityAddedEvent e) { fired.add(e); }
        @EventHandler
        public void on(me.evrerex.datas.events.InvisibilityRemovedEvent e) { fired.add(e); }
    }

    public static List<Class<?>> firedTypes() {
        return fired.stream().map(Object::getClass).collect(Collectors.toList());
    }

    public static void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** A player whose connection has the server's "packet_handler"; lunar clients register the channel. */
    public static CraftPlayer join(String name, boolean lunar, boolean op) {
        // A CraftPlayer mock, so that getHandle can return an NMS player that holds the
        // connection.
        CraftPlayer player = mock(CraftPlayer.class);
        when(player.getName()).thenReturn(name);
        // nameUUIDFromBytes makes the UUID depend only on the name, so rejoining as "Bob" gives
        // the same UUID and the same PlayerData entry.
        when(player.getUniqueId()).thenReturn(UUID.nameUUIDFromBytes(name.getBytes()));
        // op true grants every permission check; false denies all of them.
        when(player.hasPermission(anyString())).thenReturn(op);
        Set<String> channels = new HashSet<>();
        // A live mutable set: whatever is added to it is what isRunningLunarClient sees.
        when(player.getListeningPluginChannels()).thenReturn(channels);
        EntityPlayer handle = mock(EntityPlayer.class);
        // ping is a public field, which stubbing does not reach, so it is set directly.
        handle.ping = 42;
        NetworkManager network = mock(NetworkManager.class);
        // An EmbeddedChannel runs its pipeline on the test thread, so tests can write inbound
        // packets and read what comes out.
        network.channel = new EmbeddedChannel(new ChannelInboundHandlerAdapter());
        // addFirst puts the named handler at the head, so code under test can place its own
        // handler relative to "packet_handler".
        network.channel.pipeline().addFirst("packet_handler", new ChannelInboundHandlerAdapter());
        // The PlayerConnection constructor links itself into handle.playerConnection and keeps the
        // network manager, which is the path that channel() reads.
        new PlayerConnection(mock(MinecraftServer.class), network, handle);
        when(player.getHandle()).thenReturn(handle);
        // Added before the join event, so listeners that go over the online players see the
        // newcomer.
        online.add(player);
        call(new PlayerJoinEvent(player, null));
        // The channel is registered only after join, so packets sent during join go to
        // LunarClientAPI's pending queue first.
        if (lunar) {
            channels.add("Lunar-Client");
            call(new PlayerRegisterChannelEvent(player, "Lunar-Client"));
        }
        return player;
    }

    public static EmbeddedChannel channel(Player player) {
        return (EmbeddedChannel) ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel;
    }

    public static void quit(Player player) {
        // Removed before the quit event, so quit listeners no longer find the player in online.
        online.remove(player);
        call(new PlayerQuitEvent(player, null));
        // Runs any tasks that quit handling queued on the channel.
        channel(player).runPendingTasks();
    }

    /** The Lunar packets sent to player, oldest first. */
    public static List<ByteBuf> packets(Player player) {
        // Reads the whole invocation record, so the list builds up over the test; each message
        // must be on the Lunar channel.
        return mockingDetails(player).getInvocations().stream()
                .filter(i -> i.getMethod().getName().equals("sendPluginMessage"))
                .peek(i -> assertEquals("Lunar-Client", i.getArgument(1)))
                .map(i -> Unpooled.wrappedBuffer((byte[]) i.getArgument(2)))
                .collect(Collectors.toList());
    }

    /**
     * Reverse of writeVarInt: 0xAC, 0x02 gives 44 | 2 << 7 = 300.
     */
    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public static String readString(ByteBuf buf) {
        // Reads the VarInt length, then that many bytes, and decodes them as UTF-8.
        return buf.readBytes(readVarInt(buf)).toString(StandardCharsets.UTF_8);
    }

    /** The lines of a nametags packet (id 7) about target, or null for a reset. */
    public static List<String> nametag(ByteBuf packet, Player target) {
        assertEquals(7, readVarInt(packet));
        assertEquals(target.getUniqueId(), new UUID(packet.readLong(), packet.readLong()));
        // A false present flag is a reset, and nothing follows it.
        if (!packet.readBoolean()) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (int count = readVarInt(packet); count > 0; count--) {
            lines.add(readString(packet));
        }
        return lines;
    }

    /** Runs a command line as the server does, then returns all that sender was told. */
    public static List<String> run(CommandSender sender, String line) {
        // Split on single spaces; the first word must be a command from plugin.yml, or get()
        // throws.
        String[] words = line.split(" ");
        Command command = commands.stream().filter(c -> c.getName().equals(words[0])).findFirst().get();
        // PluginCommand.execute checks that the plugin is enabled (stubbed in enable), calls the
        // executor, and sends the usage when it returns false.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        // Returns every message sent so far in the test, not just those from this command.
        return mockingDetails(sender).getInvocations().stream()
                .filter(i -> i.getMethod().getName().equals("sendMessage"))
                .map(i -> (String) i.getArgument(0)).collect(Collectors.toList());
    }

    /** The menu last opened for player, or null. */
    public static ItemMenu openMenu(Player player) {
        // reduce keeps the last opening, so a menu reached by going back counts as open.
        return mockingDetails(player).getInvocations().stream()
                .filter(i -> i.getMethod().getName().equals("openInventory"))
                .map(i -> (ItemMenu) ((Inventory) i.getArgument(0)).getHolder())
                .reduce((first, last) -> last).orElse(null);
    }

    /** Left-clicks a slot of the menu last opened for player; returns the event. */
    public static InventoryClickEvent click(Player player, int slot) {
        // The view's top inventory is the menu's mock inventory; the event's getInventory returns
        // it, so MenuListener finds the ItemMenu holder.
        InventoryView view = mock(InventoryView.class);
        Inventory top = openMenu(player).getInventory();
        when(view.getTopInventory()).thenReturn(top);
        when(view.getPlayer()).thenReturn(player);
        // slot becomes the raw slot, which MenuListener passes to getItem.
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, slot,
                ClickType.LEFT, InventoryAction.PICKUP_ALL);
        call(event);
        // Returned so tests can check isCancelled.
        return event;
    }
}
