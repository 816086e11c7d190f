package com.fenvoto.youpicandroid.view.course

import android.view.ViewGroup

/**
 * Holds the function that renders an element into a parent group.
 */
class Component(
    val render: (ViewGroup, Element, ChapterContext) -> Unit
)
