// Stand-in for the alert dialog library (the library can't be had): a small working replacement
// over android.app.AlertDialog.
package c.a.a;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class b_2 {

    public enum g_2 { Alert }

    private final AlertDialog dialog;

    private b_2(e_2 builder) {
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
            dialogBuilder.setPositiveButton(buttons.get(0), (d, which) -> onClick(builder, 0));
        }
        if (buttons.size() > 1) {
            dialogBuilder.setNeutralButton(buttons.get(1), (d, which) -> onClick(builder, 1));
        }
        dialog = dialogBuilder.create();
    }

    private void onClick(e_2 builder, int position) {
        if (builder.listener != null) {
            builder.listener.a(this, position);
        }
    }

    public void j() {
        dialog.show();
    }

    public static final class e_2 {
        private Context context;
        private String title;
        private String message;
        private String cancel;
        private String[] others;
        private String[] destructive;
        private f_2 listener;

        public e_2 a(Context context) {
            this.context = context;
            return this;
        }

        public e_2 a(g_2 style) {
            return this;
        }

        public e_2 c(String title) {
            this.title = title;
            return this;
        }

        public e_2 b(String message) {
            this.message = message;
            return this;
        }

        public e_2 a(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public e_2 a(String[] others) {
            this.others = others;
            return this;
        }

        public e_2 b(String[] destructive) {
            this.destructive = destructive;
            return this;
        }

        public e_2 a(f_2 listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
