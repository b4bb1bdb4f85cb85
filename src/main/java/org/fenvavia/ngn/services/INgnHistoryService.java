/*
 * Declares history access: fetch the full event list, or delete one event by integer id.
 */
package org.fenvavia.ngn.services;

import java.util.List;

import org.fenvavia.ngn.model.NgnHistoryEvent;

public interface INgnHistoryService {

	List<NgnHistoryEvent> getEvents();
	void deleteEvent(int id);
	
}
