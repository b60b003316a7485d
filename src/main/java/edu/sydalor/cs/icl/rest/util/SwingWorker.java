package edu.sydalor.cs.icl.rest.util;

/**
 * Runs construct() on a thread of its own, away from the event dispatch thread.
 * start() begins the work; join() waits until it is done.
 */
public abstract class SwingWorker {
	
	// Instance Variables
	private Thread thread;
	
	// Constructors
	public SwingWorker() {
		// The thread is made once, so start() may be called only once; a second call throws
		// IllegalThreadStateException. construct()'s result is discarded.
		thread = new Thread(new Runnable() {
			public void run() {
				construct();
			}
		});
	} // end SwingWorker
	
	// Instance Methods
	/** The work to be done off the event dispatch thread. */
	public abstract Object construct();
	
	public void start() {
		thread.start();
	} // end start
	
	public void join() {
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; join then returns before the work may be
			// done.
			Thread.currentThread().interrupt();
		} // end try
	} // end join
	
} // end class SwingWorker
