/*
 * Shows a modal loading dialog with a spinning image and a label that counts down 3, 2, 1, then
 * closes itself. show() resets the shared restTime counter and starts a CountDownHandler. The
 * handler redraws the label once per tick, and then decrements restTime. When the counter reaches
 * zero, the handler calls dismiss(). dismiss() notifies the listener and drops any pending ticks.
 */
package com.dramenix.manager.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramenix.manager.R;

public class CountDownDialog extends ProgressDialog {

    private TextView restTimeTv;

    // 文字加载动画的剩余时间
    private int restTime = 3;

    private OnDismissListener onDismissListener;

    /**
     * Recreated on every show() and nulled in dismiss(), so a stale handler cannot keep ticking
     * after the dialog closes.
     */
    private CountDownHandler handler;

    public CountDownDialog(Context context, OnDismissListener onDismissListener) {
        super(context, R.style.CustomDialog);
        this.onDismissListener = onDismissListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_down_dialog);
        ImageView animIv = findViewById(R.id.anim_iv);
        animIv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
        restTimeTv = findViewById(R.id.rest_time_tv);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // With both flags off, neither the back key nor outside taps close the dialog. Only the
        // countdown or an explicit dismiss() can close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void show() {
        super.show();
        handler = new CountDownHandler();
        // Each showing counts down from the start again.
        restTime = 3;
        // The first tick runs about 10 ms after showing and displays 3. Later ticks come 1000 ms
        // apart, so the dialog closes roughly 3 seconds after showing.
        handler.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if(onDismissListener != null) {
            onDismissListener.onDismiss();
        }

        try {
            if (handler != null) {
                // A null token clears both queued messages and the Runnable posted in
                // handleMessage.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If you want to know in the activity, Whether the dialog is dismiss or not, to give $onDismissListener to you abstract.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * 每秒更新一次剩余时间，倒计时结束后关闭对话框。
     */
    protected class CountDownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (restTime > 0) {
                String loadingStr = "加载中(" + restTime + ")";
                // Enlarges only the digits. The text before them contains no digit, so indexOf
                // finds the counter itself.
                SpannableString spannableString = new SpannableString(loadingStr);
                // setText 时的使用应用大样式的方法
                spannableString.setSpan(new RelativeSizeSpan(1.1f), loadingStr.indexOf(restTime + ""),
                        loadingStr.indexOf(restTime + "") + (restTime + "").length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                restTimeTv.setText(spannableString);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restTime--;
                        sendEmptyMessage(0);
                    }
                }, 1000);
            } else {
                // Reached when restTime hits 0, so the listener fires here too.
                dismiss();
            }
        }

    }

}
