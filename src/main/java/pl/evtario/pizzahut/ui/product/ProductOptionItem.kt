/*
 * One selectable entry of a product option, parcelled as its name followed by the selected flag as
 * an int, and read back in the same order by CREATOR.
 */
package pl.evtario.pizzahut.ui.product

import android.os.Parcel
import android.os.Parcelable

data class ProductOptionItem(
  val name: String,
  val isSelected: Boolean
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
    parcel.writeInt(if (isSelected) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<ProductOptionItem> {
    override fun createFromParcel(parcel: Parcel): ProductOptionItem {
      // Arguments are evaluated left to right, so the name is read before the flag, as
      // writeToParcel wrote them; a null name throws.
      return ProductOptionItem(parcel.readString()!!, parcel.readInt() != 0)
    }

    override fun newArray(size: Int): Array<ProductOptionItem?> {
      return arrayOfNulls(size)
    }
  }
}
