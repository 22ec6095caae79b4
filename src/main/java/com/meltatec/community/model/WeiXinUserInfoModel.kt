/*
 * User profile holder made Parcelable by hand, like WeiXinTokenModel. Fields are written and read
 * in one fixed order: nine scalar fields, then the privilege list. Any field added or reordered
 * must change writeToParcel and createFromParcel together.
 */
package com.meltatec.community.model

import android.os.Parcel
import android.os.Parcelable

class WeiXinUserInfoModel(
    var openid: String,
    var nickname: String,
    var sex: Int,
    var language: String,
    var city: String,
    var province: String,
    var country: String,
    var headimgurl: String,
    var unionid: String,
    var privilege: MutableList<String>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(openid)
        parcel.writeString(nickname)
        // sex is the only int, in second-to-second-last of the leading fields' order after two
        // strings; reading it anywhere else corrupts the fields that follow it.
        parcel.writeInt(sex)
        parcel.writeString(language)
        parcel.writeString(city)
        parcel.writeString(province)
        parcel.writeString(country)
        parcel.writeString(headimgurl)
        parcel.writeString(unionid)
        // The list goes last so createStringArrayList can read it after all the fixed fields.
        parcel.writeStringList(privilege)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WeiXinUserInfoModel> {
        override fun createFromParcel(parcel: Parcel): WeiXinUserInfoModel {
            // Each !! throws if a null string or list is found; the list comes back as a new
            // ArrayList, not the instance that was written.
            return WeiXinUserInfoModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<WeiXinUserInfoModel?> {
            return arrayOfNulls(size)
        }

    }
}
