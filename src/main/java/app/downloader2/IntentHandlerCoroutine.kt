/*
 * Runs a hand-written state machine for a suspending retry loop. Each call to k copies the fields
 * saved for the current label into locals, then walks the Step states until the loop ends or a
 * call returns COROUTINE_SUSPENDED. Before every call that can suspend, the attempt count, success
 * flag and pending deferred are stored in fields and label is set, so the next call to k re-enters
 * at the matching case. g builds a fresh instance through h and runs k on it.
 */
package app.downloader2

import android.util.Log
import app.downloader.TaskCallCoroutine

/**
 * Handles an intent by running the task call on the main dispatcher, retrying up to
 * five times with a backoff of 100 ms << attempt after each attempt that did not succeed.
 */
class IntentHandlerCoroutine(val repository: TaskRepository, val taskId: String, val notificationType: Int, completion: kotlin.coroutines.Continuation<Any?>?) : g9.g_2(2, completion) {

  /**
   * These fields carry the loop state across suspensions, and k treats its locals as the working
   * copy.
   */
  var attempt = 0
  var success = false
  var job: kotlinx.coroutines.CompletableDeferred<Any?>? = null
  /**
   * Resume point: 0 is the first run, 1 follows dispatching the task call, 2 follows awaiting the
   * deferred, and 3 follows the pause between attempts.
   */
  var label = 0

  private enum class Step { CHECK, AWAIT, READ_RESULT, FAILED, AFTER, NEXT }

  override fun g(scope: Any?, completion: Any?): Any? = (h(completion as kotlin.coroutines.Continuation<Any?>, scope) as IntentHandlerCoroutine).k(a9.v_2.a)

  override fun h(completion: kotlin.coroutines.Continuation<Any?>, value: Any?): kotlin.coroutines.Continuation<Any?> = IntentHandlerCoroutine(repository, taskId, notificationType, completion)

  override fun k(result: Any?): Any? {
    val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
    var value = result
    var attempt = 0
    var success = false
    var job: kotlinx.coroutines.CompletableDeferred<Any?>? = null
    var error: Exception? = null
    var step: Step
    // Resume at the point where the previous run suspended
    when (label) {
      0 -> {
        i5.g_2.U(value)
        step = Step.CHECK
      }
      1 -> {
        attempt = this.attempt
        success = this.success
        job = this.job
        step = try {
          i5.g_2.U(value)
          Step.AWAIT
        } catch (e: Exception) {
          error = e
          Step.FAILED
        }
      }
      2 -> {
        attempt = this.attempt
        success = this.success
        step = try {
          i5.g_2.U(value)
          Step.READ_RESULT
        } catch (e: Exception) {
          error = e
          Step.FAILED
        }
      }
      3 -> {
        attempt = this.attempt
        success = this.success
        i5.g_2.U(value)
        step = Step.NEXT
      }
      else -> {
        l7.b_2.h("call to 'resume' before 'invoke' with coroutine")
        return null
      }
    }
    while (true) {
      when (step) {
        Step.CHECK -> {
          // Attempt values 0 through 4 give five tries, and a true result ends the loop at once.
          if (attempt >= 5 || success) return a9.v_2.a
          step = Step.AFTER
          try {
            // With no target, step stays AFTER with success false, so this attempt still counts
            // and is followed by a pause.
            if (repository.target != null) {
              val pending = aa.b0_2.a()
              this.job = pending
              this.attempt = attempt
              this.success = success
              label = 1
              // If the dispatch finishes without suspending, the loop continues inline with the
              // same deferred. Otherwise the next call to k resumes at label 1.
              if (aa.b0_2.z(kotlinx.coroutines.Dispatchers.Main, TaskCallCoroutine(repository, taskId, notificationType, pending as kotlinx.coroutines.CompletableDeferred<Boolean>) as (Any?, Any?) -> Any?, this) === suspended) return suspended
              job = pending
              step = Step.AWAIT
            }
          } catch (e: Exception) {
            error = e
            step = Step.FAILED
          }
        }
        Step.AWAIT -> {
          try {
            // The deferred field is cleared before awaiting, because resuming at label 2 needs
            // only the awaited value.
            this.job = null
            this.attempt = attempt
            this.success = success
            label = 2
            value = job!!.awaitWithContinuation(this)
            if (value === suspended) return suspended
            step = Step.READ_RESULT
          } catch (e: Exception) {
            error = e
            step = Step.FAILED
          }
        }
        Step.READ_RESULT -> {
          step = try {
            // A result that is not a Boolean throws here and is handled like any other failure.
            success = value as Boolean
            Step.AFTER
          } catch (e: Exception) {
            error = e
            Step.FAILED
          }
        }
        Step.FAILED -> {
          Log.v("BackgroundDownloader", "Exception in handleIntent: $error")
          step = Step.AFTER
        }
        Step.AFTER -> {
          if (success) {
            step = Step.CHECK
          } else {
            this.job = null
            this.attempt = attempt
            this.success = success
            label = 3
            // exponential backoff: 100 ms << attempt
            if (aa.b0_2.g(100L shl attempt, this) === suspended) return suspended
            step = Step.NEXT
          }
        }
        Step.NEXT -> {
          attempt++
          step = Step.CHECK
        }
      }
    }
  }
}
