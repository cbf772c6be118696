package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.emoji2.text.EmojiMetadata;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.TypefaceEmojiSpan;

import com.google.android.material.elevation.ElevationOverlayProvider;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import okhttp3.Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Library glue in app.core: emoji deletion, inset padding, ALPN bytes, shape state. */
@RunWith(RobolectricTestRunner.class)
public class LibraryGlueTest {
    @Test
    public void deletingNextToAnEmojiRemovesTheWholeEmoji() throws Exception {
        Constructor<EmojiMetadata> metadata = EmojiMetadata.class.getDeclaredConstructor(MetadataRepo.class, int.class);
        metadata.setAccessible(true);
        Editable text = new SpannableStringBuilder("ab\uD83D\uDE00cd");
        text.setSpan(new TypefaceEmojiSpan(metadata.newInstance(MetadataRepo.create(Typeface.DEFAULT), 0)), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BaseInputConnection connection = new BaseInputConnection(new View(RuntimeEnvironment.getApplication()), true);

        Selection.setSelection(text, 1);
        assertFalse(ProfileInstallerHelper.deleteSurroundingEmoji(connection, text, 1, 0, false));
        Selection.setSelection(text, 4);
        assertTrue(ProfileInstallerHelper.deleteSurroundingEmoji(connection, text, 1, 0, true));
        assertEquals("abcd", text.toString());
    }

    @Test
    public void systemInsetsAreAddedToTheInitialPadding() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setPadding(1, 2, 3, 4);
        ViewUtils.doOnApplyWindowInsets(view, new ProfileInstallerHelper(0));
        ViewCompat.dispatchApplyWindowInsets(view, new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(10, 50, 20, 30)).build());

        assertEquals(List.of(11, 2, 23, 34), List.of(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
    }

    @Test
    public void alpnBytesListProtocolsExceptHttp10() throws Exception {
        byte[] expected = "\u0008http/1.1\u0002h2".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(expected, ProfileInstallerHelper.encodeProtocols(List.of(Protocol.HTTP_1_0, Protocol.HTTP_1_1, Protocol.HTTP_2)));
    }

    @Test
    public void newDrawableCarriesTheState() {
        ShapeAppearanceModel shape = ShapeAppearanceModel.builder().setAllCornerSizes(12f).build();
        ShapeConstantState state = new ShapeConstantState(shape);
        state.tintList = ColorStateList.valueOf(0xFF00FF00);
        state.alpha = 128;
        state.style = Paint.Style.STROKE;
        state.elevationOverlayColor = 8f;
        state.flags = 6;
        state.state = new ElevationOverlayProvider(RuntimeEnvironment.getApplication());

        MaterialShapeDrawable drawable = (MaterialShapeDrawable) new ShapeConstantState(state).newDrawable();
        assertSame(shape, drawable.getShapeAppearanceModel());
        assertEquals(0xFF00FF00, drawable.getFillColor().getDefaultColor());
        assertEquals(128, drawable.getAlpha());
        assertEquals(Paint.Style.STROKE, drawable.getPaintStyle());
        assertEquals(6, drawable.getShadowVerticalOffset());
        assertTrue(drawable.isElevationOverlayInitialized());
    }
}
