// Stand-in: an obfuscated Firebase Storage listener, not served.
package com.google.firebase.storage

import com.google.android.gms.tasks.OnFailureListener
import uploads.TaskHolder

/** Handles a failure, chosen by [kind]: 2 records it on a [TaskHolder]. */
class q_2(val target: Any?, val kind: Int) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        (target as TaskHolder).error = exception
    }
}
