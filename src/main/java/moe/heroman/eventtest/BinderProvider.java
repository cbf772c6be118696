package moe.heroman.eventtest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.bridge.AppBridgeHelper;
import moe.heroman.eventtest.common.INativeBinderInterface;

/**
 * BinderProvider — where the privileged touch process, once started (root, Shizuku or ADB), hands
 * the app its binder: the call "sendBinder" carries it in its extras under "binder". The app keeps
 * it as AppBridgeHelper.nativeBinder and answers with its own AppBinderImpl under the same key,
 * through which the process has the app show its messages and sends it its input events and the
 * packages in the foreground.
 */
public final class BinderProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"sendBinder".equals(method)) {
            return super.call(method, arg, extras);
        }
        AppBridgeHelper.getInstance().nativeBinder = INativeBinderInterface.Stub.asInterface(extras.getBinder("binder"));
        Bundle reply = new Bundle();
        reply.putBinder("binder", new AppBinderImpl());
        return reply;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
