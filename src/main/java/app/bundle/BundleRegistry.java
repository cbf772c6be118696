package app.bundle;

import java.util.concurrent.CopyOnWriteArrayList;

import app.action.ConfigRegistry;
import app.bridge.EventDispatcher;
import app.panel.PatternGroup;
import app.plugin.BundleEntry;
import app.recoil.GeneralRecoilPlugin;
import app.recoil2.PubgMenuItemFactory;
import app.recoil2.PubgPlugin;
import app.ui2.UpdateListener;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.LicenseSessionService;

/**
 * BundleRegistry — the recoil plugins: attached once, their input handlers and mapping-node
 * factories registered, and started for the game in front (selectedName, the account their configs
 * are kept under) when they support it, or stopped; a new licence expiry restarts them, so that
 * they activate their configs again.
 */
public final class BundleRegistry {
    public static BundleRegistry instance;
    public final CopyOnWriteArrayList<BundleEntry> bundles = new CopyOnWriteArrayList<>();
    /** The account the plugins run for; null while none is signed in. */
    public String selectedName;
    public long expiry;

    public BundleRegistry() {
        bundles.add(new GeneralRecoilPlugin());
        bundles.add(new PubgPlugin());
        for (BundleEntry entry : bundles) {
            entry.attach(App.appContext);
            // Ahead of the key mapping, which consumes the fire button; the handlers only watch.
            EventDispatcher.getInstance().register(entry.getInputHandler());
            PatternGroup group = entry.getPatternGroup();
            if (group != null) {
                for (Object item : group.createExtraItems()) {
                    PubgMenuItemFactory factory = (PubgMenuItemFactory) item;
                    ConfigRegistry.getInstance().secondaryFactories.put(factory.createDefaultItem().getTypeName(), factory);
                }
            }
        }
        LicenseSessionService.getInstance().addListener(new UpdateListener(3, this));
    }

    public static synchronized BundleRegistry getInstance() {
        if (instance == null) {
            instance = new BundleRegistry();
        }
        return instance;
    }

    /** Starts the plugins for account, or stops them all when it is null. */
    public final void setActiveBundle(String account) {
        selectedName = account;
        if (account != null) {
            reload(account);
            return;
        }
        for (BundleEntry entry : bundles) {
            if (entry.enabled) {
                entry.stop();
            }
        }
    }

    /**
     * (Re)starts, which reloads its configs, every plugin whose supported types hold account (the
     * game) or "*"; the others are stopped, so that they neither recognise nor take input.
     */
    public final void reload(String account) {
        for (BundleEntry entry : bundles) {
            if (entry.getSupportedTypes().contains(account) || entry.getSupportedTypes().contains("*")) {
                entry.start(account);
            } else if (entry.enabled) {
                entry.stop();
            }
        }
    }
}
