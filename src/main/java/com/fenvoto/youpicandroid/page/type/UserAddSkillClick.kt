/*
 * Dialog click handler that turns the tapped item index into a skill category id and asks the user
 * to create that skill, then shows a toast saying whether it worked.
 */
package com.fenvoto.youpicandroid.page.type

import android.content.DialogInterface
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.data.SkillCategories
import com.fenvoto.youpicandroid.util.toast

internal object UserAddSkillClick : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val user = App.model.user

        val id = SkillCategories.byIndex(i).id

        // Without a current session the tap does nothing, with no request and no toast.
        user.model.auth.currentSession?.also { session ->
            user.createSkill(id) {
                if (it) {
                    toast("Skill added")
                } else {
                    toast("Could not add your skill")
                }
            }
        }
    }
}
