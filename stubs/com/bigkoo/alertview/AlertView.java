// Stand-in for the alert dialog library (the library can't be had): a small working replacement
// over android.app.AlertDialog.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AlertView {

    public enum Style { Alert }

    private final AlertDialog dialog;

    private AlertView(Builder builder) {
        List<String> buttons = new ArrayList<>();
        if (builder.destructive != null) {
            buttons.addAll(Arrays.asList(builder.destructive));
        }
        if (builder.others != null) {
            buttons.addAll(Arrays.asList(builder.others));
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.message);
        if (builder.cancel != null) {
            dialogBuilder.setNegativeButton(builder.cancel, (d, which) -> onClick(builder, -1));
        }
        // Back dismisses the dialog as its cancel button does.
        dialogBuilder.setOnCancelListener(d -> onClick(builder, -1));
        // AlertDialog shows at most two more buttons.
        if (buttons.size() > 0) {
            // Only the first two destructive or other labels become buttons here and later ones
            // are dropped, unlike the library's AlertView, which shows each button it is given.
            dialogBuilder.setPositiveButton(buttons.get(0), (d, which) -> onClick(builder, 0));
        }
        if (buttons.size() > 1) {
            dialogBuilder.setNeutralButton(buttons.get(1), (d, which) -> onClick(builder, 1));
        }
        dialog = dialogBuilder.create();
    }

    private void onClick(Builder builder, int position) {
        if (builder.listener != null) {
            builder.listener.onItemClick(this, position);
        }
    }

    public void show() {
        dialog.show();
    }

    public static final class Builder {
        private Context context;
        private String title;
        private String message;
        private String cancel;
        private String[] others;
        private String[] destructive;
        private OnItemClickListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * The style is ignored here, whereas the library lays its buttons out by style.
         */
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setDestructive(String[] destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
