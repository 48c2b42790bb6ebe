/*
 * Owns a fixed number of ItemStack slots, each created empty and tagged with its index, and moves
 * item quantities in and out of them. insert and fill spread a source over a preferred slot, then
 * matching stacks, then empty ones, capped by the per-item maximum from the current screen's item
 * types. Each change goes to the optional MenuPanel: true when a slot was empty or replaced, false
 * when only its count changed.
 */
package unnamed;

/**
 * A fixed row of item stacks (inventory, stash, vendor tabs, NPC stock). Every change to a stack
 * is reported to the listener panel, if there is one.
 */
public final class SlotArray {

    public final ItemStack[] stacks;
    public final MenuPanel listener;

    public SlotArray(MenuPanel listener, int size) {
        this.listener = listener;
        this.stacks = new ItemStack[size];
        for (int i = 0; i < size; i++) {
            stacks[i] = new ItemStack(0, 0);
            stacks[i].slot = i;
        }
    }

    private void changed(int slot, boolean fullRefresh) {
        if (listener != null) {
            listener.onStateChanged(slot, fullRefresh);
        }
    }

    private static int maxStack(int itemId) {
        // At least 1, so an item type whose maxStack is 0 or less still fits one per slot.
        return Math.max(1, BaseStage.currentScreen.items.itemTypes.get(itemId).maxStack);
    }

    /**
     * Moves source.quantity items out of source into this array: into slot first (when it is
     * empty or holds the same item), then onto stacks of the same item from index first, then
     * into empty stacks from index first.
     *
     * @return what did not fit, or null
     */
    public ItemStack insert(ItemStack source, int slot, int first) {
        final int itemId = source.itemId;
        int left = source.quantity;
        // The source is emptied first, and whatever does not fit comes back as a new ItemStack.
        source.clear();
        if (slot >= 0) {
            left = fill(slot, itemId, left);
        }
        for (int i = first; i < stacks.length && left > 0; i++) {
            if (stacks[i].itemId == itemId) {
                left = fill(i, itemId, left);
            }
        }
        // Example with max 20 and slots [item 5 x15, empty, empty], inserting 30 of item 5 with
        // slot -1. The first loop tops slot 0 up to 20, leaving 25. This loop then puts 20 in slot
        // 1 and 5 in slot 2, and insert returns null.
        for (int i = first; i < stacks.length && left > 0; i++) {
            left = fill(i, itemId, left);
        }
        return left > 0 ? new ItemStack(itemId, left) : null;
    }

    /** Adds up to amount items to the stack at slot if it is empty or holds the item; returns the rest. */
    private int fill(int slot, int itemId, int amount) {
        final ItemStack stack = stacks[slot];
        if (stack.isEmpty() || stack.itemId == itemId) {
            // Room is the maximum less the current count, with a negative count treated as 0. At
            // max 20 and count 15, at most 5 move.
            final int moved = Math.min(amount, maxStack(itemId) - Math.max(stack.count, 0));
            if (moved > 0) {
                final boolean wasEmpty = stack.isEmpty();
                stack.set(itemId, (wasEmpty ? 0 : stack.count) + moved);
                // A newly filled slot is reported with a full refresh, while a grown stack is
                // reported with false.
                changed(slot, wasEmpty);
                return amount - moved;
            }
        }
        return amount;
    }

    /** Moves source.quantity items out of source into the empty stack at slot. */
    public void put(int slot, ItemStack source) {
        stacks[slot].set(source.itemId, source.quantity);
        source.clear();
        changed(slot, true);
    }

    /** @return true when quantity of the item does not fit into the stacks from index first */
    public boolean wouldOverflow(int itemId, int quantity, int first) {
        // Example with max 10 and slots from first [empty, same item x7, other item]: room is 10 +
        // 3 = 13, so a quantity of 14 overflows.
        final int max = maxStack(itemId);
        int room = 0;
        for (int i = first; i < stacks.length; i++) {
            if (stacks[i].isEmpty()) {
                room += max;
            } else if (stacks[i].itemId == itemId) {
                room += Math.max(0, max - stacks[i].count);
            }
        }
        return room < quantity;
    }

    public int countOf(int itemId) {
        int total = 0;
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty() && stacks[i].itemId == itemId) {
                total += stacks[i].count;
            }
        }
        return total;
    }

    /** Takes amount of the item out of the stacks, last stack first. */
    public void removeItem(int itemId, int amount) {
        // Walking from the end keeps the front stacks full longest. When the array holds less than
        // amount, every matching stack is emptied and the rest of amount is ignored.
        for (int i = stacks.length - 1; i >= 0 && amount > 0; i--) {
            final ItemStack stack = stacks[i];
            if (!stack.isEmpty() && stack.itemId == itemId) {
                final int taken = Math.min(amount, stack.count);
                stack.set(itemId, stack.count - taken);
                amount -= taken;
                changed(i, false);
            }
        }
    }

    /**
     * Takes one item out of the stack at slot.
     *
     * @return true while the stack still holds items
     */
    public boolean discard(int slot) {
        final ItemStack stack = stacks[slot];
        if (!stack.isEmpty()) {
            stack.set(stack.itemId, stack.count - 1);
            changed(slot, false);
        }
        return !stack.isEmpty();
    }

    public void clear() {
        for (int i = 0; i < stacks.length; i++) {
            // reset is not reported to the listener, unlike the other changes.
            stacks[i].reset();
        }
    }
}
