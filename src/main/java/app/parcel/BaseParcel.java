/*
 * Declares a keyed entry protocol: call beginEntry(key) before writing an entry's data, and
 * skipToKey(key) later moves a reader to that data or returns false.
 */
package app.parcel;

import collection.ObjectMap;

/**
 * Base of the keyed Parcel writers. The three maps are shared with every child writer.
 */
public abstract class BaseParcel {

    public final ObjectMap names;
    public final ObjectMap chars;
    public final ObjectMap enums;

    public BaseParcel(ObjectMap names, ObjectMap chars, ObjectMap enums) {
        this.names = names;
        this.chars = chars;
        this.enums = enums;
    }

    public abstract BaseParcel createChild();

    public abstract void beginEntry(int key);

    public abstract boolean skipToKey(int key);
}
