/*
 * Runs a coroutine body as a two-state machine. State 0 patches the game directory synchronously
 * on the current dispatcher, moves to state 1, then switches to the main dispatcher to send the
 * patch outcome to the Flutter result. If withContext suspends, the suspension marker is returned
 * and the coroutine machinery later resumes k in state 1, which only returns Unit.
 */
package artemis;

import app.archive.ExtractResult;
import app.archive.PatchCheckSuspendLambda;
import app.patch.ArtemisCompat;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * applyArtemisBasePatch: patches the game folder on the caller's (IO) dispatcher, then replies the
 * patch summary on the main thread through PatchCheckSuspendLambda.
 */
public final class ArtemisPatchJob extends g9.g_2 {
    public final String gamePath;
    public final boolean force;
    public final k8.l_2 result;
    /**
     * State of the machine: 0 before patching, 1 once the main-thread reply has been started.
     */
    public int label;

    public ArtemisPatchJob(String gamePath, boolean force, k8.l_2 result, Continuation completion) {
        super(2, completion);
        this.gamePath = gamePath;
        this.force = force;
        this.result = result;
    }

    @Override
    public Object g(Object scope, Object completion) {
        return ((ArtemisPatchJob) h((Continuation) completion, scope)).k(Unit.INSTANCE);
    }

    @Override
    public Continuation h(Continuation completion, Object value) {
        return new ArtemisPatchJob(gamePath, force, result, completion);
    }

    @Override
    public Object k(Object outcome) {
        ResultKt.throwOnFailure(outcome);
        if (label == 0) {
            ExtractResult patch = ArtemisCompat.patchDirectory(gamePath, force);
            // Set before withContext, so a resumption after suspension skips the patch instead of
            // running it twice.
            label = 1;
            Object reply = BuildersKt.withContext(Dispatchers.getMain(), new PatchCheckSuspendLambda(result, patch, gamePath, null), this);
            if (reply == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return reply;
            }
        }
        return Unit.INSTANCE;
    }
}
