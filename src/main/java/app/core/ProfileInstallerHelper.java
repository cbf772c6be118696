package app.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.emoji2.text.EmojiSpan;
import androidx.profileinstaller.ProfileInstaller;

import app.bridge.AppBridgeHelper;
import app.overlay.MessageCallback;
import app.overlay3.ConfigCallback;
import app.overlay3.PatternCallback;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.internal.ViewUtils.RelativePadding;

import okhttp3.Protocol;
import okio.Buffer;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

public class ProfileInstallerHelper implements ViewUtils.OnApplyWindowInsetsListener, MessageCallback, ProfileInstaller.DiagnosticsCallback, PatternCallback, ConfigCallback {

    public static ProfileInstallerHelper instance;
    public static ProfileInstallerHelper fallbackInstance;
    public final int variant;

    public ProfileInstallerHelper(int i) {
        this.variant = i;
    }

    public ProfileInstallerHelper(Object first, Object second) {
        this.variant = 14;
        if (!(0.0f <= 0.0f)) {
            throw new IllegalArgumentException();
        }
    }

    public static ArrayList protocolNames(List list) {
        ArrayList filtered = new ArrayList();
        for (Object obj : list) {
            if (((Protocol) obj) != Protocol.HTTP_1_0) {
                filtered.add(obj);
            }
        }
        ArrayList names = new ArrayList(filtered.size());
        int size = filtered.size();
        for (int i = 0; i < size; i++) {
            names.add(((Protocol) filtered.get(i)).toString());
        }
        return names;
    }

    public static byte[] encodeProtocols(List list) throws EOFException {
        Buffer byteSink = new Buffer();
        ArrayList names = protocolNames(list);
        int size = names.size();
        for (int i = 0; i < size; i++) {
            String str = (String) names.get(i);
            byteSink.writeByte(str.length());
            byteSink.writeUtf8(str);
        }
        return byteSink.readByteArray(byteSink.size());
    }

    private final void discardLoad() {
    }

    private final void discardMessage(String str) {
    }

    private final void discardResult(int i, Object obj) {
    }

    private final void discardReset() {
    }

    private final void discardStart() {
    }

    private final void discardUpdate() {
    }

    public static Bitmap captureScreen() {
        int rotation = ((WindowManager) DispatchHolder.getWindowHolder().target).getDefaultDisplay().getRotation();
        Size landscapeSize = DispatchHolder.getWindowHolder().getLandscapeSize();
        Size size = (rotation == 0 || rotation == 2) ? new Size(landscapeSize.getHeight(), landscapeSize.getWidth()) : landscapeSize;
        int width = size.getWidth();
        int height = size.getHeight();
        return captureScreenRegion(new Rect(0, 0, width, height));
    }

    public static Bitmap captureScreenRegion(Rect rect) {
        Bitmap bitmap;
        int rotation = ((WindowManager) DispatchHolder.getWindowHolder().target).getDefaultDisplay().getRotation();
        Size landscapeSize = DispatchHolder.getWindowHolder().getLandscapeSize();
        if (Build.VERSION.SDK_INT < 31) {
            if (rotation == 1) {
                int newTop = landscapeSize.getHeight() - rect.bottom;
                int newBottom = landscapeSize.getHeight() - rect.top;
                rect.top = newTop;
                rect.bottom = newBottom;
            } else if (rotation == 3) {
                int newLeft = landscapeSize.getWidth() - rect.right;
                int newRight = landscapeSize.getWidth() - rect.left;
                rect.left = newLeft;
                rect.right = newRight;
            }
        }
        try {
            bitmap = AppBridgeHelper.getInstance().nativeBinder.getScreenshot(rect, rotation);
        } catch (RemoteException e) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap bitmapCopy = bitmap.copy(config, false);
        bitmap.recycle();
        return bitmapCopy;
    }

