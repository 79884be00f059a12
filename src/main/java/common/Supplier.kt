package common

/** Makes a value from [value]. */
fun interface Supplier {
    fun apply(value: Any?): Any?
}
