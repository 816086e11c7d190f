/*
 * Maps element tag names to Component renderers that build Android views for course content, and
 * provides the shared helpers those renderers call. renderChildren walks an element's children and
 * hands each one to its own component, so container tags such as page, row, column and list
 * recurse back through it. unlockElement ties a view to the ChapterContext page signal, so the
 * chapter stays locked until a click or an unlock from elsewhere advances it. animateChildren and
 * animateIn give a container's children a staggered scale-and-fade entrance, so they must run
 * after the children are rendered.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.fastOutSlowInInterpolator
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ImageContainer
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.RowLayout
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.layout.alignTop
import com.fenvoto.youpicandroid.view.list.ScrollView
import com.fenvoto.youpicandroid.view.list.flowRenderer

/**
 * The "p" renderer shows its own text when it is not blank; otherwise it renders its children
 * straight into the same parent, so an empty paragraph acts as a wrapper.
 */
val components = mapOf(
        "p" to Component { g, e, c ->
            if (e.content.isNotBlank()) {
                val view = TextView(App.context)
                view.text = e.content
                g.addView(view)
                view.setTextColor(Color.BLACK)
                view.setFontSize(16f)
            } else renderChildren(g, e, c)
        },
        "h1" to Component(H1Text),
        "h4" to Component(H4Text),
        "h6" to Component(H6Text),
        "b" to Component(BoldText),
        "image" to Component(CourseImage),
        "title" to Component(TitleText),
        "tip" to Component(TipBox),
        "lead" to Component(LeadText),
        "cover" to Component { g, e, c -> renderCover(g, e, c) },
        "cover_final" to Component { g, e, c -> renderFinishedCover(g, e, c) },
        "chapter" to Component { g, e, c -> g.renderChapter(e, c) },
        "goals" to Component { g, e, c ->
            val box = VBox()
            g.addView(box)
            e.children.forEach {
                val view = TextView(App.context)
                // Each child adds only its content text with a bullet in front, and the children's
                // own components are never rendered.
                view.text = "\u2022 ${it.content}"
                box.addView(view)
                view.setFontSize(14f)
                view.setTextColor(Color.WHITE)
                view.gravity = Gravity.CENTER
            }
        },
        "goal" to Component { g, e, c ->
            val box = HBox(6f, 0f, alignTop)
            g.addView(box)
            val bullet = TextView(App.context)
            bullet.text = "\u2022"
            box.addView(bullet)
            bullet.setFontSize(16f)
            bullet.gravity = Gravity.TOP
            val view = TextView(App.context)
            view.text = e.content
            box.addView(view)
            view.setFontSize(16f)
        },
        "row" to Component { g, e, c ->
            val row = RowLayout()
            // Unlike the other containers here, the row is added at the parent's full width and
            // its content height.
            g.addView(row, MATCH_PARENT, WRAP_CONTENT)
            renderChildren(row, e, c)
        },
        "column" to Component { g, e, c ->
            val box = VBox(16f, 0f, alignLeft)
            g.addView(box)
            renderChildren(box, e, c)
        },
        "list" to Component { g, e, c ->
            val box = VBox(8f, 0f, alignLeft)
            g.addView(box)
            renderChildren(box, e, c)
        },
        "page" to Component { g, e, c ->
            val scroll = ScrollView()
            g.addView(scroll, MATCH_PARENT, MATCH_PARENT)
            val box = VBox(16f, 16f)
            scroll.addView(box)
            renderChildren(box, e, c)
            // This runs after renderChildren so the views exist; if the page produced exactly one
            // child that is a container, that container's children are animated instead.
            animateChildren(box)
        },
        "modal_link" to Component(ModalLink),
        "modal_content" to Component(::renderModal),
        "question" to Component(::renderQuestion),
        "answer" to Component(StandaloneAnswer),
        "uploader" to Component(UploadPrompt),
        "flow" to Component(EndpointFlow),
        "detailed_feedback" to Component(DetailedFeedbackBar)
)

