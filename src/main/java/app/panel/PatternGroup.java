package app.panel;

import java.util.ArrayList;

/** PatternGroup — a plugin's extra mapping-node factories (PubgMenuItemFactory). */
public interface PatternGroup {
    ArrayList createExtraItems();
}
