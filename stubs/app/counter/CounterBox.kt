// Stand-in for DataStore's counter of running queue processors (TaskCallCoroutine kind 7).
package app.counter

import java.util.concurrent.atomic.AtomicInteger

class CounterBox {
    val counter = AtomicInteger(0)
}
