package app.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/** CopyClickListener — the paste button of a "share code" popup: puts the clipboard text into the field. */
public final class CopyClickListener implements View.OnClickListener {
    public final Context context;
    public final EditText target;
    public final int kind;

    public CopyClickListener(Context context, EditText target, int kind) {
        this.context = context;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            target.setText(text.toString().trim());
            target.setSelection(target.getText().length());
        }
    }
}
