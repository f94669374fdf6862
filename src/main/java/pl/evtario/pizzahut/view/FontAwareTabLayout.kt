/*
 * Tab layout that reads one font path from its own XML attributes at construction and applies it
 * to every text view inside each tab as the tab is added.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import io.github.inflationx.calligraphy3.CalligraphyUtils
import pl.evtario.pizzahut.R

class FontAwareTabLayout(context: Context, attrs: AttributeSet) : TabLayout(context, attrs) {

    /**
     * Read once in the constructor; it can be null when the attribute is absent.
     */
    private val fontPath = pullFontPathFromView(
            context, attrs, intArrayOf(R.attr.fontPath))

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        // The first child holds the tab views in position order, so the tab just added sits at
        // tab.position there. Each direct TextView child of that tab view gets the font.
        val tabView = (getChildAt(0) as ViewGroup).getChildAt(tab.position) as ViewGroup
        for (c in 0 until tabView.childCount) {
            val child = tabView.getChildAt(c)
            if (child is TextView) {
                CalligraphyUtils.applyFontToTextView(context, child, fontPath)
            }
        }
    }

    companion object {

        /**
         * Looks up the attribute by the entry name of the first id in attributeId, with no
         * namespace. A string resource reference (an id above 0) is resolved to its text;
         * otherwise the raw value is returned. Null attrs, null ids or an unknown resource name
         * give null.
         */
        internal fun pullFontPathFromView(context: Context, attrs: AttributeSet?, attributeId: IntArray?): String? {
            if (attrs != null && attributeId != null) {
                val attributeName: String
                attributeName = try {
                    context.resources.getResourceEntryName(attributeId[0])
                } catch (e: Resources.NotFoundException) {
                    return null
                }

                val resId = attrs.getAttributeResourceValue(null, attributeName, -1)
                return if (resId > 0) {
                    context.getString(resId)
                } else {
                    attrs.getAttributeValue(null, attributeName)
                }
            }
            return null
        }
    }
}
