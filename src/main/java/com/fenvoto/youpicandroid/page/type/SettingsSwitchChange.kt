/*
 * Forwards each new checked state to setValue; assign setValue before the switch changes.
 */
package com.fenvoto.youpicandroid.page.type

import android.widget.CompoundButton

class SettingsSwitchChange : CompoundButton.OnCheckedChangeListener {
    lateinit var setValue: (Boolean) -> Unit
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        setValue(isChecked)
    }
}
