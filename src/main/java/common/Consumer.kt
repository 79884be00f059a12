package common

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import messaging.Reply
import uploads.Uploader

/** Hands a result on, chosen by [kind]: 12 an answer to a [Reply], 20 a token to an [Uploader]'s upload. */
class Consumer(val target: Any?, val kind: Int) : Reply, SuccessContinuation<Any?, Any?> {
    override fun reply(reply: Any?) {
        (target as Reply).reply(reply)
    }

    override fun then(result: Any?): Task<Any?> = (target as Uploader).upload.apply(result) as Task<Any?>
}
