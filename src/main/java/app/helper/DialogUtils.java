/*
 * Builds two custom-layout dialogs: a single-button confirmation, and a policy dialog with confirm
 * and cancel buttons whose policy name opens an in-app browser. Both show the dialog first, then
 * set the window width, give it a transparent background and install their layout. Each button
 * reports to a DialogCallback and then dismisses the dialog.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.activity.BrowserActivity;

public class DialogUtils {

    public static void showConfirmDialog(String title, String content, Context context, DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog).create();
        // The content view is set only after show() because AlertDialog installs its own layout
        // when it is first shown, and that layout would replace one set earlier.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The transparent window background lets the layout's own background show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width = DensityUtil.dp2px(280);
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(R.layout.dialog_only_confirm);
        // Touches outside the dialog are ignored, but the back key still cancels it without
        // calling the callback, because cancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        int paddint = DensityUtil.dp2px(13);
        tv_content.setPadding(paddint, paddint, paddint, paddint);
        tv_title.setText(title);
        tv_content.setText(content);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onConfirm receives an empty varargs array here.
                callback.onConfirm();
                dialog.dismiss();
            }
        });
    }

    public static void showPolicyDialog(Context context, DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog).create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.dp2px(450);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_policy);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        int paddint = DensityUtil.dp2px(13);
        tv_content.setPadding(paddint, paddint, paddint, paddint);
        String policy = MyApp.getInstance().getString(R.string.message_policy_name);

        // The policy name is wrapped in underline, bold and colour tags and inserted into the tip
        // string; the resulting underline becomes the anchor for the link.
        String text = MyApp.getInstance().getString(R.string.message_policy_tip1, "<u><strong><font color='#2687FE'>" + policy + "</font></strong></u>");
        CharSequence html = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        Object[] urlSpans = builder.getSpans(0, html.length(), UnderlineSpan.class);
        // If the formatted text carries no underline, nothing is made clickable.
        if (urlSpans != null && urlSpans.length > 0) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("url", "http://www.app-vendor.example/News/show/pid/4/cid/12/sid/281.html");
                    context.startActivity(intent);
                }
            }, builder.getSpanStart(urlSpans[0]), builder.getSpanEnd(urlSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is required for taps on the ClickableSpan to reach its onClick.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(builder);
        tv_cancel.setText(callback.getCancelText());
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onConfirm();
                dialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * Callers must implement onConfirm; onCancel does nothing by default, and the cancel label
     * defaults to the "disagree" string resource.
     */
    public static abstract class DialogCallback {
        public abstract void onConfirm(String... msg);

        public void onCancel() {
        }

        public CharSequence getCancelText() {
            return MyApp.getInstance().getString(R.string.disagree);
        }
    }
}
