/*
 * Holder whose id Signal gets each bound item's id, which StaticData.bind pushes on every bind.
 */
package com.fenvoto.youpicandroid.view.list

import android.view.View

import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.util.Signal

/**
 * View type is the ordinal, matching StaticData.type for non-header rows.
 */
class StaticHolder(val id: Signal<Long>, view: View, type: ElementType) :
    Holder(view, type.ordinal)
