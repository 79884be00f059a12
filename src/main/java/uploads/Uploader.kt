package uploads

import com.google.android.gms.tasks.Task
import common.Supplier
import java.util.concurrent.Executor

/** Uploads with a token from [tokenProvider], on [executor]. */
class Uploader(val tokenProvider: TokenProvider, val executor: Executor, val upload: Supplier) {
    /** Asks for a token. */
    fun interface TokenProvider {
        fun getToken(): Task<Any?>
    }
}

/** An upload by [owner], whose [error] is recorded on [callbackExecutor]. */
class TaskHolder(val owner: Uploader, val callbackExecutor: Executor) {
    var error: Exception? = null
}
