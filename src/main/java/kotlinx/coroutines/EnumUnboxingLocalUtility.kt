/*
 * Holds static helpers for other coroutine code: a starter that runs a suspend block in one of
 * four modes chosen by an integer, integer-to-name lookups, a provider of exception handlers, and
 * many compare-and-set loops on AtomicReferenceFieldUpdater fields. The object has no fields, and
 * every method is @JvmStatic and works only on its arguments. The CAS helpers share one shape:
 * they try to swap an expected reference for a new one, and retry only while the field still holds
 * that expected reference by identity. They stop once their swap lands or another thread has
 * installed something different; Boolean versions report which happened, Unit versions do not.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(InternalCoroutinesApi::class)

package kotlinx.coroutines

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.internal.ReflectionFactory
import kotlinx.coroutines.android.AndroidExceptionPreHandler
import kotlinx.coroutines.channels.ChannelSegment
import kotlinx.coroutines.internal.ConcurrentLinkedListNode
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.LockFreeTaskQueueCore
import kotlinx.coroutines.internal.Removed
import kotlinx.coroutines.internal.Segment
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.intrinsics.startCoroutineCancellable

// Helpers working on the unboxed CoroutineStart value, plus compare-and-set retry loops on field updaters.
internal object `CoroutineStart$EnumUnboxingLocalUtility` {
  // Starts the block in the mode given by the unboxed CoroutineStart value.
  @JvmStatic
  fun _invoke(
      start: Int,
      receiver: AbstractCoroutine<Any?>,
      completion: AbstractCoroutine<Any?>,
      block: suspend (AbstractCoroutine<Any?>) -> Any?
  ) {
    // Values outside 0 to 3 reach the else branch and throw NoWhenBranchMatchedException instead
    // of being ignored.
    when(start) {
      // Hands the block to startCoroutineCancellable with receiver and completion, so starting
      // goes through that helper rather than the direct paths below.
      0 -> block.startCoroutineCancellable(receiver, completion)
      // Nothing runs here: the block is neither created nor resumed by this call.
      1 -> {}
      // Builds the coroutine without an interceptor, wraps it with the context's interceptor, then
      // resumes it with Unit, which is what makes the block begin executing.
      2 -> block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeWith(Result.success(Unit))
      3 -> {
        // The outer try covers both the block call and restoring the thread context, so an
        // exception from either ends up failing completion.
        val result = try {
          val context = completion.context
          // Installs the coroutine context's thread-local elements and keeps the previous state in
          // oldValue for the finally below.
          val oldValue = updateThreadContext(context, null)
          // A suspend lambda on the JVM is a Function2 taking the receiver and the continuation,
          // so the block runs synchronously on the calling thread up to its first suspension.
          try {
            (block as Function2<Any?, Continuation<Any?>,Any?>).invoke(receiver, completion)
          } finally {
            // Runs even when the block throws, so the caller's thread is never left with this
            // coroutine's context installed.
            restoreThreadContext(context, oldValue)
          }
        }
        catch(e: Throwable) {
          // Reports the exception through completion instead of letting it escape to the caller of
          // _invoke.
          completion.resumeWith(Result.failure(e))
          // Returning here keeps the failure path from also reaching the success resume below, so
          // completion is resumed at most once by this method.
          return
        }

        // COROUTINE_SUSPENDED means the block will resume completion itself later; any other value
        // is its finished result and is delivered right away.
        if (result !== COROUTINE_SUSPENDED) {
          completion.resumeWith(Result.success(result))
        }
      }
      else -> throw NoWhenBranchMatchedException()
    }
  }

  /**
   * Appends the KClass that the reflection factory gives for jClass to whatever the builder
   * already holds, then returns the full builder contents, so any prefix the caller put in is kept
   * and the builder itself is changed.
   */
  @JvmStatic
  fun appendKotlinClassName(reflection: ReflectionFactory, jClass: Class<out Any>, stringBuilder: StringBuilder): String {
    stringBuilder.append(reflection.getOrCreateKotlinClass(jClass))
    return stringBuilder.toString()
  }

  @JvmStatic
  fun stringValueOf(i: Int): String {
    // Only 1 to 4 have names; any other input, including 0 or a negative, gives the four-letter
    // text "null", not a null reference.
    return when(i) {
      1 -> "FUNCTION"
      2 -> "PROPERTY"
      3 -> "PROPERTY_GETTER"
      4 -> "PROPERTY_SETTER"
      else -> "null"
    }
  }

  @JvmStatic
  fun stringValueOfBufferOverflow(i: Int): String {
    // Same fallback as above: for example 2 gives "DROP_OLDEST", while 4 gives the text "null".
    return when(i) {
      1 -> "SUSPEND"
      2 -> "DROP_OLDEST"
      3 -> "DROP_LATEST"
      else -> "null"
    }
  }

  @JvmStatic
  fun loadExceptionHandlers(): MutableIterator<CoroutineExceptionHandler> {
    try {
      // Arrays.asList gives a fixed-size list, so the returned iterator yields one handler and its
      // remove throws UnsupportedOperationException.
      return java.util.Arrays.asList<CoroutineExceptionHandler>(AndroidExceptionPreHandler()).iterator()
    } catch(e: Throwable) {
      // Any failure while building the handler, errors included, is rethrown as
      // ServiceConfigurationError with the original as its cause.
      throw java.util.ServiceConfigurationError(e.message, e)
    }
  }

  @JvmStatic
  fun setIncompleteLoop(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any,
    update: Incomplete
  ) {
    // The receiver must be an instance of the class the updater was made for, or compareAndSet
    // throws ClassCastException; the same holds for every helper below.
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return
      if (updater.get(receiver) !== expect) return
    }
  }

  @JvmStatic
  fun setQueueCoreLoop(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any,
    core: LockFreeTaskQueueCore<*>
  ) {
    // If the field already holds a different core the call returns silently, so callers cannot
    // tell whether their core was installed.
    while (true) {
      if (updater.compareAndSet(receiver, expect, core)) return
      if (updater.get(receiver) !== expect) return
    }
  }

  @JvmStatic
  fun setDelayedQueueIfNull(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    queue: EventLoopImplBase.DelayedTaskQueue
  ) {
    while (true) {
      // Installs the queue only into an empty field; if another queue is already there the loop
      // exits and the caller's queue is dropped.
      if (updater.compareAndSet(receiver, null, queue)) return
      if (updater.get(receiver) != null) return
    }
  }

  @JvmStatic
  fun swapQueueCore(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: LockFreeTaskQueueCore<*>,
    update: LockFreeTaskQueueCore<*>
  ) {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return
      if (updater.get(receiver) !== expect) return
    }
  }

  @JvmStatic
  fun clearToNull(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any
  ): Boolean {
    while (true) {
      // Example: field holds A and expect is A, the swap succeeds and true is returned; field
      // holds B, the swap fails, B !== A, so false.
      if (updater.compareAndSet(receiver, expect, null)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casValue(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any?,
    newValue: Any?
  ): Boolean {
    while (true) {
      // Unlike most helpers here, expect and newValue may be null, so this can also fill an empty
      // field or clear one.
      if (updater.compareAndSet(receiver, expect, newValue)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casCompletedContinuation(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any,
    completedContinuation: CompletedContinuation
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, completedContinuation)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casEmpty(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any,
    empty: Empty
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, empty)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casFinishing(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any,
    finishing: JobSupport.Finishing
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, finishing)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casQueueCore(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any,
    core: LockFreeTaskQueueCore<*>
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, core)) return true
      // Returns true only for this caller's own swap; false means some other value is now in the
      // field.
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casRemoved(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any,
    removed: Removed
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, removed)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casSymbol(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Any,
    update: Symbol
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun setIteratorIfNull(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    iterator: Iterator<MatchGroup?>
  ): Boolean {
    while (true) {
      // The null check after a failed swap is the same test as the swap's expectation, so a
      // non-null field ends the loop with false.
      if (updater.compareAndSet(receiver, null, iterator)) return true
      if (updater.get(receiver) != null) return false
    }
  }

  @JvmStatic
  fun casLinkedNode(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: LockFreeLinkedListNode,
    update: LockFreeLinkedListNode
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casChannelSegment(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Segment<*>,
    update: ChannelSegment<*>
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casSegment(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Segment<*>,
    update: Segment<*>
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun setSymbolIfNull(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    symbol: Symbol
  ): Boolean {
    while (true) {
      // False means another value, not necessarily a Symbol, already occupies the field.
      if (updater.compareAndSet(receiver, null, symbol)) return true
      if (updater.get(receiver) != null) return false
    }
  }

  @JvmStatic
  fun casSymbolToValue(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Symbol,
    update: Any?
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casSymbolToContinuation(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Symbol,
    update: CancellableContinuationImpl<*>
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casSymbolToSymbol(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Any,
    expect: Symbol,
    update: Symbol
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casJobNodeToList(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: JobNode,
    expect: JobNode,
    list: NodeList
  ): Boolean {
    while (true) {
      // The receiver is typed JobNode here, so the updater must target a field declared on that
      // class or a superclass of it.
      if (updater.compareAndSet(receiver, expect, list)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun casConcurrentListNode(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: ConcurrentLinkedListNode<*>,
    expect: Any,
    node: ConcurrentLinkedListNode<*>
  ): Boolean {
    while (true) {
      // A true result means this call replaced expect with node; a concurrent writer that got
      // there first makes it return false without retrying.
      if (updater.compareAndSet(receiver, expect, node)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun setConcurrentSymbolIfNull(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: ConcurrentLinkedListNode<*>,
    symbol: Symbol
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, null, symbol)) return true
      if (updater.get(receiver) != null) return false
    }
  }

  @JvmStatic
  fun casLinkedListNodeChain(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: LockFreeLinkedListNode,
    expect: LockFreeLinkedListNode,
    update: LockFreeLinkedListNode
  ): Boolean {
    while (true) {
      if (updater.compareAndSet(receiver, expect, update)) return true
      if (updater.get(receiver) !== expect) return false
    }
  }

  @JvmStatic
  fun setSegmentIfNull(
    updater: AtomicReferenceFieldUpdater<Any?, Any?>,
    receiver: Segment<*>,
    segment: Segment<*>
  ): Boolean {
    while (true) {
      // Both receiver and the new value are Segment instances; the field is filled only if it was
      // still null.
      if (updater.compareAndSet(receiver, null, segment)) return true
      if (updater.get(receiver) != null) return false
    }
  }
}
