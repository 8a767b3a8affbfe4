package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * Reads and writes fields inside a Parcel window from c (start) to d (end), each field framed as
 * an int size, an int id, then the payload.
 */
class b extends VersionedParcel {
   private final int d;
   private int g;
   private final Parcel b;
   private final String e;
   private final SparseIntArray a = new SparseIntArray();
   private final int c;
   private int f = -1;

   b(Parcel parcel) {
      this(parcel, parcel.dataPosition(), parcel.dataSize(), "");
   }

   b(Parcel parcel, int start, int end, String prefix) {
      this.g = 0;
      this.b = parcel;
      this.c = start;
      this.d = end;
      this.g = this.c;
      this.e = prefix;
   }

   // Walks the field headers (size, id) until the requested id is found.
   private int d(int fieldId) {
      int position = this.g;
      int result;
      if (position >= this.d) {
         result = -1;
      } else {
         this.b.setDataPosition(position);
         int size = this.b.readInt();
         int id = this.b.readInt();
         this.g += size;
         if (id == fieldId) {
            result = this.b.dataPosition();
         } else {
            result = this.d(fieldId);
         }
      }

      return result;
   }

   @Override
   public void a() {
      // Closes the field opened last by b(int): patches its leading size slot with the bytes
      // written since, header included.
      int field = this.f;
      if (field >= 0) {
         int start = this.a.get(field);
         int position = this.b.dataPosition();
         this.b.setDataPosition(start);
         // Example: a field started at 100 with position now 124 gets size 24, so a reader's skip
         // lands exactly at 124.
         this.b.writeInt(position - start);
         this.b.setDataPosition(position);
      }

   }

   @Override
   protected VersionedParcel b() {
      Parcel parcel = this.b;
      int position = parcel.dataPosition();
      int end;
      // A child reader spans to the parent's end if no field was walked yet, else up to the end of
      // the last field found.
      if (this.g == this.c) {
         end = this.d;
      } else {
         end = this.g;
      }

      return new b(parcel, position, end, this.e + "  ");
   }

   @Override
   public byte[] d() {
      int length = this.b.readInt();
      byte[] bytes;
      // Length -1 marks a null array, matching what a(byte[]) writes.
      if (length < 0) {
         bytes = null;
      } else {
         bytes = new byte[length];
         this.b.readByteArray(bytes);
      }

      return bytes;
   }

   @Override
   public int e() {
      return this.b.readInt();
   }

   @Override
   public <T extends Parcelable> T f() {
      return this.b.readParcelable(b.class.getClassLoader());
   }

   @Override
   public String g() {
      return this.b.readString();
   }

   @Override
   public boolean a(int fieldId) {
      int position = this.d(fieldId);
      boolean found;
      // On success the Parcel is left at the field's payload, so the next read gets its value.
      if (position == -1) {
         found = false;
      } else {
         this.b.setDataPosition(position);
         found = true;
      }

      return found;
   }

   @Override
   public void a(byte[] bytes) {
      if (bytes != null) {
         this.b.writeInt(bytes.length);
         this.b.writeByteArray(bytes);
      } else {
         this.b.writeInt(-1);
      }

   }

   @Override
   public void b(int fieldId) {
      // The previous field must be closed before its start position is replaced by the new one.
      this.a();
      this.f = fieldId;
      this.a.put(fieldId, this.b.dataPosition());
      // Placeholder size, overwritten by a() when this field is closed.
      this.c(0);
      this.c(fieldId);
   }

   @Override
   public void c(int value) {
      this.b.writeInt(value);
   }

   @Override
   public void a(Parcelable parcelable) {
      this.b.writeParcelable(parcelable, 0);
   }

   @Override
   public void a(String value) {
      this.b.writeString(value);
   }
}
