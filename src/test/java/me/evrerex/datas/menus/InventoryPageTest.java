/*
 * Tests paged menus and menu click handling through the harness. InventoryPage is expected to
 * place up to 27 items from slot 9 on, put a space-named filler at slot 0, and add navigation at
 * 45 and 53. It is also expected to remember each player's page per title. Clicks in an ItemMenu
 * are cancelled, and the clicked item decides whether to close or go back to the parent.
 */
package me.evrerex.datas.menus;

import static me.evrerex.datas.Harness.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InventoryPageTest {

    @BeforeEach
    void enablePlugin() throws Exception {
        online.clear();
        enable();
    }

    private static List<MenuItem> items(int count) {
        List<MenuItem> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Names run from &e1 upward, so a slot's display name shows which item sits there.
            items.add(new MenuItem("&e" + i, new ItemStack(Material.PAPER), "&7lore"));
        }
        return items;
    }

    private static String name(int slot, Player player) {
        // The menu read here is the one currently open for the player, and an empty slot gives
        // null.
        MenuItem item = openMenu(player).getItem(slot);
        return item == null ? null : item.getIcon().getItemMeta().getDisplayName();
    }

    @Test
    void pagesHold27ItemsAndKeepEachPlayersPagePerTitle() {
        Player alice = join("Alice", false, false);
        Player bob = join("Bob", false, false);
        // Exactly 27 items fill slots 9 to 35, so slot 53 gets no next-page item.
        new InventoryPage("Full", alice, items(27)).open(alice);
        assertEquals("\u00a7e27", name(35, alice));
        assertNull(name(53, alice));

        // Twenty-eight items overflow by one, which gives a second page holding only item 28.
        InventoryPage page = new InventoryPage("Items", alice, items(28));
        MenuItem locked = new MenuItem("&cLocked", new ItemStack(Material.BARRIER));
        // The locked item at 49 is checked on page 2 to show it stays in place across pages.
        page.addLockedItem(locked, 49);
        page.open(alice);
        assertEquals("\u00a7e1", name(9, alice));
        assertEquals(" ", name(0, alice));
        assertEquals("\u00a7aSiguiente p\u00e1gina (2)", name(53, alice));
        assertEquals(java.util.Collections.singletonList("\u00a77lore"), openMenu(alice).getItem(9).getIcon().getItemMeta().getLore());

        // Going to page 2 puts item 28 alone at slot 9, with a back item at 45 naming page 1.
        click(alice, 53);
        assertEquals("\u00a7e28", name(9, alice));
        assertNull(name(10, alice));
        assertEquals("\u00a7aP\u00e1gina anterior (1)", name(45, alice));
        assertSame(locked, openMenu(alice).getItem(49));

        // A new page with the same title for Alice reopens at page 2. Bob, another title, or an
        // explicit page 1 all start at item 1.
        new InventoryPage("Items", alice, items(28)).open(alice);
        assertEquals("\u00a7e28", name(9, alice));
        new InventoryPage("Items", bob, items(28)).open(bob);
        assertEquals("\u00a7e1", name(9, bob));
        new InventoryPage("Other", alice, items(28)).open(alice);
        assertEquals("\u00a7e1", name(9, alice));
        new InventoryPage("Items", alice, 1, items(28)).open(alice);
        assertEquals("\u00a7e1", name(9, alice));
    }

    @Test
    void clicksTakeNothingOutAndCloseOrGoBackAsTheItemAsks() {
        Player alice = join("Alice", false, false);
        ItemMenu parent = new ItemMenu("Parent", ItemMenu.Size.SIX_LINE);
        ItemMenu menu = new ItemMenu("&6Child", ItemMenu.Size.SIX_LINE);
        menu.setParent(parent);
        menu.setItem(0, new BackMenuItem(parent));
        menu.setItem(1, new StaticMenuItem("Static", new ItemStack(Material.STONE)));
        menu.setItem(2, new ActionMenuItem("Close", event -> event.setWillClose(true), new ItemStack(Material.STONE)));
        menu.open(alice);
        // The & code in the title is turned into a section sign before the 54-slot inventory is
        // made.
        verify(server).createInventory(menu, 54, "\u00a76Child");

        assertTrue(click(alice, 1).isCancelled());
        // Slot 60 is outside the 54 slots, yet the click is still cancelled and the menu stays
        // open.
        assertTrue(click(alice, 60).isCancelled());
        assertSame(menu, openMenu(alice));
        verify(alice, never()).closeInventory();

        // The back item opens the parent. The close action sets willClose, which leads to
        // closeInventory.
        click(alice, 0);
        assertSame(parent, openMenu(alice));
        menu.open(alice);
        click(alice, 2);
        verify(alice).closeInventory();
    }
}
