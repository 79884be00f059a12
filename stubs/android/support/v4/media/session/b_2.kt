// Stand-in: an obfuscated support-library helper, served under no name.
package android.support.v4.media.session

/** Assertions. */
object b_2 {
    fun o(message: String, condition: Boolean) {
        check(condition) { message }
    }
}
