// Stand-in for the Flutter engine, which is not rebuilt here.
package io.flutter.embedding.engine

/** Records what the engine was asked to do. */
class FlutterJNI {
    var fontManagerPrefetched = false

    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
