/*
 * Builds its views from one layout in the constructor and keeps them final, so the setters only
 * change text, state and listeners and return this for chaining.
 */
package com.baidu.navisdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.util.jar.JarUtils;

/**
 * A dialog with a title, a message and up to two buttons. A button with no text is not shown; a
 * tap on a button calls its listener and closes the dialog.
 */
public class BNDialog extends Dialog {

    public interface OnNaviClickListener {
        void onClick();
    }

    private final TextView mTitleText;
    private final TextView mContentText;
    private final Button mFirstBtn;
    private final Button mSecondBtn;
    private OnNaviClickListener mFirstListener;
    private OnNaviClickListener mSecondListener;

    public BNDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = JarUtils.inflate(activity, R.layout.nsdk_layout_tingphone_dialog, null);
        setContentView(root);
        mTitleText = (TextView) root.findViewById(R.id.nsdk_tingphone_dialog_title);
        mContentText = (TextView) root.findViewById(R.id.nsdk_tingphone_dialog_content);
        mFirstBtn = (Button) root.findViewById(R.id.nsdk_tingphone_dialog_first_btn);
        mSecondBtn = (Button) root.findViewById(R.id.nsdk_tingphone_dialog_second_btn);
        mFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener may show another
                // dialog; a button with no listener still closes it.
                dismiss();
                if (mFirstListener != null) {
                    mFirstListener.onClick();
                }
            }
        });
        mSecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mSecondListener != null) {
                    mSecondListener.onClick();
                }
            }
        });
    }

    public BNDialog setTitleText(String title) {
        mTitleText.setText(title);
        return this;
    }

    public BNDialog setContentMessage(String message) {
        mContentText.setText(message);
        return this;
    }

    public BNDialog setFirstBtnText(boolean enabled, String text) {
        setBtnText(mFirstBtn, enabled, text);
        return this;
    }

    public BNDialog setSecondBtnText(boolean enabled, String text) {
        setBtnText(mSecondBtn, enabled, text);
        return this;
    }

    private static void setBtnText(Button btn, boolean enabled, String text) {
        // Being enabled and being shown are set separately: a null text hides the button whatever
        // enabled is, and a non-null text shows it even when it is disabled.
        btn.setText(text);
        btn.setEnabled(enabled);
        btn.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public BNDialog setOnFirstBtnClickListener(OnNaviClickListener listener) {
        // Replaces any earlier listener; null leaves the button as close-only.
        mFirstListener = listener;
        return this;
    }

    public BNDialog setOnSecondBtnClickListener(OnNaviClickListener listener) {
        mSecondListener = listener;
        return this;
    }
}
