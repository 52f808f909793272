/*
 * Builds the bottom navigation bar once, at construction, from the Config singleton's bar model,
 * with one inflated holder per icon that has an image URL, and forwards icon clicks to the given
 * listener as that icon's Source. The shared ModuleIconBinder creates every icon view, and
 * selection and refresh requests are passed on to it. The sources list keeps the Source of each
 * added icon in bar order.
 */
package fr.zenberel.modules.common.navigation.bottombar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fr.zenberel.modules.common.R
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.navigation.ModuleIconBinder
import fr.zenberel.modules.common.utils.StringUtils

class BottomBarDelegate constructor(parentView: View, onItemClickListener: OnItemClickListener) {
    var bottomBar: ViewGroup
    private val bottomBarIcons = ModuleIconBinder()
    /**
     * Holds only the icons actually added, so an index here can differ from the model index: with
     * 4 icons and icon 1 lacking a URL, entries 0..2 come from model icons 0, 2 and 3.
     */
    val sources: ArrayList<Source> = ArrayList()
    private var onItemClickListener: OnItemClickListener

    // Must be initialized before the init block, which hands it to the icon views
    private val iconClickListener = object : ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> {
        override fun onItemClick(position: Int, item: Config.BarIcon) {
            onItemClickListener.itemClicked(item.source)
        }
    }

    init {
        this.onItemClickListener = onItemClickListener
        bottomBar = parentView.findViewById(R.id.bottomBar)

        val config = Config.getInstance()
        val barModel = config.bottomBar

        if (!barModel.isEmpty) {
            val inflater = LayoutInflater.from(parentView.context)

            for (i in 0 until barModel.iconNumber) {
                val barIcon = barModel.getIcon(i)

                if (barIcon != null && StringUtils.hasLength(barIcon.icon.url)) {
                    val displayTitle = barIcon.title != null && StringUtils.hasLength(barIcon.title.get())

                    val bottomBarIcon: ViewGroup

                    if (displayTitle) {
                        bottomBarIcon = inflater.inflate(R.layout.lp_app_bottom_navbar_icon_holder_with_text, bottomBar, false) as ViewGroup
                        val text : TextView = bottomBarIcon.findViewById(R.id.name)
                        text.text = barIcon.title.get()
                    } else {
                        bottomBarIcon = inflater.inflate(R.layout.lp_app_bottom_navbar_icon_holder_without_text, bottomBar, false) as ViewGroup
                    }

                    bottomBar.addView(bottomBarIcon)
                    // The icon view goes in at index 0, ahead of any children the holder layout
                    // already has, such as the title text.
                    bottomBarIcon.addView(bottomBarIcons.getView(bottomBarIcon, barIcon, iconClickListener), 0)

                    sources.add(barIcon.source)
                }
            }

            bottomBar.visibility = View.VISIBLE
        } else {
            bottomBar.visibility = View.GONE
        }
    }

    /**
     * Changes the selection only when sourceId belongs to an icon in this bar; otherwise the
     * current highlight stays as it is.
     */
    fun update(sourceId: Long) {
        for (source in sources) {
            if (source.id == sourceId) {
                bottomBarIcons.setSelectedSource(source.id)
                break
            }
        }
    }

    /**
     * Selects no entry, as on the home screen.
     */
    fun clearSelection() {
        bottomBarIcons.setSelectedSource(0)
    }

    /**
     * Unlike update, passes any id to the binder without checking it against sources.
     */
    fun refresh(sourceId: Long) {
        bottomBarIcons.refresh(sourceId)
    }

    interface OnItemClickListener {

        fun itemClicked(source: Source)
    }
}
