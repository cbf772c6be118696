package app.common;

import java.util.Comparator;

import app.settings3.GameItem;

/** ApplicationNameComparator — orders the launchable apps by title, ignoring case (kind 1). */
public final class ApplicationNameComparator implements Comparator<GameItem> {
    public final int kind;

    public ApplicationNameComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(GameItem a, GameItem b) {
        return a.title.compareToIgnoreCase(b.title);
    }
}
