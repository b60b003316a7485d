package edu.sydalor.cs.icl.rest.util;

import java.util.LinkedList;

/**
 * A fixed set of worker threads taking Runnables from one shared FIFO queue.
 */
public class ThreadPool {
	
	// Instance Variables
	private final LinkedList workqueue;
	private final ThreadWorker[] threads;
	private final int maxThreads;
	private boolean running = true;
	
	//	 Constructors
	public ThreadPool(int max) {
		// Workers start at once; max 0 leaves tasks queued with nobody to run them, and a negative
		// max throws NegativeArraySizeException.
		maxThreads = max;
		workqueue  = new LinkedList();
		threads    = new ThreadWorker[maxThreads];
		for(int i = 0; i < maxThreads; i++) {
			threads[i] = new ThreadWorker(this);
			threads[i].setName("WQ Worker #" + i);
			threads[i].start();
		} // end for i
	} // end ThreadPool
	
	// Instance Methods
	public void add(Runnable run) {
		synchronized(workqueue) {
			workqueue.addLast(run);
			// Wakes one idle worker for each task added.
			workqueue.notify();
		} // end synchronized
		
		return;	 		
	} // end add
	
	/**
	 * An idle worker swallows the interrupt and waits again while running is true; only stop()
	 * ends it.
	 */
	public void finalize() {
		for (int i = 0; i < maxThreads; i++) {
			synchronized(threads[i]) {
				threads[i].interrupt();
				ThreadWorker.yield();
				threads[i] = null;
			} // end synchronized
		} // end for i
	} // end finalize
	
	public void stop()  { 
		// Each worker ends after its current task; tasks still queued are not run until start().
		running = false; 
		synchronized(workqueue) {
			workqueue.notifyAll(); // idle workers see it and end
		} // end synchronized
	} // end stop
	
	public void start() { 
		running = true;
		for (int i = 0; i < maxThreads; i++) {
			// Only workers that have ended are replaced; live ones keep running.
			if (!threads[i].isAlive()) {
				threads[i] = new ThreadWorker(this);
				threads[i].setName("WQ Worker #" + i);
				threads[i].start();
			} // end if
		} // end for i
		
	} // end start
	
	private static class ThreadWorker extends Thread
	{
		private final ThreadPool pool;
		
		private ThreadWorker(ThreadPool p) {
			pool = p;
		} // end ThreadWorker
		
		public void run() {
			while(pool.running) {
				Runnable work;
				synchronized(pool.workqueue) {
					while (pool.workqueue.isEmpty() && pool.running) {
						try {
							pool.workqueue.wait();
						} catch (Exception Ie) {}
					} // end while pool
					// The wait loop ends with an empty queue only when running is false.
					if (pool.workqueue.isEmpty())
						break; // stopped
					work = (Runnable) pool.workqueue.removeFirst();
				} // end synch
				// Runs outside the lock so other workers can take tasks meanwhile. A
				// RuntimeException is dropped and the worker goes on; an Error ends the worker.
				try {
					work.run();
				} catch (RuntimeException RTE) {
					
				} catch (Exception Ie) {
					System.out.println(Ie.getMessage());
				} // end try catch
				
			} // end while thread
		} // end run
	} // end class ThreadWorker	
	
} // end class ThreadPool
