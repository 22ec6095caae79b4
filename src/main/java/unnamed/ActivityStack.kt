package unnamed

import android.app.Activity
import android.os.Process
import java.util.Stack

/**
 * The screens that are open, oldest first; screens add themselves on create and leave on destroy.
 */
class ActivityStack private constructor() {

    val stack: Stack<Activity> = Stack()

    fun addActivity(activity: Activity) {
        if (!stack.contains(activity)) stack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        stack.remove(activity)
    }

    /** The newest open screen of the given class, or null. */
    fun getActivity(cls: Class<*>): Activity? = stack.lastOrNull { it.javaClass == cls }

    fun finishAll() {
        for (activity in stack.toList()) {
            if (!activity.isFinishing) activity.finish()
        }
        stack.clear()
    }

    /** Closes every screen and ends the process. */
    fun exitApp() {
        finishAll()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private val INSTANCE = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack = INSTANCE
    }
}
