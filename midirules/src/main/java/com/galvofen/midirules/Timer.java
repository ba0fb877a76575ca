/*
 * Runs a one-shot countdown on its own thread. setExpirationTime stores a deadline and wakes the
 * thread, which sleeps until that time, marks itself expired and calls the subclass's timerAction.
 * A new time re-arms it, and interrupting the thread ends it.
 */
package com.galvofen.midirules;

abstract public class Timer extends Thread {

	private long expirationTime;
	/**
	 * Set by setExpirationTime and cleared once the deadline fires; while it is false, run waits
	 * on this object's monitor.
	 */
	private boolean scheduled = false;
	private boolean expired = false;

	public void setExpirationTime(long expirationTime) {
		synchronized (this) {
			this.expirationTime = expirationTime;
			this.scheduled = true;
			this.setExpired(false);
			notify();
		}
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	@Override
	public void run() {
		boolean exit = false;
		while (exit == false) {
			if (interrupted() == true) {
				exit = true;
			} else {
				synchronized (this) {
					if (this.scheduled == false) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							// Interrupting the thread stops it.
							return;
						}
					}
				}
				// The deadline is reread on each pass, so a later time set during the sleep keeps
				// the thread sleeping.
				while (System.currentTimeMillis() < this.getExpirationTime()) {
					try {
						long time = this.getExpirationTime()
								- System.currentTimeMillis();
						sleep((time < 0) ? 0 : time);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
				synchronized (this) {
					// A time set after the sleep ended is waited for anew.
					if (System.currentTimeMillis() < this.getExpirationTime()) {
						continue;
					}
					this.scheduled = false;
					this.setExpired(true);
				}
				this.timerAction();
			}
		}
	}

	abstract protected void timerAction();
}
