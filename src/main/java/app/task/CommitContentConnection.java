package app.task;

import app.ui2.DispatchHolder;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.z_2;

import com.google.android.material.textfield.j_2;

import viewcompat.ActionListener;
import viewcompat.DeferredUpdate;
import viewcompat.ViewPropertyCache;

/**
 * Wraps an InputConnection so rich content committed by an input method is first offered to the
 * editor's view before the wrapped connection sees it.
 */
public final class CommitContentConnection extends InputConnectionWrapper {
    public final j_2 editor;

    public CommitContentConnection(InputConnection wrapped, j_2 editor) {
        // false makes the wrapped connection immutable for this wrapper.
        super(wrapped, false);
        this.editor = editor;
    }

    @Override
    public final boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
        // The info is held two levels deep, kind 1 around kind 0, and every later read unwraps
        // both levels.
        TaskHolder clip = info == null ? null : new TaskHolder(1, new TaskHolder(0, info));
        z_2 control = (z_2) this.editor.b;
        Bundle extras;
        // Bit 1 asks for a temporary read grant on the content URI. The grant must succeed before
        // the content is offered to the view.
        if ((flags & 1) != 0) {
            try {
                ((InputContentInfo) ((TaskHolder)clip.target).target).requestPermission();
            }
            catch (Exception e) {
                // If the grant cannot be obtained, the call goes straight to the wrapped
                // connection.
                return super.commitContent(info, flags, opts);
            }
            InputContentInfo safeClip = (InputContentInfo) ((TaskHolder)clip.target).target;
            // The caller's bundle is copied, never modified. A new bundle is made when none was
            // given.
            extras = opts == null ? new Bundle() : new Bundle(opts);
            // The info travels in the extras so the receiver can reach it, including the grant
            // just obtained.
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", safeClip);
        } else {
            extras = opts;
        }

        InputContentInfo contentInfo = (InputContentInfo) ((TaskHolder)clip.target).target;
        ClipData cd = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        DeferredUpdate payload;
        // API 31 and later use one payload builder and older releases another. Both get the same
        // clip and source value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            payload = new DispatchHolder(cd, 2);
        } else {
            ActionListener compatPayload = new ActionListener();
            payload = compatPayload;
            compatPayload.clip = cd;
            compatPayload.source = 2;
        }
        payload.setLinkUri(contentInfo.getLinkUri());
        payload.setExtras(extras);
        // A null result means the view took all the content, and true is reported. Otherwise the
        // wrapped connection gets the original call.
        return ViewPropertyCache.performReceiveContent(control, payload.build()) == null || super.commitContent(info, flags, opts);
    }
}
