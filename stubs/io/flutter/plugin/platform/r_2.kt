// Stand-in for an obfuscated Flutter platform class: the engine is not rebuilt here.
package io.flutter.plugin.platform

/** Records the last [flag] it was given. */
class r_2 {
    var flag: Boolean? = null

    fun i(flag: Boolean) {
        this.flag = flag
    }
}
