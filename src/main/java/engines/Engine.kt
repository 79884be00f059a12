package engines

import io.flutter.embedding.engine.FlutterJNI

/** An engine and its [jni]. */
class Engine(val jni: FlutterJNI)
