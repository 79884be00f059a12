package app.tasks

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RunnableTaskTest {
    @Test
    fun countsDownAndFires() {
        var fired = 0
        val counter = latches.Counter(1, Runnable { fired++ })
        RunnableTask(counter, 26).run()
        assertEquals(1, fired)
    }
}
