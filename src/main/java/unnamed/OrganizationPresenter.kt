package unnamed

import android.app.Activity
import com.m7.imkfsdk.KfStartHelper

/** Opens the 7moor customer-service chat of an organisation for the signed-in member. */
class OrganizationPresenter(private val activity: Activity) {
    fun bindOrganization(accessId: String, userName: String, userId: String) {
        KfStartHelper(activity).initSdkChat(accessId, userName, userId)
    }
}
