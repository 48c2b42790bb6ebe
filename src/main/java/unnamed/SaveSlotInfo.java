/*
 * An immutable pair of a name and a description. toString returns only the name, which is what
 * list widgets print for each entry.
 */
package unnamed;

/**
 * A hero class offered on the creation screen: its name, shown in the class list, and a
 * description.
 */
public final class SaveSlotInfo {
    public final String name;
    public final String description;

    SaveSlotInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String toString() {
        return name;
    }
}
