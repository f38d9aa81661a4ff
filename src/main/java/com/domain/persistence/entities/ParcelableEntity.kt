/*
 * Gives every subclass Parcelable by writing itself into the parcel as one serialized object and
 * reading it back through the shared CREATOR. CREATOR returns a ParcelableEntity, which the caller
 * casts.
 */
package com.domain.persistence.entities

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Parcelable through Java serialization, for the entities that travel in bundles and navigation
 * arguments. Parcel finds the inherited CREATOR from each subclass.
 */
abstract class ParcelableEntity : Parcelable, Serializable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Parcel looks for it.
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableEntity> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as ParcelableEntity
            override fun newArray(size: Int) = arrayOfNulls<ParcelableEntity>(size)
        }
    }
}
