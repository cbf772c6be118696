package app.settings2;

/** PlaybackDelayBinding — ties the duration slider of a swipe editor to that editor. */
public final class PlaybackDelayBinding {
    public final PlaybackSettingsView owner;

    public PlaybackDelayBinding(PlaybackSettingsView owner) {
        this.owner = owner;
    }
}
