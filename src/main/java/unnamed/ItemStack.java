/*
 * A mutable stack value used by slot arrays and drags. Every write goes through set, which
 * normalizes it so that an empty stack always reads itemId 0, count 0 and quantity 0.
 */
package unnamed;

/**
 * A stack of one item type. itemId 0 is an empty stack. quantity is the part of count that a drag
 * or an insert moves; outside a drag it equals count.
 */
public final class ItemStack {

    public int itemId;
    public int count;
    public int quantity;
    /** Index of this stack in its SlotArray. */
    public int slot;

    public ItemStack(int itemId, int count) {
        set(itemId, count);
    }

    /** A stack of the part of other that a drag moves: its quantity, not its count. */
    public ItemStack(ItemStack other) {
        set(other.itemId, other.quantity);
        // Keeps the source's slot index, which set leaves alone.
        this.slot = other.slot;
    }

    public final boolean isEmpty() {
        // Negative ids or counts also count as empty, and set turns them into zeros.
        return itemId <= 0 || count <= 0;
    }

    public final void set(int itemId, int count) {
        this.itemId = itemId;
        this.count = count;
        // quantity is reset to the full count on every set, so a partial drag amount must be
        // assigned after calling set.
        this.quantity = count;
        if (isEmpty()) {
            reset();
        }
    }

    /** Copies item and count, not the slot index. */
    public final void copyFrom(ItemStack other) {
        set(other.itemId, other.count);
    }

    /** Takes the moved quantity out of the stack; the stack empties when nothing is left. */
    public final void clear() {
        set(itemId, count - quantity);
    }

    public final void reset() {
        itemId = 0;
        count = 0;
        quantity = 0;
    }
}
