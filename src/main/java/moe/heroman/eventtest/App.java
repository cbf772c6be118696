package moe.heroman.eventtest;

import android.app.Application;
import android.content.Context;

/**
 * App — the application: keeps the process-wide instance and context that the managers read.
 */
public final class App extends Application {

    public static App instance;
    public static Context appContext;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        context = appContext;
    }
}
