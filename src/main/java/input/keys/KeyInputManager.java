package input.keys;

import app.action.BaseAction;
import app.automation.Action;
import app.automation.AreaAction;
import app.overlay2.CountMerger;
import app.popup.PendingTask;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui2.AppState;
import gesture.SwipeController;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import moe.heroman.eventtest.auth.MappingToken;

/**
 * Manages keyboard input events and maps them to Actions.
 */
public final class KeyInputManager implements KeyEventFilter, MappingListener {

    // Singleton Instance
    public static KeyInputManager instance;

    public static KeyInputManager getInstance() {
        if ( instance == null )
            instance = new KeyInputManager();
        return instance;
    }

    /**
     * Keyed by sorted key pair and filled only by registerCombo. Combo keys are not added to
     * keyLists.
     */
    public final HashMap<KeyCombo, LinkedList<Action>> pairLists = new HashMap<>();
    // Also serves as the lock for all state changes.
    public final HashMap<Integer, LinkedList<Action>> keyLists = new HashMap<>();

    // 追蹤哪些按鍵參與了組合鍵，以便決定是否立即觸發單鍵
    public final HashSet<Integer> activeKeys = new HashSet<>();

    // 當前物理按下的按鍵
    public final HashSet<Integer> pressedKeys = new HashSet<>();

    // 延遲判斷 (Debounce)
    public final HashMap<Integer, ScheduledFuture<?>> timeouts = new HashMap<>();
    /**
     * Per-key debounce wait in milliseconds for combo keys. Read by onKeyDown, which uses 10 when
     * a key has no entry.
     */
    public final HashMap<Integer, Integer> delays = new HashMap<>();
    /**
     * Created only when a mapping registers combo keys. While it is null, onKeyDown starts no
     * debounce timer.
     */
    public java.util.concurrent.ScheduledExecutorService scheduler;

    // 已經觸發的組合鍵
    public final HashSet<KeyCombo> activePairs = new HashSet<>();

    // 被禁用的按鍵
    public final HashSet<Integer> blockedKeys = new HashSet<>();

    /**
     * Null means no mapping is installed, and every dispatch path then drops the event.
     */
    public ExecutorService executor;

    public SwipeController repeater;

    @Override
    public boolean accept( Event event )
    {
        // A wheel step (type 4) is a press and release of the key 512 (up) or 513 (down), as the
        // editors bind it, in one task per action (code 0) so that the release cannot overtake
        // the press; a step that no mapping uses passes through unhandled.
        if ( event.type == 4 && ( (ScrollEvent) event ).value != 0 ) {
            int kc = ( (ScrollEvent) event ).value > 0 ? 512 : 513;
            synchronized ( keyLists ) {
                LinkedList<Action> list = keyLists.get( kc );
                if ( list == null || executor == null ) return false;
                for ( Action a : list )
                    executor.execute( new DelayedDispatch( a, kc, 0 ) );
                return true;
            }
        }
        // Only type 2 events are considered; the cast to PressEvent below relies on that.
        if ( event.type != 2 ) return false;
        synchronized ( keyLists ) {
            PressEvent ke = (PressEvent) event;
            int kc = ke.offset;

            // Consumes the event only for keys a mapping uses, or 272. Other keys pass through
            // unhandled. onKeyDown and onKeyUp run here under the keyLists lock.
            if ( keyLists.containsKey( kc ) || activeKeys.contains( kc ) || kc == 272 ) {
                if ( ke.active ) onKeyDown( kc );
                else onKeyUp( kc );
                return true;
            }
        }
        return false;
    }

