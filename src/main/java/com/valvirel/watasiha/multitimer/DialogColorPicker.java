package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Grid of colour swatches. Choosing one hands its colour string, which Color.parseColor reads, to
 * the callback and closes; Cancel only closes.
 */
public class DialogColorPicker {
    private Dialog dialog;

    public DialogColorPicker(Context context, final OKButtonClicked okButtonClicked) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_color_picker);
        ViewGroup colors = dialog.findViewById(R.id.colors);
        for (int i = 0; i < colors.getChildCount(); i++) {
            colors.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each swatch's tag is its colour string, e.g. "#e74c3c".
                    okButtonClicked.execute((String) view.getTag());
                    dialog.dismiss();
                }
            });
        }
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public interface OKButtonClicked {
        void execute(String color);
    }
}