    public static boolean deleteSurroundingEmoji(InputConnection connection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        int start;
        int end;
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        if (inCodePoints) {
            // Walk back by code points; a low surrogate must be preceded by a high one.
            int remainingBefore = Math.max(beforeLength, 0);
            int length = editable.length();
            if (selectionStart < 0 || length < selectionStart || remainingBefore < 0) {
                start = -1;
            } else {
                start = selectionStart;
                boolean pendingLow = false;
                while (remainingBefore != 0) {
                    start--;
                    if (start < 0) {
                        start = pendingLow ? -1 : 0;
                        break;
                    }
                    char ch = editable.charAt(start);
                    if (pendingLow) {
                        if (!Character.isHighSurrogate(ch)) {
                            start = -1;
                            break;
                        }
                        remainingBefore--;
                        pendingLow = false;
                    } else if (!Character.isSurrogate(ch)) {
                        remainingBefore--;
                    } else if (Character.isHighSurrogate(ch)) {
                        start = -1;
                        break;
                    } else {
                        pendingLow = true;
                    }
                }
            }
            // Walk forward by code points; a high surrogate must be followed by a low one.
            int remainingAfter = Math.max(afterLength, 0);
            int length2 = editable.length();
            if (selectionEnd < 0 || length2 < selectionEnd || remainingAfter < 0) {
                end = -1;
            } else {
                end = selectionEnd;
                boolean pendingHigh = false;
                while (remainingAfter != 0) {
                    if (end >= length2) {
                        end = pendingHigh ? -1 : length2;
                        break;
                    }
                    char ch = editable.charAt(end);
                    if (pendingHigh) {
                        if (!Character.isLowSurrogate(ch)) {
                            end = -1;
                            break;
                        }
                        remainingAfter--;
                        end++;
                        pendingHigh = false;
                    } else if (!Character.isSurrogate(ch)) {
                        remainingAfter--;
                        end++;
                    } else if (Character.isLowSurrogate(ch)) {
                        end = -1;
                        break;
                    } else {
                        end++;
                        pendingHigh = true;
                    }
                }
            }
            if (start == -1 || end == -1) {
                return false;
            }
        } else {
            start = Math.max(selectionStart - beforeLength, 0);
            end = Math.min(selectionEnd + afterLength, editable.length());
        }
        EmojiSpan[] spans = editable.getSpans(start, end, EmojiSpan.class);
        if (spans != null && spans.length > 0) {
            for (EmojiSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                start = Math.min(spanStart, start);
                end = Math.max(spanEnd, end);
            }
            int deleteStart = Math.max(start, 0);
            int deleteEnd = Math.min(end, editable.length());
            connection.beginBatchEdit();
            editable.delete(deleteStart, deleteEnd);
            connection.endBatchEdit();
            return true;
        }
        return false;
    }

    public static ProfileInstallerHelper getInstance() {
        if (instance == null) {
            instance = new ProfileInstallerHelper(9);
        }
        return instance;
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
    }

    @Override
    public void onResultReceived(int i, Object obj) {
        String str;
        switch (this.variant) {
            case 21:
                break;
            default:
                switch (i) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    default:
                        switch (i) {
                            case 10:
                                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                                break;
                            case 11:
                                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                                break;
                            default:
                                str = "";
                                break;
                        }
                }
                if (i == 6 || i == 7 || i == 8) {
                    Log.e("ProfileInstaller", str, (Throwable) obj);
                }
                break;
        }
    }

    @Override
    public void onMessage(String str) {
        switch (this.variant) {
            case 11:
                UiUtils.logMessage("Failed to switch to null bundle: ", str, "OverlayController");
                return;
            case 27:
                break;
            case 28:
                UiUtils.logMessage("Failed to save pattern: ", str, "GeneralRecoilModule");
                break;
            default:
                UiUtils.logMessage("Failed to load recognition config: ", str, "GeneralRecoilPlugin");
                return;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding nativeEvent) {
        int bottom = nativeEvent.bottom;
        nativeEvent.bottom = insets.getSystemWindowInsetBottom() + bottom;
        boolean rtl = ViewCompat.getLayoutDirection(view) == 1;
        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        nativeEvent.start += rtl ? right : left;
        nativeEvent.end += rtl ? left : right;
        ViewCompat.setPaddingRelative(view, nativeEvent.start, nativeEvent.top, nativeEvent.end, nativeEvent.bottom);
        return insets;
    }
}
