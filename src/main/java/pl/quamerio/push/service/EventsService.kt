/*
 * Sends locally stored events to the Quamerio API as background work scheduled through
 * JobIntentService. Each run reads every stored event, builds one request per event tagged with
 * the FCM token and app id, and sends them as coroutines inside runBlocking, so the work thread
 * stays occupied until all sends finish. An event row is deleted only after its own send succeeds,
 * so failed events remain stored for a later run.
 */
package pl.quamerio.push.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import pl.quamerio.push.Logger
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.extension.orNullIfBlank
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.service.model.QuamerioEvent

class EventsService : JobIntentService() {

    private val jobs = mutableListOf<Job>()

    override fun onHandleWork(intent: Intent) {
        runBlocking {
            val helper = EventsDatabaseHelper(applicationContext)
            val repository = quamerio().apiRepository
            val token = FcmTokenManager.get()
            val events = helper.getEvents()

            if (events.isEmpty()) {
                stopSelf()
                return@runBlocking
            }

            // Without a non-blank FCM token nothing is sent and every event stays in the database.
            token?.takeIf { it.isNotBlank() }?.let {
                for (event in events) {
                    jobs.add(
                            launch {
                                val quamerioAppId = QuamerioIdProvider.quamerioAppId
                                val userData = QuamerioUser.get()
                                // The id joins token and app id with "|||", e.g. token abc and app
                                // id 7 give abc|||7; blank email or phone become null.
                                val quamerioEvent = QuamerioEvent(
                                        "$it|||$quamerioAppId",
                                        userData?.email?.orNullIfBlank(),
                                        userData?.phone?.orNullIfBlank(),
                                        event.name,
                                        event.timestamp,
                                        event.userData
                                )
                                quamerioEvent.stringFields = event.stringParams
                                quamerioEvent.booleanFields = event.booleanParams
                                quamerioEvent.integerFields = event.integerParams
                                quamerioEvent.dateFields = event.dateParams

                                val response = repository.sendEvent(quamerioEvent)
                                if (response.isSuccess()) {
                                    Logger.info("Event has been deleted from DB: ${event.id}")
                                    // Only this event's id is deleted, so one failed send does not
                                    // affect the others.
                                    helper.deleteEventsById(listOf(event.id))
                                }
                            }
                    )
                }
            }

            // Waits for every launched send before onHandleWork returns.
            for (job in jobs) {
                job.join()
            }
        }
    }

    companion object {

        /**
         * JobIntentService expects the same job id on every enqueue for this service class.
         */
        private const val EVENTS_JOB_ID = 3000

        fun enqueueRequest(context: Context) {
            enqueueWork(context, EventsService::class.java, EVENTS_JOB_ID, Intent(context, EventsService::class.java))
        }
    }
}
