/*
 * Builds a zzdl from a parcel holding one string. Headers are read in a loop until the parcel
 * position reaches the bound from K; a header whose v value is 1 supplies the string through p,
 * and every other header is passed to J. zzdl gets the last string read, or null if no such header
 * appears.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.places.zzdl;

/**
 * Creates <code>zzdl</code> objects from a parcel holding a single string field.
 */
public final class StringParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.K(parcel);
        String stringArg = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.B(parcel);
            if (SafeParcelReader.v(readHeader) != 1) {
                SafeParcelReader.J(parcel, readHeader);
            } else {
                stringArg = SafeParcelReader.p(parcel, readHeader);
            }
        }
        SafeParcelReader.u(parcel, validateObjectHeader);
        return new zzdl(stringArg);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a zzdl array of the requested size with every element null.
        return new zzdl[size];
    }
}
