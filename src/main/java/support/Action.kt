package support

/** RunnableTask under the name its callers know. */
typealias Action = app.tasks.RunnableTask
