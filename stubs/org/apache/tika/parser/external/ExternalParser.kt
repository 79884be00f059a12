// Stand-in for Tika's ExternalParser: the real class has no member `a`.
package org.apache.tika.parser.external

import java.io.InputStream

/** Parses with an outside program. */
class ExternalParser {
    companion object {
        /** Reads [stream] to its end and closes it. */
        fun a(stream: InputStream?) {
            stream?.use { it.readBytes() }
        }
    }
}
