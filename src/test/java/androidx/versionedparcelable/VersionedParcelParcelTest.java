/*
 * Writes four framed fields with VersionedParcelParcel and reads them back by id. The test covers
 * skipping a field, an array, a null array and an absent id.
 */
package androidx.versionedparcelable;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelParcelTest {

    @Test
    public void fieldsAreReadBackByTheirIds() {
        Parcel parcel = Parcel.obtain();
        VersionedParcelParcel writer = new VersionedParcelParcel(parcel);
        writer.setOutputField(1);
        writer.writeInt(42);
        writer.setOutputField(2);
        writer.writeString("value");
        writer.setOutputField(3);
        writer.writeByteArray(new byte[] {7, 8, 9});
        writer.setOutputField(4);
        writer.writeByteArray(null);
        // Patches the size of field 4; without this its slot stays 0.
        writer.closeField();

        // The reader's window starts at the current data position, so the position must go back to
        // the first header.
        parcel.setDataPosition(0);
        VersionedParcelParcel reader = new VersionedParcelParcel(parcel);
        assertTrue(reader.readField(1));
        assertEquals(42, reader.readInt());
        // Field 2 is passed over by its size.
        assertTrue(reader.readField(3));
        assertArrayEquals(new byte[] {7, 8, 9}, reader.readByteArray());
        assertTrue(reader.readField(4));
        assertNull(reader.readByteArray());
        // An absent id yields false once the search reaches the window's end.
        assertFalse(reader.readField(5));
        parcel.recycle();
    }
}
