// Stand-in for an obfuscated support-library helper that no package serves under this name.
package android.support.v4.media.session

/** Assertions. */
object b_2 {
    fun o(message: String, condition: Boolean) {
        check(condition) { message }
    }
}
