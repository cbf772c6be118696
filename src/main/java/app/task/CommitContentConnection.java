package app.task;

import android.content.ClipData;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Wraps an InputConnection so rich content committed by an input method is first offered to the
 * editor's view before the wrapped connection sees it.
 */
public final class CommitContentConnection extends InputConnectionWrapper {
    public final View editor;

    public CommitContentConnection(InputConnection wrapped, View editor) {
        // false makes the wrapped connection immutable for this wrapper.
        super(wrapped, false);
        this.editor = editor;
    }

    @Override
    public final boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
        // The info is wrapped in InputContentInfoCompat, and every later read unwraps it.
        InputContentInfoCompat clip = InputContentInfoCompat.wrap(info);
        View control = this.editor;
        Bundle extras;
        // Bit 1 asks for a temporary read grant on the content URI. The grant must succeed before
        // the content is offered to the view.
        if ((flags & 1) != 0) {
            try {
                clip.requestPermission();
            }
            catch (Exception e) {
                // If the grant cannot be obtained, the call goes straight to the wrapped
                // connection.
                return super.commitContent(info, flags, opts);
            }
            InputContentInfo safeClip = (InputContentInfo) clip.unwrap();
            // The caller's bundle is copied, never modified. A new bundle is made when none was
            // given.
            extras = opts == null ? new Bundle() : new Bundle(opts);
            // The info travels in the extras so the receiver can reach it, including the grant
            // just obtained.
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", safeClip);
        } else {
            extras = opts;
        }

        InputContentInfo contentInfo = (InputContentInfo) clip.unwrap();
        ClipData cd = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        // The builder uses the platform payload on API 31 and later and a compat one on older
        // releases. Both get the same clip and source value 2.
        ContentInfoCompat.Builder payload = new ContentInfoCompat.Builder(cd, 2);
        payload.setLinkUri(contentInfo.getLinkUri());
        payload.setExtras(extras);
        // A null result means the view took all the content, and true is reported. Otherwise the
        // wrapped connection gets the original call.
        return ViewCompat.performReceiveContent(control, payload.build()) == null || super.commitContent(info, flags, opts);
    }
}
