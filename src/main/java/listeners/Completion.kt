package listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import tokens.Tokens

/** Handles a finished task, chosen by [kind]: 17 hands it to [extra]'s reporter. */
class Completion(val kind: Int, val target: Any?, val extra: Any?) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        (extra as Tokens).reporter.report(task)
    }
}