    @Override
    public void applyMapping( MappingToken mappingToken )
    {
        synchronized ( keyLists ) {
            // The executor is detached first, then its threads are interrupted and given up to 500
            // ms before listeners are reset.
            java.util.concurrent.ExecutorService execToCleanup = executor;
            executor = null;

            if ( execToCleanup != null ) {
                execToCleanup.shutdownNow();
                try {
                    execToCleanup.awaitTermination( 500, java.util.concurrent.TimeUnit.MILLISECONDS );
                } catch ( java.lang.InterruptedException e )
                {
                    // Restores the interrupt flag cleared by the catch, so the caller still sees
                    // it.
                    Thread.currentThread().interrupt();
                }
            }

            // Must run before the lists are cleared: it walks keyLists and pairLists, and clearing
            // first would leave actions un-reset.
            clearListeners();
            PointerOverlay overlay = PointerOverlay.getInstance();
            // Releases a pointer press that may still be held from the previous mapping.
            if ( overlay.ready )
                overlay.setPressed( false );

            // Reset all input state
            keyLists.clear();
            if ( repeater != null ) {
                ExecutorService repeaterExecutor = repeater.executor;
                Future pending = repeater.future;
                if ( pending != null ) {
                    pending.cancel( true );
                    repeater.future = null;
                }
                if ( repeaterExecutor != null && !repeaterExecutor.isShutdown() )
                    repeaterExecutor.shutdownNow();
                repeater = null;
            }
            pairLists.clear();
            activeKeys.clear();
            pressedKeys.clear();
            // cancel(false) lets a timer task already running finish. The later shutdownNow
            // interrupts it.
            for ( Future<?> future : timeouts.values() )
                future.cancel( false );
            timeouts.clear();
            activePairs.clear();
            blockedKeys.clear();
            delays.clear();
            if ( scheduler != null ) {
                scheduler.shutdownNow();
                scheduler = null;
            }

            // A null token leaves every table empty, so the manager ignores all keys until the
            // next mapping.
            if ( mappingToken != null )
            {
                executor = java.util.concurrent.Executors.newCachedThreadPool();
                List<BaseAction> list = AppState.getInstance().actions;
                if ( list != null ) {
                    for ( BaseAction action : list ) {
                        // Actions without a position are skipped. One failing action is logged and
                        // does not stop the rest.
                        if ( action != null && action.hasPosition() ) {
                            try {
                                action.applyBase( this );
                            } catch ( Throwable e ) {
                                android.util.Log.e( "KeyInputManager", "installKeyActions failed for type " + action.getTypeName(), e );
                            }
                        }
                    }
                }
                // The scheduler only serves debounce timers, which exist only for combo keys.
                if ( !activeKeys.isEmpty() ) scheduler = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();
            }
        }
    }

    /**
     * Same teardown as applyMapping, but it does not release the pointer overlay or install a new
     * mapping.
     */
    public void reset()
    {
        synchronized ( keyLists ) {
            java.util.concurrent.ExecutorService execToCleanup = executor;
            executor = null;

            if ( execToCleanup != null ) {
                execToCleanup.shutdownNow();
                try {
                    execToCleanup.awaitTermination( 500, java.util.concurrent.TimeUnit.MILLISECONDS );
                } catch ( java.lang.InterruptedException e ) {
                    Thread.currentThread().interrupt();
                }
            }

            clearListeners();
            keyLists.clear();
            pairLists.clear();
            activeKeys.clear();
            pressedKeys.clear();
            blockedKeys.clear();
            activePairs.clear();
            delays.clear();
            for ( Future<?> future : timeouts.values() )
                future.cancel( false );
            timeouts.clear();
            if ( repeater != null ) {
                ExecutorService repeaterExecutor = repeater.executor;
                Future pending = repeater.future;
                if ( pending != null ) {
                    pending.cancel( true );
                    repeater.future = null;
                }
                if ( repeaterExecutor != null && !repeaterExecutor.isShutdown() )
                    repeaterExecutor.shutdownNow();
                repeater = null;
            }
            if ( scheduler != null ) {
                scheduler.shutdownNow();
                scheduler = null;
            }
        }
    }

    public void registerListener( int keyCode, Action action )
    {
        // Key codes of zero or below are ignored.
        if ( keyCode > 0 )
            addListener( keyCode, action );
    }

    /**
     * With key2 <= 0, key1 becomes a plain key and hold is ignored. A hold of zero or below means
     * 10 ms.
     */
    public void registerCombo( int key1, int key2, int hold, Action action )
    {
        if ( key1 > 0 )
        {
            if ( key2 <= 0 )
            {
                addListener( key1, action );
            }
            else
            {
                KeyCombo combo = new KeyCombo( key1, key2 );
                LinkedList<Action> list = pairLists.get( combo );
                if ( list == null )
                {
                    list = new LinkedList<>();
                    pairLists.put( combo, list );
                }
                list.add( action );
                activeKeys.add( key1 );
                activeKeys.add( key2 );
                int delay = (hold > 0) ? hold : 10;
                // A key used by several combos keeps one delay, merged through CountMerger rather
                // than replaced.
                delays.merge( key1, delay, new CountMerger( 1 ) );
                delays.merge( key2, delay, new CountMerger( 1 ) );
            }
        }
    }

