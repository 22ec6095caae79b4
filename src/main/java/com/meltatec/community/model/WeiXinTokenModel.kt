/*
 * Token holder made Parcelable by hand. writeToParcel and createFromParcel must use the same field
 * order and types, because a parcel stores no field names.
 */
package com.meltatec.community.model

import android.os.Parcel
import android.os.Parcelable

class WeiXinTokenModel(
    var access_token: String,
    var expires_in: Int,
    var refresh_token: String,
    var openid: String,
    var scope: String,
    var unionid: String
) : Parcelable {

    /**
     * Order is one string, one int, then four strings; changing it on one side only moves values
     * into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(access_token)
        parcel.writeInt(expires_in)
        parcel.writeString(refresh_token)
        parcel.writeString(openid)
        parcel.writeString(scope)
        parcel.writeString(unionid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks for
     * when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<WeiXinTokenModel> {
        override fun createFromParcel(parcel: Parcel): WeiXinTokenModel {
            // Each !! throws NullPointerException if the parcel holds a null string where a field
            // is expected.
            return WeiXinTokenModel(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<WeiXinTokenModel?> {
            return arrayOfNulls(size)
        }

    }
}
