// Stand-in for the versionedparcelable library's base class of b: just the members that b
// overrides, under the names that b gives them.
package androidx.versionedparcelable;

import android.os.Parcelable;

public abstract class VersionedParcel {

    public abstract void a();

    protected abstract VersionedParcel b();

    public abstract byte[] d();

    public abstract int e();

    public abstract <T extends Parcelable> T f();

    public abstract String g();

    public abstract boolean a(int fieldId);

    public abstract void a(byte[] bytes);

    public abstract void b(int fieldId);

    public abstract void c(int value);

    public abstract void a(Parcelable parcelable);

    public abstract void a(String value);
}
