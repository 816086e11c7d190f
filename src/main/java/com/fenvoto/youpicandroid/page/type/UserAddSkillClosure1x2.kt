package com.fenvoto.youpicandroid.page.type

import android.content.DialogInterface
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.data.SkillCategories
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.SkillResponse
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.toast

internal object UserAddSkillClosure1x2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val user = App.model.user

        val id = SkillCategories.byIndex(i).id

        user.model.auth.currentSession?.also { session ->
            user.model.client.createSkill(id) {
                onFailure {
                    toast("Could not add your skill")
                }

                onSuccess {
                    if (it != null) {
                        user.model.resource.skillCache[it] = Signal(SkillResponse(
                                it, id, session.id,
                                0, false, emptyList()
                        ))

                        user.model.user.skills(session.id).addIfFilled(ElementType.Skill, it)

                        toast("Skill added")
                    } else {
                        toast("Could not add your skill")
                    }
                }
            }
        }
    }
}
