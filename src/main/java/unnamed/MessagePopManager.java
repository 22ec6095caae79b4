/*
 * Shows server-sent popup messages one at a time in a single shared dialog. fetchMessages allows
 * one request per ten seconds and passes a non-empty result to showDialog. showDialog drops ids
 * already stored as read, then either appends unseen ids to the queue of an open dialog or builds
 * a new dialog bound to the first message. The dialog, its views, the queue and the current
 * message live in static fields shared by every instance, so bindModel works only after showDialog
 * has inflated the views. Each close or detail click marks the current message read, removes it
 * and binds the next one or dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltatec.community.MyApplication;
import com.meltatec.community.R;
import com.meltatec.community.activity.HomeActivity;
import com.meltatec.community.activity.WebViewActivity;
import com.meltatec.community.base.BaseObserver;
import com.meltatec.community.model.BaseModels;
import com.meltatec.community.model.MessagePopModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MessagePopManager {

    /**
     * Null when no popup has been built or after dismissDialog; showDialog checks it to decide
     * between queuing and building a new dialog.
     */
    public static Dialog dialog;

    /**
     * Messages still to show; its first element is the one on screen, and showDialog replaces the
     * whole list when it builds a new dialog.
     */
    public static List<MessagePopModel> queue = new ArrayList<>();

    public static MessagePopModel currentModel;


    /**
     * Expects dialog to be non-null; clearing the field afterwards makes the next showDialog build
     * a fresh dialog instead of queuing.
     */
    public static void dismissDialog() {
        dialog.hide();
        dialog.dismiss();
        try {
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ImageView popImage;

    public static TextView titleView;

    public static TextView contentView;

    public static View lineView;

    public static Button detailButton;

    public static View upgradeBgView;

    /**
     * Marks the current message read, and for msgType "28" asks the web page in HomeActivity's
     * fragment at index 1 to reload its org list before moving on.
     */
    private void onCloseClick(Context context,View view) {
        markRead(currentModel.id);

        if (currentModel.msgType.equals("28")) {
            HomeActivity homeActivity =(HomeActivity)ActivityStack.Companion.getInstance().getActivity(HomeActivity.class);
            HomeFragment unifiedFragment = (HomeFragment) homeActivity.bottomAdapter.getFragment(1);
            unifiedFragment.callJs("onFetchOrgList('')");
        }

        // Removing first lets queue.get(0) be the next message; if binding it throws, the dialog
        // is dismissed rather than left half-bound.
        queue.remove(currentModel);
        try {
            if (queue.size() > 0) {
                currentModel = queue.get(0);
                bindModel(context,currentModel);
            } else {
                dismissDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
        }
    }
    /**
     * For msgType "28" the clickUrl carries a targetOgrId parameter: if it equals the stored org
     * id the message is only dropped, otherwise the page is told to switch org and the whole queue
     * is discarded. Other types open clickUrl in WebViewActivity.
     */
    private void onDetailClick(Context context,View view) {
        markRead(currentModel.id);
        if (currentModel.msgType.equals("28")) {
            //点击了机构更新弹框
            Map<String,String> map = parseQueryParams(currentModel.clickUrl);
            //点击的就是当前机构
            boolean isOrgIdMatch=map.get("targetOgrId").equals(SpUtils.getString(AppConfigKeys.ORG_ID));
            if(isOrgIdMatch){
                //关闭消息弹框
                queue.remove(currentModel);
                try {
                    if (queue.size() > 0) {
                        currentModel = queue.get(0);
                        bindModel(context,currentModel);
                    } else {
                        dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("弹窗报错信息");
                    dismissDialog();
                }
            }else{
                //更换机构
                HomeActivity homeActivity =(HomeActivity)ActivityStack.Companion.getInstance().getActivity(HomeActivity.class);
                HomeFragment unifiedFragment =(HomeFragment) homeActivity.bottomAdapter.getFragment(1);
                // Gson serialises the id as a JSON string literal, so an id of abc yields the call
                // onChangeOrg("abc") with quotes and escapes in place.
                unifiedFragment.callJs("onChangeOrg(" + new Gson().toJson(map.get("targetOgrId")) + ")");
               queue.clear();
               dismissDialog();
            }

        }else{
            String env = SpUtils.getString(AppConfigKeys.ENV);//环境变量值
            String orgId = SpUtils.getString(AppConfigKeys.ORG_ID);
            String user_id = SpUtils.getString(AppConfigKeys.USER_ID);
            String orgName = SpUtils.getString(AppConfigKeys.ORG_NAME);
            String memberId = SpUtils.getString(AppConfigKeys.MEMBER_ID);
            String memberNo = SpUtils.getString(AppConfigKeys.MEMBER_NO);
            String memberName = SpUtils.getString(AppConfigKeys.MEMBER_NAME);
            String login_name = SpUtils.getString(AppConfigKeys.LOGIN_NAME);
            String access_token = SpUtils.getString(AppConfigKeys.ACCESS_TOKEN);
            String unitIds = SpUtils.getString(AppConfigKeys.UNIT_IDS);
            String unitNames = SpUtils.getString(AppConfigKeys.UNIT_NAMES);
            if (!currentModel.clickUrl.contains("?")) {
                currentModel.clickUrl += "?";
            }
            String webUrl = !StringUtils.isPlatformUrl(currentModel.clickUrl) ? currentModel.clickUrl : currentModel.clickUrl+"&env="+env+"&orgId="+ orgId +"&user_id="+ user_id+ "&orgName="+ orgName +"&memberId="+ memberId +"&userId="+user_id+"&memberNo="+ memberNo +"&memberName="+  memberName  +"&login_name="+ login_name +"&access_token=" + access_token+
                    "&token=" + access_token+ "&hideHeader=1&lang=zh_CN&unitIds="+unitIds+"&unitNames="+unitNames;
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", webUrl);
            // The queue advances before the web page opens, so the popup shows the next message or
            // is gone when the user returns.
            queue.remove(currentModel);
            if (queue.size() > 0) {
                currentModel = queue.get(0);
                bindModel(context,currentModel);
            } else {
                dismissDialog();
            }
            ActivityJumper.startActivity(context, WebViewActivity.class, bundle);
        }

    }

    public static String toJson(List list) {
        return new Gson().toJson(list);
    }

    /**
     * Fills the shared views from one message. A null title hides the title row, while a null
     * msgText leaves the previous message's text in place.
     */
    public static void bindModel(Context context, MessagePopModel model) {
        if (model.title != null) {
            titleView.setText(model.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (model.msgText != null) {
            contentView.setText(model.msgText);
        }
        ConstraintSet set = new ConstraintSet();
        set.clone((ConstraintLayout)popView);
        // 设置内容底部约束
        if(model.clickUrl.length()==0){
            set.connect(contentView.getId(), ConstraintSet.BOTTOM, upgradeBgView.getId(), ConstraintSet.BOTTOM, 14);
        }else{
            set.connect(contentView.getId(), ConstraintSet.BOTTOM, lineView.getId(), ConstraintSet.BOTTOM, 14);
        }
        set.applyTo((ConstraintLayout)popView);
        if(model.clickUrl.length()==0){
            lineView.setVisibility(View.INVISIBLE);
            detailButton.setVisibility(View.INVISIBLE);
        }else{
            lineView.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.VISIBLE);
        }

        // A non-numeric msgType throws NumberFormatException here; the close handler catches it
        // and dismisses.
        if (Integer.parseInt(model.msgType) != 0) {//非系统通知
            String pic = model.picUrl.substring(model.picUrl.lastIndexOf("/")+1);
            String[] arrStr = pic.split("[.]");
            String projectName = "";
            if (arrStr.length > 0) {
                projectName = arrStr[0];
                projectName = projectName.toLowerCase(Locale.ROOT);
            }
            // getIdentifier returns 0 when no bundled mipmap has that name, and only then is
            // picUrl loaded over the network with a placeholder.
            int iconId = context.getResources().getIdentifier(projectName, "mipmap", context.getPackageName());
            if (iconId != 0) {
                popImage.setImageResource(iconId);
            } else {
                Glide.with(context).load(model.picUrl).placeholder(R.drawable.messagepopjiazai).into(popImage);
            }
        } else {//系统通知
            int systemIconId = context.getResources().getIdentifier("systempop", "mipmap", context.getPackageName());
            popImage.setImageResource(systemIconId);
        }
    }
    //messagePop弹框

    public static View popView;

    /**
     * Reads the stored JSON array of strings, such as ["a","b"], back into a list.
     */
    public static List parseIdList(String value) {
        Gson gson = new Gson();
        List<String> idList = gson.fromJson(value, new TypeToken<List<String>>() {
        }.getType());
        return idList;
    }

    /**
     * 获取请求参数
     */
    public static String getQueryString(String url) {
        // Returns the text between the first and second '?': a?b=1 gives b=1, while a, a? or a
        // blank string give null because split drops trailing empty parts.
        String s = url.trim();
        String[] str = s.split("[?]");
        if (s.length() <= 1 || str.length <= 1 || str[1] == null) {
            return null;
        }
        return str[1];
    }

    /**
     * 获取请求参数中包含的特定参数值
     */
    public static Map<String, String> parseQueryParams(String url) {
        // Splits each '&' part at '=': x?a=1&b&c=2=3 gives a=1, b empty and c=2, since text after
        // a second '=' is dropped. A repeated key keeps its last value, nothing is URL-decoded,
        // and a URL without a query gives an empty map.
        Map<String, String> map = new HashMap<>(50);
        String queryString = getQueryString(url);
        if (queryString == null) {
            return map;
        }
        String[] split = queryString.split("[&]");
        for (String str : split) {
            String[] params = str.split("[=]");
            if (params.length > 1) {
                map.put(params[0], params[1]);
            } else {
                if (!params[0].isEmpty()) {

                    map.put(params[0], "");
                }
            }

        }
        return map;
    }

    public void fetchMessages(Context context) {
        // Does nothing without a login token. The time is saved before the request, so a failed
        // request still blocks another for ten seconds: a last pop at 1,000,000 ms and now
        // 1,005,000 ms differ by 5,000 and return early.
        String userToken = SpUtils.getString(AppConfigKeys.TOKEN);
        if (userToken == null || userToken.isEmpty()) return;
        //判断上次弹框时间
        Long lastPopTime = SpUtils.getLong("message_pop_time");
        if (lastPopTime == null) {
            lastPopTime = Long.valueOf("0");
        }
        Long now = System.currentTimeMillis();
        if ((now - lastPopTime) < 10000) {
            return;
        }
        SpUtils.putLong("message_pop_time",now);
        String url = AppConfig.getMESSAGE_POP_URL() + "?orgId=" + SpUtils.getString(AppConfigKeys.ORG_ID) + "&memberId=" + SpUtils.getString(AppConfigKeys.MEMBER_ID) + "&fromClientId=mpm&channel=pop&userId=" + SpUtils.getString(AppConfigKeys.USER_ID);
        AppConfig.getInstance().getApiService().get(url).compose(ComposeTransformers.applySchedulers(MyApplication.Companion.getAppContext())).subscribe(new BaseObserver<BaseModels>() {
            @Override
            public void onErrorMessage(String msg) {

            }

            @Override
            public void onSuccess(BaseModels model) {
                // Only a 200 code with a non-empty list reaches showDialog; errors are ignored.
                if (model.getCode() == 200) {
                    if (model.getResultData().getList().size() > 0) {
                        List<MessagePopModel> models = model.getResultData().getList();
                        showDialog(context, models);
                    }
                }
            }
        });
    }

    /**
     * Keeps a local list of read ids, capped by dropping the oldest fifty once it holds 100: a
     * 100-id list keeps entries 50 to 99 and then adds the new id, leaving 51. The lock covers
     * only this read-modify-write and only among calls on the same instance. The server is then
     * told the id is read, and its reply is not used.
     */
    public final void markRead(String id) {
        synchronized (this){
            String value = SpUtils.getString(AppConfigKeys.READ_MESSAGE_IDS);
            List<String> idList = new ArrayList<>();
            if (!value.isEmpty()) {
                idList = parseIdList(value);
                if (idList.size() >= 100) {
                    List<String> newIdList = new ArrayList<>();
                    for (int i = 50; i < idList.size(); i++) {
                        newIdList.add(idList.get(i));
                    }
                    idList = newIdList;
                }
            }
            idList.add(id);
            String list = toJson(idList);
            SpUtils.putString(AppConfigKeys.READ_MESSAGE_IDS,list);
        }


        String url = AppConfig.getMESSAGE_READ_URL() + "?id=" + id + "&orgId=" + SpUtils.getString(AppConfigKeys.ORG_ID) +"&readStatus=" + 1;
        AppConfig.getInstance()
                .getApiService().get(url)
                .compose(ComposeTransformers.applySchedulers(MyApplication.Companion.getAppContext()))
                .subscribe(new BaseObserver<BaseModels>() {
                    @Override
                    public void onErrorMessage(String msg) {
                    }

                    @Override
                    public void onSuccess(BaseModels model) {
                        model.getCode();
                    }
                });
    }



    /**
     * Does nothing without a login token or when every message is already read.
     */
    public void showDialog(Context context, List<MessagePopModel> models) {
        //token为空不弹框
        String userToken = SpUtils.getString(AppConfigKeys.TOKEN);
        if (userToken == null || userToken.isEmpty()) return;

        //去除已读的
        String value = SpUtils.getString(AppConfigKeys.READ_MESSAGE_IDS);
        List<MessagePopModel> newModels = new ArrayList<>();
        // Removals go to a copy so the loop over models never changes the list it iterates.
        newModels.addAll(models);
        if (value != null && !value.isEmpty()) {
            List<String> idList = parseIdList(value);
            for (MessagePopModel model : models) {
                for (String id : idList) {
                    if (id.equals(model.id)) {
                        newModels.remove(model);
                    }
                }
            }
        }
        if (newModels.size() == 0) {
            return;
        }

        //已经有一个弹框在了，加入队列并且不处理
        if (dialog != null && dialog.isShowing()) {
            // While a dialog is showing, only messages whose id is not already queued are
            // appended, and the visible message stays as it is.
            List<MessagePopModel> backList = queue;
            List<MessagePopModel> needAdded = new ArrayList<>();
            for (MessagePopModel newModel : newModels) {
                Boolean isUnique = true;
                for (MessagePopModel model : backList) {
                    if (newModel.id.equals(model.id)) {
                        isUnique = false;
                    }
                }
                if (isUnique) {
                    needAdded.add(newModel);
                }
            }
            queue.addAll(needAdded);
            return;
        }
        // A new dialog takes the filtered list as its queue, shows its first element and
        // re-inflates every shared view, so views from an older dialog are no longer updated.
        dialog = null;
        dialog = new Dialog(context, R.style.DialogTheme);
        queue = newModels;
        currentModel = newModels.get(0);

        popView = LayoutInflater.from(context).inflate(R.layout.message_pop, null);
        popImage = popView.findViewById(R.id.messagepop_img);
        titleView = popView.findViewById(R.id.message_content_detail);
        contentView = popView.findViewById(R.id.messagePop_warm);
        lineView = popView.findViewById(R.id.message_line);
        detailButton = popView.findViewById(R.id.messagepop_detail_btn);
        upgradeBgView = popView.findViewById(R.id.upgrade_bg);

        bindModel(context,currentModel);


        popView.findViewById(R.id.messagepop_close).setOnClickListener(view -> onCloseClick(context,view));
        detailButton.setOnClickListener(view -> onDetailClick(context,view));
        // Touches outside do not close the popup; the buttons drive dismissal through the queue.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(popView);
        dialog.show();

    }
}
