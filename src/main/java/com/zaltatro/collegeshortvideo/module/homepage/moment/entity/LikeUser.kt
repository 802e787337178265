/*
 * Carries one liking user's picture string and user id, and flattens them into a Parcel so the
 * object can pass between Android components.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 点赞用户信息
 */
data class LikeUser(var pic:String? ="",var userid:Int?=0) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them, pic then userid; changing only one
     * of the two orders misreads the data.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(pic)
        writeValue(userid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LikeUser> = object : Parcelable.Creator<LikeUser> {
            override fun createFromParcel(source: Parcel): LikeUser = LikeUser(source)
            override fun newArray(size: Int): Array<LikeUser?> = arrayOfNulls(size)
        }
    }
}
