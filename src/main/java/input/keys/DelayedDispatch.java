package input.keys;

import app.automation.Action;

public final class DelayedDispatch implements java.lang.Runnable {
	public final int action;
	public final Action target;
	public final int keyCode;

	/**
	 * Argument order differs from field order: target, keyCode, then action.
	 */
	public DelayedDispatch( Action target, int keyCode, int action )
	{
		this.action = action;
		this.target = target;
		this.keyCode = keyCode;
	}

	// 0: press, then release after 50 ms; 1 and 3: press; 2 and others: release.
	public void run()
	{
		switch ( this.action )
		{
			case 0: 
				{
					Action target2 = this.target;
					int keyCode2 = this.keyCode;
					target2.start( keyCode2 );
					try { 
						// Sleeps on the executor thread, holding it for 50 ms before the release.
						Thread.sleep( 50 );
					} catch ( InterruptedException interruptedException ) {}
					target2.stop( keyCode2 );
					return;
				}
			case 1:
				this.target.start( this.keyCode );
				return;
			case 2:
				this.target.stop( this.keyCode );
				return;
			case 3:
				this.target.start( this.keyCode );
				return;
			default:
				this.target.stop( this.keyCode );
				return;
		}
	}
}
