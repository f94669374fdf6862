/*
 * Replaces JobIntentService.enqueueWork with a static first-in, first-out queue of service class
 * and intent. runJobs drains the queue by building and creating each service through Robolectric,
 * then calling its onHandleWork by reflection, because that method is protected.
 */
package pl.quamerio.push

import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowService

/**
 * Robolectric's JobScheduler keeps jobs but never runs them: this shadow queues the work that
 * JobIntentService.enqueueWork is given, and [runJobs] runs it as the system would, one after another.
 */
@Implements(JobIntentService::class)
class ShadowJobIntentService : ShadowService() {

    companion object {
        /**
         * Static, so it is shared by every test; PushTestBase clears it during setup.
         */
        private val queue = ArrayDeque<Pair<Class<*>, Intent>>()

        @JvmStatic
        @Implementation
        fun enqueueWork(context: Context, cls: Class<*>, jobId: Int, work: Intent) {
            // The jobId is not kept, so entries run strictly in the order they were enqueued.
            queue.addLast(cls to work)
        }

        fun clear() = queue.clear()

        fun pending(): List<Class<*>> = queue.map { it.first }

        /** Runs queued work, including work enqueued while running, until the queue is empty. */
        @Suppress("UNCHECKED_CAST")
        fun runJobs() {
            while (queue.isNotEmpty()) {
                val (cls, intent) = queue.removeFirst()
                val service = Robolectric.buildService(cls as Class<Service>, intent).create().get()
                cls.getDeclaredMethod("onHandleWork", Intent::class.java)
                    .apply { isAccessible = true }
                    .invoke(service, intent)
            }
        }
    }
}
