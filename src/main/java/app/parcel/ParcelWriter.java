/*
 * Writes keyed, length-prefixed entries into a Parcel and scans such entries back by key. Each
 * entry is an int length, then an int key, then its payload. skipToKey hops from header to header
 * using the lengths that beginEntry fills in afterwards.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.ObjectMap;

public final class ParcelWriter extends BaseParcel {

    public final Parcel parcel;
    public final String indent;
    public final int startPosition;
    public final int endPosition;
    public int position;
    public int lastKey = -1;
    public int lastReadKey = -1;
    public final SparseIntArray offsets = new SparseIntArray();

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ObjectMap(), new ObjectMap(), new ObjectMap());
    }

    public ParcelWriter(Parcel parcel, int start, int end, String indent, ObjectMap names, ObjectMap chars, ObjectMap enums) {
        super(names, chars, enums);
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.position = start;
        this.indent = indent;
    }

    @Override
    public final ParcelWriter createChild() {
        // A child covers the range from the current data position to the end of the entry last
        // skipped over, or to this reader's own end when nothing has been read yet.
        return new ParcelWriter(this.parcel, this.parcel.dataPosition(), this.position == this.startPosition ? this.endPosition : this.position, this.indent + "  ", this.names, this.chars, this.enums);
    }

    @Override
    public final void beginEntry(int key) {
        // The stored length spans header and payload: an entry begun at position 100, with the
        // next one begun at 140, gets 40. The most recent entry keeps length 0 until another entry
        // begins.
        if (this.lastKey >= 0) {
            int start = this.offsets.get(this.lastKey);
            Parcel parcel = this.parcel;
            int end = parcel.dataPosition();
            parcel.setDataPosition(start);
            parcel.writeInt(end - start);
            parcel.setDataPosition(end);
        }
        this.lastKey = key;
        this.offsets.put(key, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }

    @Override
    public final boolean skipToKey(int key) {
        while (true) {
            if (this.position >= this.endPosition) {
                return this.lastReadKey == key;
            }
            if (this.lastReadKey == key) {
                return true;
            }
            // Keys are taken to be in decimal-string order: after key 3, a search for 12 stops
            // because "3" sorts after "12", while after key 10 a search for 9 keeps going.
            if (String.valueOf(this.lastReadKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            int start = this.position;
            Parcel buf = this.parcel;
            buf.setDataPosition(start);
            int size = buf.readInt();
            this.lastReadKey = buf.readInt();
            this.position += size;
        }
    }
}
