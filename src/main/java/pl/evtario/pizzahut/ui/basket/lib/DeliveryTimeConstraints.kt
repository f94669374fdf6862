/*
 * Parcelable delivery time bounds that fit in a Bundle; minTimeOffset defaults to 0.
 */
package pl.evtario.pizzahut.ui.basket.lib

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DeliveryTimeConstraints(val minDate: Long, val maxDate: Long,
                                   val minTimeOffset: Int = 0) : Parcelable
