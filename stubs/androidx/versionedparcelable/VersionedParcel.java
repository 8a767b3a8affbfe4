// Stand-in for the versionedparcelable library's base class of VersionedParcelParcel: just the
// members that VersionedParcelParcel overrides (the library's class declares more, which it does
// not implement).
package androidx.versionedparcelable;

import android.os.Parcelable;

public abstract class VersionedParcel {

    public abstract void closeField();

    protected abstract VersionedParcel createSubParcel();

    public abstract byte[] readByteArray();

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract boolean readField(int fieldId);

    public abstract void writeByteArray(byte[] bytes);

    public abstract void setOutputField(int fieldId);

    public abstract void writeInt(int value);

    public abstract void writeParcelable(Parcelable parcelable);

    public abstract void writeString(String value);
}
