package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject

/** Rx transformers for requests: work on the io scheduler, results on the main thread. */
object ComposeTransformers {

    /**
     * Subscribes on io and observes on the main thread. When [owner] is a LifecycleOwner (a screen),
     * the stream ends when that screen is destroyed.
     */
    @JvmStatic
    fun <T> applySchedulers(owner: Any?): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        val scheduled: Observable<T> = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        if (owner is LifecycleOwner) scheduled.takeUntil(destroyed(owner).toObservable<Any>()) else scheduled
    }

    private fun destroyed(owner: LifecycleOwner): CompletableSubject {
        val done = CompletableSubject.create()
        AndroidSchedulers.mainThread().scheduleDirect {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                done.onComplete()
            } else {
                owner.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            source.lifecycle.removeObserver(this)
                            done.onComplete()
                        }
                    }
                })
            }
        }
        return done
    }
}
