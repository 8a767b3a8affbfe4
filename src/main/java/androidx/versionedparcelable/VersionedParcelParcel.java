/*
 * Frames each field in the Parcel as a size slot, an id and the payload. To write, callers call
 * setOutputField, then the payload writes, then closeField or the next setOutputField. closeField
 * measures the field and patches its size slot. To read, readField seeks the payload of an id by
 * hopping from header to header using those sizes, and the matching read method follows.
 * createSubParcel gives a nested reader over the same Parcel with a narrower window.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * Reads and writes fields inside a Parcel window from offset to end, each field framed as an int
 * size, an int id, then the payload.
 */
class VersionedParcelParcel extends VersionedParcel {
   /**
    * Exclusive limit of the read window: readUntilField reports not found once nextRead reaches
    * it.
    */
   private final int end;
   /**
    * Position of the next header to inspect. It only moves forward, so a field passed over in one
    * search cannot be found by a later one.
    */
   private int nextRead;
   private final Parcel parcel;
   private final String prefix;
   /**
    * Maps each written field id to the position of its size slot, for closeField; writing an id
    * twice keeps the later position.
    */
   private final SparseIntArray positionLookup = new SparseIntArray();
   private final int offset;
   /**
    * -1 means no field is open, so closeField does nothing.
    */
   private int currentField = -1;

   VersionedParcelParcel(Parcel parcel) {
      this(parcel, parcel.dataPosition(), parcel.dataSize(), "");
   }

   VersionedParcelParcel(Parcel parcel, int start, int end, String prefix) {
      this.nextRead = 0;
      this.parcel = parcel;
      this.offset = start;
      this.end = end;
      // Reading starts at the window's first header.
      this.nextRead = this.offset;
      this.prefix = prefix;
   }

   // Walks the field headers (size, id) until the requested id is found.
   private int readUntilField(int fieldId) {
      int result;
      if (this.nextRead >= this.end) {
         result = -1;
      } else {
         this.parcel.setDataPosition(this.nextRead);
         int size = this.parcel.readInt();
         int id = this.parcel.readInt();
         // The size counts the 8-byte header too, so this lands on the next header: a field at 0
         // holding one int has size 12, and the next header is at 12.
         this.nextRead += size;
         if (id == fieldId) {
            // The read cursor now sits just past the id, at the payload.
            result = this.parcel.dataPosition();
         } else {
            // Each field passed over adds one call level before the id or the window end is
            // reached.
            result = this.readUntilField(fieldId);
         }
      }

      return result;
   }

   @Override
   public void closeField() {
      // Closes the field opened last by setOutputField: patches its leading size slot with the
      // bytes written since, header included.
      if (this.currentField >= 0) {
         int start = this.positionLookup.get(this.currentField);
         int position = this.parcel.dataPosition();
         this.parcel.setDataPosition(start);
         // E.g. a field opened at 0 that holds one int ends at 12, so 12 goes into the slot at 0.
         this.parcel.writeInt(position - start);
         // Restores the end position so later writes append rather than overwrite.
         this.parcel.setDataPosition(position);
      }

   }

   @Override
   protected VersionedParcel createSubParcel() {
      int position = this.parcel.dataPosition();
      int end;
      // Before any field is found the nested window runs to this window's end; after one, it ends
      // where that field ends.
      if (this.nextRead == this.offset) {
         end = this.end;
      } else {
         end = this.nextRead;
      }

      // The prefix gains two spaces per nesting level.
      return new VersionedParcelParcel(this.parcel, position, end, this.prefix + "  ");
   }

   @Override
   public byte[] readByteArray() {
      int length = this.parcel.readInt();
      byte[] bytes;
      // Length -1 marks a null array, matching what writeByteArray writes.
      if (length < 0) {
         bytes = null;
      } else {
         bytes = new byte[length];
         // Parcel.writeByteArray stores its own length too; the outer length is what lets -1 stand
         // for null and sizes the array first.
         this.parcel.readByteArray(bytes);
      }

      return bytes;
   }

   @Override
   public int readInt() {
      return this.parcel.readInt();
   }

   @Override
   public <T extends Parcelable> T readParcelable() {
      return this.parcel.readParcelable(VersionedParcelParcel.class.getClassLoader());
   }

   @Override
   public String readString() {
      return this.parcel.readString();
   }

   @Override
   public boolean readField(int fieldId) {
      int position = this.readUntilField(fieldId);
      boolean found;
      if (position == -1) {
         found = false;
      } else {
         // Moves the cursor to the payload so the next read returns this field's value.
         this.parcel.setDataPosition(position);
         found = true;
      }

      return found;
   }

   @Override
   public void writeByteArray(byte[] bytes) {
      if (bytes != null) {
         this.parcel.writeInt(bytes.length);
         this.parcel.writeByteArray(bytes);
      } else {
         this.parcel.writeInt(-1);
      }

   }

   @Override
   public void setOutputField(int fieldId) {
      // Opening a field closes the previous one, so only the last field needs an explicit
      // closeField.
      this.closeField();
      this.currentField = fieldId;
      this.positionLookup.put(fieldId, this.parcel.dataPosition());
      // Placeholder size, overwritten by closeField() when this field is closed.
      this.writeInt(0);
      this.writeInt(fieldId);
   }

   @Override
   public void writeInt(int value) {
      this.parcel.writeInt(value);
   }

   @Override
   public void writeParcelable(Parcelable parcelable) {
      this.parcel.writeParcelable(parcelable, 0);
   }

   @Override
   public void writeString(String value) {
      this.parcel.writeString(value);
   }
}
