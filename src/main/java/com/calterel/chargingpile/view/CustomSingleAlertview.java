/*
 * Dialog that shows a custom layout holding two radio groups: one with a bicycle button and a car
 * button, the other with six numbered buttons. Construction only stores the Context. The layout is
 * inflated and the views are looked up in onCreate, which Dialog runs when the dialog is first
 * created or shown, so every view field stays null until then. The constructors are protected, so
 * only subclasses or classes in this package can create it.
 */
package com.calterel.chargingpile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calterel.chargingpile.R;

public class CustomSingleAlertview extends Dialog {
        /**
         * Kept for the inflater in initUi; each constructor stores it after calling the matching
         * Dialog constructor.
         */
        private Context context;
        private  RadioGroup radioGroup;
    private RadioButton electric_bicycle_btn ,electric_car_btn,radiobtn1,radiobtn2,radiobtn3,radiobtn4,radiobtn5,radiobtn6;
    private RadioGroup radioGroup_money;
        private AdapterView.OnItemClickListener onItemClickListener;
        private String title;

        protected CustomSingleAlertview(Context context) {
            super(context);
            this.context = context;
        }

        protected CustomSingleAlertview(Context context, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            this.context = context;
        }

        protected CustomSingleAlertview(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initUi();

        }

        /**
         * 初始化布局控件
         */
        private void initUi() {
            // The layout is inflated with a null parent, so layout attributes on its root are not
            // applied; setContentView then gives the dialog window this view.
            View contentView= LayoutInflater.from(context).inflate(R.layout.custom_alert_dailog,null);
            setContentView(contentView);
            // Each lookup below searches only the inflated content, so an id missing from that
            // layout leaves its field null.
            radioGroup= (RadioGroup) contentView.findViewById(R.id.radioGroup);
           electric_bicycle_btn= (RadioButton)contentView.findViewById(R.id.electric_bicycle_btn);
           electric_car_btn= (RadioButton)contentView.findViewById(R.id.electric_car_btn);
           radioGroup_money= (RadioGroup) contentView.findViewById(R.id.radioGroup_money);
            radiobtn1= (RadioButton) contentView.findViewById(R.id.radiobtn1);
            radiobtn2= (RadioButton) contentView.findViewById(R.id.radiobtn2);
            radiobtn3= (RadioButton) contentView.findViewById(R.id.radiobtn3);
            radiobtn4= (RadioButton) contentView.findViewById(R.id.radiobtn4);
            radiobtn5= (RadioButton) contentView.findViewById(R.id.radiobtn5);
            radiobtn6= (RadioButton) contentView.findViewById(R.id.radiobtn6);

        }


}
