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
public class bTest {

    @Test
    public void fieldsAreReadBackByTheirIds() {
        Parcel parcel = Parcel.obtain();
        b writer = new b(parcel);
        writer.b(1);
        writer.c(42);
        writer.b(2);
        writer.a("value");
        writer.b(3);
        writer.a(new byte[] {7, 8, 9});
        writer.b(4);
        writer.a((byte[]) null);
        writer.a();

        parcel.setDataPosition(0);
        b reader = new b(parcel);
        assertTrue(reader.a(1));
        assertEquals(42, reader.e());
        // Field 2 is passed over by its size.
        assertTrue(reader.a(3));
        assertArrayEquals(new byte[] {7, 8, 9}, reader.d());
        assertTrue(reader.a(4));
        assertNull(reader.d());
        assertFalse(reader.a(5));
        parcel.recycle();
    }
}
