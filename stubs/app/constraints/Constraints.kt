// Stand-in for WorkManager's network constraint tracking (TaskCallCoroutine kinds 2 and 3): the
// states a constraint reports, and the network callbacks that report them.
package app.constraints

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay

object ConstraintsMet

data class ConstraintsNotMet(val reason: Int)

fun interface ConstraintsListener {
    fun onConstraintsStateChanged(workSpec: WorkSpec, state: Any)
}

object NetworkConstraintLog {
    const val TAG = "WM-NetworkRequestConstraintController"
}

class NetworkRequestController(val connectivityManager: ConnectivityManager, private val timeoutMs: Long = 1000L) {
    /** Reports the constraint as not met when no network state arrived in time. */
    suspend fun awaitTimeout(scope: ProducerScope<Any>) {
        delay(timeoutMs)
        scope.trySend(ConstraintsNotMet(7))
    }
}

class IndividualNetworkListener(private val onState: (Any) -> Unit) : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = onState(ConstraintsMet)

    override fun onLost(network: Network) = onState(ConstraintsNotMet(7))
}

/** One default-network callback shared by every request; each request hears whether it is satisfied. */
object SharedNetworkListener : ConnectivityManager.NetworkCallback() {
    val lock = Any()
    val requests = LinkedHashMap<(Any) -> Unit, NetworkRequest>()
    var hasCapabilities = false
    var capabilities: NetworkCapabilities? = null

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = synchronized(lock) {
        capabilities = networkCapabilities
        hasCapabilities = true
        for ((onState, request) in requests) {
            onState(if (request.canBeSatisfiedBy(networkCapabilities)) ConstraintsMet else ConstraintsNotMet(7))
        }
    }

    override fun onLost(network: Network) = synchronized(lock) {
        capabilities = null
        for (onState in requests.keys) {
            onState(ConstraintsNotMet(7))
        }
    }

    fun removeCallback(onState: (Any) -> Unit, connectivityManager: ConnectivityManager) = synchronized(lock) {
        requests.remove(onState)
        if (requests.isEmpty()) {
            connectivityManager.unregisterNetworkCallback(this)
            hasCapabilities = false
            capabilities = null
        }
    }
}
