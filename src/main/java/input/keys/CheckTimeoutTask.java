package input.keys;

import java.util.TimerTask;

public final class CheckTimeoutTask extends TimerTask {
	public final RelativeMouseWorker owner;

	public CheckTimeoutTask( RelativeMouseWorker owner ){
		super();
		this.owner = owner;
	}

	public void run()
	{
        RelativeMouseWorker worker = this.owner;
        synchronized ( worker.lock ) {
            // Releases only after periodMs without activity. The check runs under worker.lock, so
            // it cannot interleave with other holders of that lock.
            if ( worker.active && ( java.lang.System.currentTimeMillis() - worker.lastActivity ) >= worker.periodMs )
                worker.releaseCursor();
        }
    }
}
