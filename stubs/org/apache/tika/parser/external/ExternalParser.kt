// Stand-in: Tika's real ExternalParser has no member `a`.
package org.apache.tika.parser.external

import java.io.InputStream

/** Parses with an outside program. */
class ExternalParser {
    companion object {
        fun a(stream: InputStream?) {
            stream?.use { it.readBytes() }
        }
    }
}
