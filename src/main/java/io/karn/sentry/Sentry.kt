package io.karn.sentry

/**
 * Callbacks waiting on a permission result, by request code; each fires once with whether the
 * permission was granted.
 */
object Sentry {
    val receivers: MutableMap<Int, (Boolean) -> Unit> = java.util.concurrent.ConcurrentHashMap()
}
