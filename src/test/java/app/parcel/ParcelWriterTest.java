/*
 * Writes three keyed entries into one Parcel, rewinds it and reads them back by key, covering both
 * skipping an entry and asking for a key behind the current position.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {

    @Test
    public void entriesWrittenWithKeysAreFoundAgain() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        writer.beginEntry(1);
        parcel.writeString("one");
        writer.beginEntry(2);
        parcel.writeInt(22);
        writer.beginEntry(3);
        parcel.writeInt(33);

        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        // Key 1's string entry is skipped over to reach key 2's int.
        assertTrue(reader.skipToKey(2));
        assertEquals(22, parcel.readInt());
        assertTrue(reader.skipToKey(3));
        assertEquals(33, parcel.readInt());
        // After key 3, key 1 lies behind the reader, so the forward search reports false.
        assertFalse(reader.skipToKey(1));
        parcel.recycle();
    }
}
