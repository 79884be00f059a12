package tracing

/** Names for trace sections, which allow 127 characters. */
object Strings {
    fun sectionName(name: String): String = name.take(127)
}
