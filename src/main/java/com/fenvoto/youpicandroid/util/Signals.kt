/*
 * Combinators and subscription helpers for Signal: map derives a value, then switches to an inner
 * signal chosen from each outer value, combine is built from both, and subscribeWeak ties a
 * subscription to a view without holding it strongly. The JvmName-tagged top-level copies expose
 * the same functions under separate JVM names.
 */
package com.fenvoto.youpicandroid.util

import com.fenvoto.youpicandroid.model.FlowSubscription
import java.lang.ref.WeakReference

fun <T, U> Signal<T>.map(f: (T) -> U): Signal<U> = MappedValue(this, f)

@JvmName("mapOf")
fun <T, U> map(signal: Signal<T>, f: (T) -> U) = signal.map(f)

infix fun <T, U> Signal<T>.then(f: (T) -> Signal<U>): Signal<U> = object : NestedValue<T, U>() {
  private var inner: Subscription? = null

  // The previous inner subscription is released first, so only the signal picked for the latest
  // outer value feeds update.
  override fun changed(value: T) {
    inner?.release()
    inner = f(value).subscribe(::update)
  }

  // When the last listener leaves, the inner subscription is dropped so the inner signal stops
  // pushing into this one.
  override fun unsubscribe(index: Int) {
    super.unsubscribe(index)
    if (listenerCount == 0) {
      inner?.release()
      inner = null
    }
  }
}.also { it.signal = this }

@JvmName("thenOf")
fun <T, U> then(signal: Signal<T>, f: (T) -> Signal<U>) = signal then f

/**
 * Each new value of a builds a fresh mapping over b; with f adding, a = 2 and b = 3 give 5, and a
 * later b = 4 gives 6 with the last a.
 */
fun <A, B, R> combine(a: Signal<A>, b: Signal<B>, f: (A, B) -> R): Signal<R> = a then { x -> b.map { f(x, it) } }

fun <T, V : Any> Signal<out T>.subscribeWeak(view: V, f: (V, T) -> Unit): Int {
  val ref = WeakReference(view)
  var index = -1
  // index is declared before the lambda so the lambda can capture it; once the view has been
  // collected, the next value unsubscribes this listener instead of calling f.
  index = subscribeIndexed { value -> ref.get()?.let { f(it, value) } ?: unsubscribe(index) }
  return index
}

fun <T, V : Any> Signal<out T>.subscribeWeak(view: V, f: (T) -> Unit) = subscribeWeak(view) { _, value -> f(value) }

@JvmName("subscribeWeakTo")
fun <T, V : Any> subscribeWeak(signal: Signal<out T>, view: V, f: (V, T) -> Unit) = signal.subscribeWeak(view, f)

@JvmName("subscribeWeakTo")
fun <T, V : Any> subscribeWeak(signal: Signal<out T>, view: V, f: (T) -> Unit) = signal.subscribeWeak(view, f)

/**
 * Lets a flow listener reach its owner weakly while the reference itself keeps the flow
 * subscription, as FlowData and FlowPager use it.
 */
class FlowReference<T>(referent: T) : WeakReference<T>(referent) {
  var sub: FlowSubscription? = null
}