    public void addListener( int keyCode, Action action )
    {
        LinkedList<Action> list = keyLists.get( keyCode );
        if ( list == null )
        {
            list = new LinkedList<>();
            keyLists.put( keyCode, list );
        }
        list.add( action );
    }

    public void cancelTimer( int keyCode )
    {
        // Does nothing when the key has no pending timer.
        Future<?> future = timeouts.remove( keyCode );
        if ( future != null )
            future.cancel( false );
    }

    public void dispatchDown( int keyCode )
    {
        if ( executor != null )
        {
            LinkedList<Action> list = keyLists.get( keyCode );
            if (list != null)
            {
                Iterator<Action> it = list.iterator();
                while ( it.hasNext() )
                {
                    Action a = it.next();
                    // Each action gets its own pool task, so actions on one key may start in any
                    // order.
                    executor.execute( new DelayedDispatch( a, keyCode, 3 ) );
                }
            }
        }
    }

    public void dispatchUp( int keyCode )
    {
        if ( executor != null )
        {
            LinkedList<Action> list = keyLists.get( keyCode );
            if ( list != null )
            {
                Iterator<Action> it = list.iterator();
                while ( it.hasNext() ) {
                    Action a = it.next();
                    executor.execute( new DelayedDispatch( a, keyCode, 4 ) );
                }
            }
        }
    }

