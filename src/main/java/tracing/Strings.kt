package tracing

/** Names for trace sections. */
object Strings {
    /** [name] cut to the 127 characters that a trace section allows. */
    fun sectionName(name: String): String = name.take(127)
}
