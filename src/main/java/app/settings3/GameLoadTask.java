package app.settings3;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;

import app.ui2.MainThreadTask;

/**
 * GameLoadTask — reads the favourite games (prefs "game_selection", "selected_games") with their
 * labels and icons off the main thread and hands them to the home page (MainThreadTask 27).
 */
public final class GameLoadTask implements Runnable {
    public final GameSelectFragment fragment;
    public final int kind;

    public GameLoadTask(GameSelectFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        ArrayList<GameItem> games = new ArrayList<>();
        for (String packageName : context.getSharedPreferences("game_selection", Context.MODE_PRIVATE)
                .getStringSet("selected_games", new HashSet<>())) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                GameItem game = new GameItem();
                game.title = pm.getApplicationLabel(info).toString();
                game.packageName = packageName;
                game.icon = pm.getApplicationIcon(info);
                games.add(game);
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled favourite is left out.
            }
        }
        games.sort((a, b) -> a.title.compareToIgnoreCase(b.title));
        new Handler(Looper.getMainLooper()).post(new MainThreadTask(fragment, 27, games));
    }
}
