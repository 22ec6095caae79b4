package unnamed

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import android.content.pm.PackageManager
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for runtime permissions and hands the answer on as an RxJava stream. Permissions that are
 * already granted are answered at once; the others are asked through the activity's result
 * registry (the system dialog), and the answer comes when the activity gets the result.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    /** One combined result for all [permissions]: granted when all are. */
    fun request(vararg permissions: String): Observable<PermissionResult> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(PermissionResult(permissions.joinToString(), true, false))
            emitter.onComplete()
            return@create
        }
        val key = "PermissionRequester#" + counter.incrementAndGet()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            key, ActivityResultContracts.RequestMultiplePermissions()
        ) { answers ->
            launcher?.unregister()
            val refused = missing.filter { answers[it] != true }
            val rationale = refused.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            emitter.onNext(PermissionResult(permissions.joinToString(), refused.isEmpty(), rationale))
            emitter.onComplete()
        }
        launcher.launch(missing.toTypedArray())
    }

    companion object {
        private val counter = AtomicInteger()
    }
}
