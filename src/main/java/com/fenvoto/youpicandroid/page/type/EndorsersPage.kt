/*
 * Builds the page that lists the users who endorsed a skill, titled with the skill category's
 * name. When the skill is the user's own, a bin button on the title bar opens the delete
 * confirmation. The page keeps the skill id, the category id and the ownership flag, which build
 * reads back in the same order.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.data.SkillCategories
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.iconButton
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.render.userThumbRenderer

object EndorsersPage : Page.Type() {
    /**
     * Lists UserPage as the only parent type.
     */
    private val parents = arrayOf<Page.Type>(UserPage)

    fun forSkill(skillId: Long, categoryId: Int, isOwn: Boolean) = run {
        val cat = SkillCategories.byId(categoryId)

        // Only the owner gets the bin button; for anyone else no right-side view is passed to the
        // title bar.
        val edit: TextField? = if(isOwn) {
            iconButton(Icons.bin, Color.BLACK, 20f).apply {
                setOnClickListener {
                    deleteSkillDialog(skillId)
                }
            }
        } else {
            null
        }

        val view = LinearLayout(App.context).apply {
            orientation = LinearLayout.VERTICAL

            v(backTitleBar(Signal(cat.name), right = edit, rightMargin = 6.dp))

            // The endorser list fills the rest of the layout and is drawn on white.
            addView(flowView(
                App.model.user.skillEndorsers(skillId),
                userThumbRenderer,
                com.fenvoto.youpicandroid.view.list.layout.LinearLayout()
            ).apply {
                setBackgroundColor(Color.WHITE)
            })
        }

        object : Page(this@EndorsersPage, view) {
            override fun store(buf: Parcel) {
                buf.writeLong(skillId)
                buf.writeInt(categoryId)
                // The Boolean is saved as an Int, 1 or 0.
                buf.writeInt(if (isOwn) 1 else 0)
            }
        }
    }

    /**
     * Reads the values in the order store wrote them; any Int above 0 counts as own.
     */
    override fun build(buf: Parcel) = forSkill(buf.readLong(), buf.readInt(), buf.readInt() > 0)
}
