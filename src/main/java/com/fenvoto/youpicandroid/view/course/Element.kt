/*
 * Tree node holding a component, its attributes, ordered children and text gathered by
 * parseChapter.
 */
package com.fenvoto.youpicandroid.view.course

import java.util.ArrayList

class Element(val component: Component, val name: String, val childIndex: Int, val attributes: List<Pair<String, String>>) {
    val children = ArrayList<Element>()
    var content: String = ""
}
