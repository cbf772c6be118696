package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eventauth.RecordListener;
import eventauth.SessionRecord;
import moe.heroman.eventtest.auth.AuthSession;
import moe.heroman.eventtest.auth.LicenseSessionService;

/** UiTask carries a licence login's session record and error to the session listeners. */
@RunWith(RobolectricTestRunner.class)
public class LicenceNoticeTest {

    @Test
    public void aRefusedLoginStillSendsTheSessionAndThenTheError() {
        List<Object> heard = new ArrayList<>();
        RecordListener listener = new RecordListener() {
            @Override
            public void onRecord(SessionRecord record) {
                heard.add(record.expiry);
            }

            @Override
            public void onError(String message) {
                heard.add(message);
            }
        };
        LicenseSessionService.getInstance().addListener(listener);
        try {
            new UiTask(new AuthSession(), 28, "KEY-1").run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(0L, "Licence server unavailable"), heard);
        } finally {
            LicenseSessionService.getInstance().listeners.remove(listener);
        }
    }
}