    /**
     * A positive radius gives a square of side 2r, truncated: center (100, 200) with r 30.7 gives
     * (70, 170, 130, 230). Otherwise halves use integer division, so width 51 reaches 25 on each
     * side.
     */
    public ArrayList getTouchRects( int keyCode )
    {
        ArrayList result = new ArrayList<>();
        synchronized (keyLists) {
            LinkedList<Action> list = keyLists.get( keyCode );
            if ( list != null )
            {
                Iterator<Action> it = list.iterator();
                while ( it.hasNext() ) {
                    Action a = it.next();
                    if ( a instanceof AreaAction)
                    {
                        AreaAction aa = (AreaAction)a;
                        Point c = aa.center;
                        float r = aa.radius;
                        if ( r > 0.0F )
                        {
                            int ir = (int)r;
                            result.add( new Rect( c.x - ir, c.y - ir, c.x + ir, c.y + ir ) );
                        }
                        else
                        {
                            int w = aa.width / 2;
                            int h = aa.height / 2;
                            result.add( new Rect( c.x - w, c.y - h, c.x + w, c.y + h ) );
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * False for a key with no listeners.
     */
    public boolean hasGestureAction( int keyCode )
    {
        synchronized ( keyLists ) {
            LinkedList<Action> list = keyLists.get( keyCode );
            if ( list != null )
            {
                Iterator<Action> it = list.iterator();
                while ( it.hasNext() ) {
                    Action a = it.next();
                    if ( a.priority == 7)
                    {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
    }

    public void onKeyDown( int keyCode )
    {
        // Key 272 goes to the pointer overlay while it is ready.
        if ( keyCode == 272 ) {
            PointerOverlay overlay = PointerOverlay.getInstance();
            if ( overlay.ready ){
                overlay.setPressed( true );
                return;
            }
        }
        // When the overlay is not ready, 272 falls through to normal handling. Combo keys are
        // recorded as pressed, then either fire a combo now or wait for the debounce delay.
        if ( activeKeys.contains( keyCode ) )
        {
            pressedKeys.add( keyCode );
            cancelTimer( keyCode );

            HashSet<Integer> blocked = blockedKeys;
            HashSet<Integer> pressed = pressedKeys;
            KeyCombo matchedCombo = null;
            // The first match in HashMap order wins, so with several candidate combos the choice
            // is not fixed. A blocked key cannot complete a combo.
            for ( KeyCombo combo : pairLists.keySet() ) {
                if ( ( combo.low == keyCode || combo.high == keyCode )
                        && pressed.contains( combo.low ) && pressed.contains( combo.high ) )
                {
                    if ( !blocked.contains( combo.low ) && !blocked.contains( combo.high ) )
                    {
                        matchedCombo = combo;
                        break;
                    }
                }
            }
            if (matchedCombo != null) {
                // Combo matched
                cancelTimer( matchedCombo.low );
                cancelTimer( matchedCombo.high );

                activePairs.add( matchedCombo );
                LinkedList<Action> list = pairLists.get( matchedCombo );
                if ( list != null && executor != null )
                {
                    Iterator<Action> it = list.iterator();
                    while (it.hasNext() ) {
                        Action a = it.next();
                        // Combo actions receive the code of the key that completed the combo.
                        executor.execute( new DelayedDispatch( a, keyCode, 1 ) );
                    }
                }
            }
            else {
                // Start debounce timer
                int delay = delays.getOrDefault( keyCode, 10 );
                // Without a scheduler no timer is stored, so the later key-up sends only a
                // release.
                if ( scheduler != null )
                {
                    ScheduledFuture<?> future = scheduler.schedule( new PendingTask( this, keyCode, 6 ), delay, java.util.concurrent.TimeUnit.MILLISECONDS );
                    timeouts.put( keyCode, future );
                }
            }
        }
        else
        {
            dispatchDown( keyCode );
        }
    }

    public void onKeyUp( int keyCode ) {
        if ( keyCode == 272 ) {
            PointerOverlay overlay = PointerOverlay.getInstance();
            if ( overlay.ready ){
                overlay.setPressed( false );
                return;
            }
        }
        if ( activeKeys.contains( keyCode ) )
        {
            // Releasing a key unblocks it, so it can join combos again.
            pressedKeys.remove( keyCode );
            blockedKeys.remove( keyCode );

            // Only the first active combo containing this key is ended. The partner key's later
            // key-up finds no combo and no timer, so it goes to dispatchUp.
            Iterator<KeyCombo> it = activePairs.iterator();
            KeyCombo perviousCombo = null;
            while (it.hasNext() ) {
                KeyCombo combo = it.next();
                if ( combo.low == keyCode || combo.high == keyCode ) {
                    perviousCombo = combo;
                    break;
                }
            }
            if (perviousCombo != null) {
                activePairs.remove( perviousCombo );
                LinkedList<Action> list = pairLists.get( perviousCombo );
                if ( list != null && executor != null )
                {
                    Iterator<Action> it2 = list.iterator();
                    while (it2.hasNext() ) {
                        Action a = it2.next();
                        // The release carries the code of the key lifted, which may differ from
                        // the code sent at press.
                        executor.execute( new DelayedDispatch( a, keyCode, 2 ) );
                    }
                }
            }
            else {
                // A pending timer means the press was never dispatched: send press and release now,
                // in one task per action (code 0) so that the release cannot overtake the press.
                Future<?> future = timeouts.remove( keyCode );
                if ( future != null ) {
                    future.cancel( false );
                    LinkedList<Action> list = keyLists.get( keyCode );
                    if ( list != null && executor != null )
                        for ( Action a : list )
                            executor.execute( new DelayedDispatch( a, keyCode, 0 ) );
                }
                else {
                    // The timer already fired or was never set, so only the release is sent.
                    dispatchUp( keyCode );
                }
            }
        }
        else {
            dispatchUp( keyCode );
        }
    }

    /**
     * Each action is reset once, even if it appears in several lists. Failures are swallowed so
     * one action cannot stop the rest.
     */
    public void clearListeners()
    {
        HashSet<Action> seen = new HashSet<>();
        for ( LinkedList<Action> list : keyLists.values() )
        {
            for ( Action listener : list )
            {
                if ( seen.add( listener ) )
                    try
                    {
                        listener.reset();
                    } catch ( Throwable ex ) {}
            }
        }
        for ( LinkedList<Action> list : pairLists.values() )
        {
            for ( Action listener : list )
            {
                if ( seen.add( listener ) )
                    try
                    {
                        listener.reset();
                    } catch ( Throwable ex ) {}
            }
        }
    }
}
