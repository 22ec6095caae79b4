/*
 * Gives Java and Kotlin callers the generated layout ids under plain constant names, one field per
 * id. Each value is copied from the R.id field of the same name, so an id that leaves the layouts
 * breaks compilation here first.
 */
package unnamed;

import com.meltatec.community.R;

/** The layout view ids that the code reads under this name: the R.id values. */
public final class ViewIds {
    public static final int aw_tv_right2 = R.id.aw_tv_right2;
    public static final int bottomNaView = R.id.bottomNaView;
    public static final int iv_back2 = R.id.iv_back2;
    public static final int ll_not_network = R.id.ll_not_network;
    public static final int qr_login_cancel = R.id.qr_login_cancel;
    /**
     * Found by this name in the QR login test to press the confirm button.
     */
    public static final int qr_login_confirm = R.id.qr_login_confirm;
    public static final int qr_login_exit = R.id.qr_login_exit;
    public static final int startProgressBar = R.id.startProgressBar;
    public static final int stb_retry = R.id.stb_retry;
    public static final int tv_state = R.id.tv_state;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_title2 = R.id.tv_title2;
    public static final int uploadProgressBar = R.id.uploadProgressBar;
    public static final int view32 = R.id.view32;
    public static final int viewPager = R.id.viewPager;
    public static final int webView = R.id.webView;
    public static final int webView2 = R.id.webView2;
}
