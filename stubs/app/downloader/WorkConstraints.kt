// Stand-in for WorkManager's Constraints (TaskCallCoroutine kind 2): the network request a work
// needs, if any.
package app.downloader

import android.net.NetworkRequest

class WorkConstraints(private val networkRequest: NetworkRequest?) {
    fun requiredNetworkRequest(): NetworkRequest? = networkRequest
}
