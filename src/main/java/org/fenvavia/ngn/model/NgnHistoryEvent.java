/*
 * Models one history entry with status and call-status enums and read-only getters. Every getter
 * returns a fixed default, except the start time.
 */
package org.fenvavia.ngn.model;

import org.fenvavia.ngn.media.NgnMediaType;

public class NgnHistoryEvent {
	public static enum StatusType{
		none,
		Incoming,
		Outgoing,
		Failed,
		Missed,
	}
	public static enum StatusCallType{
		none,
		Out,
	}
	
	public String getDisplayName(){
		return "";
	}
	
	public StatusType getStatus(){
		return StatusType.none;
	}
	
	public StatusCallType getCallStatus(){
		return StatusCallType.none;
	}
	
	/**
	 * Reads the clock on every call, so successive calls may return different values.
	 */
	public long getStartTime(){
		return System.currentTimeMillis();
	}
	
	public String getRemoteParty(){
		return "";
	}
	
	public NgnMediaType getMediaType(){
		return NgnMediaType.None;
	}
}