/**
 * Picks the view for each flow entry by its element type; images and users each get their own
 * renderer.
 */
internal val flowRenderer: Map<ElementType, (Flow, Signal<Long>) -> View> = flowRenderer(
        ElementType.Image to FlowImageThumb,
        ElementType.User to FlowUserNode
)

/**
 * Renders children in order; i advances by one per child, or by two when a pair of rows is merged.
 */
fun renderChildren(g: ViewGroup, e: Element, c: ChapterContext) {
    var i = 0
    while (i < e.children.size) {
        val current = e.children[i]

        // Two consecutive rows with more than two children each are rendered as one row
        if (current.name == "row" && current.children.size > 2) {
            val next = e.children.getOrNull(i + 1)
            if (next != null && next.name == "row" && next.children.size > 2) {
                // For example, a row of 3 followed by a row of 4 becomes one 7-child row, rendered
                // by the first row's component with its attributes; a row of 3 followed by a row
                // of 2 is not merged.
                val combinedRow = Element(current.component, current.name, i, current.attributes)
                combinedRow.children.addAll(current.children)
                combinedRow.children.addAll(next.children)

                current.component.render(g, combinedRow, c)

                i += 2
                continue
            }
        }

        current.component.render(g, current, c)
        i++
    }
}

// Keeps the chapter locked on the current page until the created view triggers its click callback
fun unlockElement(g: ViewGroup, c: ChapterContext, createView: (onClick: () -> Unit) -> View) {
    // Locks only while the next page is not yet unlocked, so revisiting a page that was already
    // unlocked leaves the chapter free.
    if (c.page.value.unlockedIndex <= c.page.value.index) {
        c.lock()
    }

    val clicked = Signal(false)
    // If the page gets unlocked by other means, this element also shows as clicked.
    c.page.subscribeWeak(g) { info ->
        if (info.unlockedIndex > info.index) {
            clicked.update(true)
        }
    }

    // The clicked guard makes the click unlock only once, and it unlocks the page after the
    // current one.
    val click: () -> Unit = {
        if (!clicked.value) {
            clicked.update(true)
            c.unlock(c.page.value.index + 1)
        }
    }
    g.v(
            UnlockElementView(
                    createView,
                    click,
                    clicked,
                    App.context
            ),
            MATCH_PARENT,
            WRAP_CONTENT
    )
}

fun animateChildren(parent: ViewGroup) {
    val target = when (parent.childCount) {
        // A lone child that is a ViewGroup is treated as a wrapper whose children animate; a lone
        // child that is not a group falls back to animating the parent, which holds only that
        // child.
        1 -> parent.getChildAt(0) as? ViewGroup ?: parent
        0 -> return
        else -> parent
    }
    animateIn(target)
}

/**
 * Each child starts at 0.4 scale and invisible, then grows and fades in over 400 ms; start delays
 * step by 200 ms, so the third child (counter 2) begins at 400 ms.
 */
fun animateIn(parent: ViewGroup) {
    (parent.childCount - 1).let {
        (0..it).forEach { counter ->
            parent.getChildAt(counter).apply {
                scaleX = 0.4f
                scaleY = 0.4f
                alpha = 0f
            }.animate()
                    .setDuration(400)
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setStartDelay(counter * 200L)
                    .setInterpolator(fastOutSlowInInterpolator)
                    .start()
        }
    }
}

fun imageContainer(source: String, scale: Float): View {
    // SVG sources are requested as PNG, and paths starting with a slash get a fixed host in front;
    // other sources pass through unchanged.
    var formattedSource = source.replace(".svg", ".png")
    if (formattedSource.startsWith('/')) formattedSource = "https://media-host.example$formattedSource"
    // The second argument is true only when the scale is positive.
    val container = ImageContainer(scale, scale > 0f)
    container.update(formattedSource)
    return container
}
