// Stand-in for Bukkit's Inventory: numbered slots; items stack to 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    /** Adds onto stacks of the same type, then into empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && amount > 0; s++) {
                    // Stacks join by type alone here, whatever their meta; Bukkit only joins items
                    // that are similar, meta included.
                    boolean fits = pass == 0 ? slots[s] != null && slots[s].getType() == items[i].getType() : slots[s] == null;
                    if (fits) {
                        if (slots[s] == null) {
                            slots[s] = new ItemStack(items[i].getType(), 0);
                            if (items[i].hasItemMeta()) {
                                slots[s].setItemMeta(items[i].getItemMeta());
                            }
                        }
                        // Every type stacks to 64 here; Bukkit uses each item's own maximum stack
                        // size.
                        int added = Math.min(64 - slots[s].getAmount(), amount);
                        slots[s].setAmount(slots[s].getAmount() + added);
                        amount -= added;
                    }
                }
            }
            if (amount > 0) {
                leftover.put(i, new ItemStack(items[i].getType(), amount));
            }
        }
        return leftover;
    }

    /** One line per filled slot. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] != null) {
                text.append("\n  ").append(s).append(": ").append(slots[s]);
            }
        }
        return text.toString();
    }
}
