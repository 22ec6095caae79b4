/*
 * Shows a permission explanation as a full-screen dialog fragment. newInstance packs the title and
 * message into the arguments bundle, onViewCreated copies them into tv_title and tv_msg, and
 * onActivityCreated styles the dialog window.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.meltatec.community.R

class PermissionTipsDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_permission_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        // These keys must match the ones used in newInstance; a fragment built without arguments
        // sets null text on both views, which then show nothing.
        tvTitle.text = arguments?.getString("key_title")
        tvMsg.text = arguments?.getString("key_msg")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?. apply {
            window?. apply {
                // A transparent background plus MATCH_PARENT size lets the inflated layout draw
                // the whole visible area, anchored to the top.
                setBackgroundDrawableResource(android.R.color.transparent)
                setGravity(Gravity.TOP)
                // Assigning attributes back to the window is what makes it apply the changed width
                // and height.
                attributes = attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        fun newInstance(title: String, msg: String): PermissionTipsDialog {
            val instance = PermissionTipsDialog()

            val bundle = Bundle()
            bundle.putString("key_title", title)
            bundle.putString("key_msg", msg)
            // The fragment manager keeps arguments across fragment recreation, which it does not
            // do for constructor parameters.
            instance.arguments = bundle

            return instance
        }
    }

}
