/*
 * Centered dialog showing a loading layout whose text can be changed. The constructor applies the
 * loading_dialog style, inflates the layout, sets it as content and adjusts the window before the
 * dialog is shown.
 */
package com.calterel.chargingpile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calterel.chargingpile.R;

public class LoadingDialog extends Dialog {

    private TextView loadtext;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private Context mContext;



    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.loading_dialog_ll, null);

        loadtext = (TextView) dialogView.findViewById(R.id.loading_text);
        setContentView(dialogView);
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Dims what is behind to half while the dialog itself stays fully opaque.
        lp.dimAmount = 0.5f;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    public void setLoadText(String note) {
        loadtext.setText(note);
    }
    /**
     * Takes a string resource id, not a number to display.
     */
    public void setLoadText(int note) {
        loadtext.setText(note);
    }
}
