/*
 * Renders a received card message in the chat list. createView inflates the row once and caches a
 * NewCardInfoHolder as its tag. fillView parses the message's card JSON with Gson and binds the
 * title, subtitle, two coloured attributes, price, up to three extra titles and an image onto that
 * holder. Whether a price is present decides whether the price and attribute views show and
 * whether the subtitle gets one line or two. The click listener is taken from the context cast to
 * ChatActivity, so the context passed in must be that activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.m7.imkfsdk.chat.ChatActivity;
import com.m7.imkfsdk.chat.chatrow.ChatRowType;
import com.moor.imkf.gson.Gson;
import com.moor.imkf.gson.reflect.TypeToken;
import com.moor.imkf.model.entity.FromToMessage;
import com.moor.imkf.model.entity.NewCardInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReceivedNewCardRow extends ChatRowBase {

    public ReceivedNewCardRow(int row_type) {
        super(row_type);
    }


    @Override
    public int getRowType() {
        // The reported type is the order-info row type ordinal, not the value passed to the
        // constructor.
        return ChatRowType.RECEIVED_ORDER_INFO_ROW_RECEIVED.ordinal();
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView) {
        // Only a newly inflated view gets a holder; a recycled convertView already carries the tag
        // set here.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.kf_chat_row_received_newcardinfo_rx, null);
            NewCardInfoHolder holder = new NewCardInfoHolder(rowType);
            convertView.setTag(holder.initView(convertView, true));
        }
        return convertView;

    }

    @Override
    public void fillView(final Context context, ChatRowHolder h, final FromToMessage message, int position) {
        NewCardInfoHolder holder = (NewCardInfoHolder) h;
        // Nothing is bound when the message or its card JSON is null (or the JSON reads as null), so
        // a recycled view keeps its earlier content.
        if (message != null && message.newCardInfo != null) {
            // The anonymous TypeToken subclass captures NewCardInfo as the target type for Gson.
            Type t = new TypeToken<NewCardInfo>() {
            }.getType();
            NewCardInfo newCardInfo = new Gson().fromJson(message.newCardInfo, t);
            if (newCardInfo == null) return;
            holder.title.setText(newCardInfo.getTitle());
            holder.subTitle.setText(newCardInfo.getSub_title());
            if(newCardInfo.getAttr_one()!=null){
                holder.attrOne.setText(newCardInfo.getAttr_one().getContent());
                String color = newCardInfo.getAttr_one().getColor();
                // Only strings containing '#' are tried; parseColor throws on malformed input such
                // as "#12", and that exception is swallowed, leaving the previous text colour.
                if(color != null && color.contains("#")){
                    try {
                        holder.attrOne.setTextColor(Color.parseColor(color));
                    }catch (Exception e){}
                }
            }
            if(newCardInfo.getAttr_two() != null){
                holder.attrTwo.setText(newCardInfo.getAttr_two().getContent());
                String color = newCardInfo.getAttr_two().getColor();
                if(color != null && color.contains("#")){
                    try {
                        holder.attrTwo.setTextColor(Color.parseColor(color));
                    }catch (Exception e){}
                }
            }

            // A null price counts as present, because only the empty string hides these views;
            // setText then shows it as blank.
            if (!"".equals(newCardInfo.getPrice())) {
                holder.price.setVisibility(View.VISIBLE);
                holder.attrTwo.setVisibility(View.VISIBLE);
                holder.attrOne.setVisibility(View.VISIBLE);
                holder.price.setText(newCardInfo.getPrice());
                // The subtitle is held to one line when a price is shown and allowed two lines
                // when it is not.
                holder.subTitle.setMaxLines(1);
            } else {
                holder.price.setVisibility(View.GONE);
                holder.attrTwo.setVisibility(View.GONE);
                holder.attrOne.setVisibility(View.GONE);
                holder.subTitle.setMaxLines(2);
            }

            List<String> otherTitles = new ArrayList<>();
            // Null extra titles pass these checks and are added, so only empty strings are
            // dropped; for example, "A", "" and null yield two title views.
            if (!"".equals(newCardInfo.getOther_title_one())) {
                otherTitles.add(newCardInfo.getOther_title_one());
            }

            if (!"".equals(newCardInfo.getOther_title_two())) {
                otherTitles.add(newCardInfo.getOther_title_two());
            }

            if (!"".equals(newCardInfo.getOther_title_three())) {
                otherTitles.add(newCardInfo.getOther_title_three());
            }
            if (otherTitles.size() > 0) {
                // Old title views are removed first because a recycled row may still hold the
                // views of an earlier card.
                holder.otherTitlesLayout.removeAllViews();
                holder.otherTitlesLayout.setVisibility(View.VISIBLE);
                for (String otherTitle:otherTitles){
                    TextView titleView = new TextView(context);
                    titleView.setTextSize(12);
                    titleView.setMaxLines(1);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setTextColor(context.getResources().getColor(ColorIds.color_666666));
                    titleView.setText(otherTitle);
                    holder.otherTitlesLayout.addView(titleView);
                }
            } else {
                holder.otherTitlesLayout.setVisibility(View.GONE);
            }

            String imageUrl = newCardInfo.getImg();
            ImageRequestOptions requestOptions = new ImageRequestOptions()
                    .c()
                    .j(DrawableIds.kf_image_download_fail_icon)
                    .V(DrawableIds.kf_pic_thumb_bg);
                // Loads the image with the options above, then applies a rounded-corner transform
                // of 2 dp converted to pixels.
                bn.u(context)
                        .t(imageUrl)
                        .a(requestOptions)
                        .a(ImageRequestOptions.transform(new CornerRadiusTransform(DisplayUtil.dpToPx(2.0F)))) //圆角效果
                        .v0(holder.image);
            View.OnClickListener onClickListener = (((ChatActivity) context).y0()).c();
            // The card's target, paired with the code 9, is stored as the card layout's tag before
            // the listener taken from the activity is attached.
            ViewTag contorlMessage = ViewTag.create(newCardInfo.getTarget(), 9);
            holder.cardLayout.setTag(contorlMessage);
            holder.cardLayout.setOnClickListener(onClickListener);
        }
    }
}
