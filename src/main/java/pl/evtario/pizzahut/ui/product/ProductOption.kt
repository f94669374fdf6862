/*
 * Holds one product option group with its choosable items and makes it Parcelable by hand.
 * writeToParcel writes the scalar fields, then the item count, then each item through
 * ProductOptionItem's own writer, and CREATOR reads them back in exactly that order.
 */
package pl.evtario.pizzahut.ui.product

import android.os.Parcel
import android.os.Parcelable

data class ProductOption(
  val id : Int,
  var name: String,
  val optionNum: Int = 0,
  var description : String? = null,
  val singleChoice : Boolean,
  val list: MutableList<ProductOptionItem> = mutableListOf()
) : Parcelable {

  fun add(name: String, isSelected: Boolean = false) {
    list.add(ProductOptionItem(name, isSelected))
  }

  /**
   * The field order here is the parcel format, and createFromParcel must read the same sequence;
   * the size prefix tells it how many items follow.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    parcel.writeString(name)
    parcel.writeInt(optionNum)
    parcel.writeString(description)
    // The boolean is sent as an int, 1 or 0, and on reading any nonzero value counts as true.
    parcel.writeInt(if (singleChoice) 1 else 0)
    parcel.writeInt(list.size)
    list.forEach {
      it.writeToParcel(parcel, 0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<ProductOption> {
    override fun createFromParcel(parcel: Parcel): ProductOption {
      val id = parcel.readInt()
      // A null name in the parcel throws here rather than producing an option.
      val name = parcel.readString()!!
      val optionNum = parcel.readInt()
      val description = parcel.readString()
      val singleChoice = parcel.readInt()
      val listSize = parcel.readInt()
      // The list is presized from the written count, and a count of zero yields an empty list.
      val list = ArrayList<ProductOptionItem>(listSize)
      repeat(listSize) {
        list.add(ProductOptionItem.createFromParcel(parcel))
      }
      return ProductOption(id, name, optionNum, description, singleChoice != 0, list)
    }

    override fun newArray(size: Int): Array<ProductOption?> {
      return arrayOfNulls(size)
    }
  }
}
