/*
 * Builds a one-button notice dialog. The Builder constructor creates the themed dialog and
 * inflates its layout at once, while the setters only store values. build then applies them: it
 * shows the single-button row, hides the two-button row, wires the button, sets its text ("返回"
 * when none was given) and colour, then fills title and message and makes the dialog
 * non-cancelable.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TipDialog extends Dialog {

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        public String title;
        public String message;
        public String buttonText;

        /**
         * Stays 0, a fully transparent ARGB colour, unless setSingleButton sets it, because build
         * always applies it to the button.
         */
        public int textColor;
        public View contentView;
        public TipDialog dialog;
        public View.OnClickListener buttonListener;

        public Builder(Context con) {
            dialog = new TipDialog(con, Styles.commonDialog);
            LayoutInflater inflater =
                    (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(Layouts.tcp_exit_dialog, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * A null title or empty message leaves the layout's own text. isCancelable governs the
         * back key; outside touches never close the dialog.
         */
        public final void apply(boolean isCancelable) {

            if (title != null) {
                ((TextView) contentView.findViewById(ViewIds.tv_title)).setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                ((TextView) contentView.findViewById(ViewIds.message_content)).setText(message);
            }

            dialog.setContentView(contentView);
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Each call re-applies the stored values to the same dialog and returns it without showing
         * it. The listener is set even when null, so without setSingleButton the button does
         * nothing on click, and build always passes false, so the result cannot be cancelled.
         */
        public TipDialog build() {
            showSingleButtonLayout();
            //button
            contentView.findViewById(ViewIds.singleButton).setOnClickListener(buttonListener);
            if (buttonText != null) {
                ((TextView) contentView
                        .findViewById(ViewIds.singleButton))
                        .setText(buttonText);
            } else {
                ((TextView) contentView
                        .findViewById(ViewIds.singleButton))
                        .setText("返回");
            }
            ((TextView) contentView
                    .findViewById(ViewIds.singleButton))
                    .setTextColor(textColor);

            apply(false);
            return dialog;
        }

        public Builder setSingleButton(String buttonText, int buttonTextColor,
                                       View.OnClickListener listener) {
            this.buttonText = buttonText;
            this.textColor = buttonTextColor;
            this.buttonListener = listener;

            return this;
        }

        public final void showSingleButtonLayout() {
            contentView.findViewById(ViewIds.singleButtonLayout).setVisibility(View.VISIBLE);
            contentView.findViewById(ViewIds.twoButtonLayout).setVisibility(View.GONE);
        }

        /**
         * Set the Dialog title
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }


}
