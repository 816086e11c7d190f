/*
 * Asks the user to confirm removing a skill, and shows nothing when there is no current activity.
 * On "yes" it starts the delete, pops the current page at once without waiting, and dismisses the
 * dialog. The delete callback later shows a toast with the result.
 */
package com.fenvoto.youpicandroid.page.type

import androidx.appcompat.app.AlertDialog
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.util.toast

fun deleteSkillDialog(skillId: Long) {
    App.activity?.let { activity ->
        AlertDialog.Builder(activity).also {
            it.setTitle(R.string.remove_skill_title)
            it.setMessage(R.string.remove_skill_prompt)
            it.setPositiveButton(R.string.yes) { dialog, _ ->
                App.model.resource.delete(skillId, ResourceType.Skill) {
                    toast(if(it) "Skill deleted" else "Failed to delete this skill")
                }
                popPage()
                dialog.dismiss()
            }
            it.setNegativeButton(R.string.no) { dialog, _ ->
                dialog.dismiss()
            }
        }.show()
    }
}
