/*
 * Lets callers schedule a named timer with a delay and consume it by id.
 */
package com.galvofen.midirules;

public interface Timers {
	public void scheduleTimer(String id, long delay);
	public void consumeTimer(String id);	
}
