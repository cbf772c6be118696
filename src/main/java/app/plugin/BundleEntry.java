package app.plugin;

import android.content.Context;

import java.util.HashSet;

import app.menu.MenuGroup;
import app.panel.OverlayGroup;
import app.panel.PatternGroup;
import app.recoil.GeneralSlotHolder;
import app.recoil.ScopeInputHandler;

/**
 * BundleEntry — a recoil plugin: attached once, started for the signed-in account and stopped on
 * sign-out; it offers the ball-menu items, overlays, mapping-node factories and settings of its
 * game.
 */
public abstract class BundleEntry {
    public Context context;
    public boolean enabled;
    /** The account the plugin is started for. */
    public String configName;

    public abstract void attach(Context context);

    public abstract void detach();

    public abstract void start(String account);

    public abstract void stop();

    public abstract void changeTarget(String account);

    public abstract String getPluginName();

    public abstract HashSet getSupportedTypes();

    public abstract PatternGroup getPatternGroup();

    public abstract MenuGroup getMenuGroup();

    public abstract OverlayGroup getOverlayGroup();

    public abstract PluginTask createActiveTask();

    public abstract GeneralSlotHolder getSlotHolder();

    public abstract ScopeInputHandler getInputHandler();
}
