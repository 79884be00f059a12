package pigeon

import io.flutter.plugin.common.BinaryMessenger
import messaging.Codec
import java.util.function.Supplier

/** The Dart side's instance manager, reached through [messenger]. */
class Pigeon(val messenger: BinaryMessenger) {
    companion object {
        val codec = Supplier { Codec() }
    }
}
