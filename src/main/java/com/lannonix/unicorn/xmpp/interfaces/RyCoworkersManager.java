/*
 * Declares the coworker feed service: publishing, commenting on, praising and deleting dynamics,
 * follow lists and backgrounds, paged queries with matching count queries, a local cache and
 * unread reminders. Network-backed calls declare RyXMPPException, while isReady, the cache and the
 * remind accessors do not. The event classes extend RyXMPPEventBase and tell listeners about new
 * dynamics, background changes, service discovery and reminders.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface RyCoworkersManager
{
	/**
	 * Returns a String and takes images and users as separate lists, with visibility passed as a
	 * free-form String.
	 */
	public String publishDynamic(String content, List<String> images,
			List<String> users, String visibility, RyDynamic.PictureText pictureText)
			throws RyXMPPException;

	public String commentDynamic(String id, String owner, String content)
			throws RyXMPPException;

	public void deleteDynamic(String id) throws RyXMPPException;

	/**
	 * The comment is identified within its dynamic, so both ids are needed.
	 */
	public void deleteDynamicComment(String dynamicId, String commendId)
			throws RyXMPPException;

	public void praiseDynamic(String id) throws RyXMPPException;

	public void cancelDynamicPraise(String id) throws RyXMPPException;

	public List<String> getFollow() throws RyXMPPException;

	public void setFollow(List<String> users) throws RyXMPPException;

	public String getBackground(String jid) throws RyXMPPException;

	public void setBackground(String bg) throws RyXMPPException;

	public List<RyComment> getCommentReply(String commentId)
			throws RyXMPPException;

	public List<RyPraise> getPraiseReply(String dynamicId)
			throws RyXMPPException;

	/**
	 * Each paged query takes a begin/end range plus start and size, and has a count partner:
	 * getTargetDynamicCount, getAllTargetDynamicCount or getFollowDynamicCount. Callers should
	 * pass the same range to both calls so page and total stay consistent.
	 */
	public List<RyDynamic> getPageDynamic(String target, String begin,
			String end, int start, int size) throws RyXMPPException;

	/**
	 * Takes a type string, unlike getPageDynamic, which takes a target.
	 */
	public int getTargetDynamicCount(String type, String startTime,
			String endTime) throws RyXMPPException;

	public List<RyDynamic> getAllTargetPageDynamic(String begin, String end,
			int start, int size) throws RyXMPPException;

	public int getAllTargetDynamicCount(String startTime, String endTime)
			throws RyXMPPException;

	public List<RyDynamic> getFollowPageDynamic(String begin, String end,
			int start, int size) throws RyXMPPException;

	public int getFollowDynamicCount(String startTime, String endTime)
			throws RyXMPPException;

	public RyDynamic getDynamic(String dynamicId) throws RyXMPPException;

	/**
	 * Both remind lists take a start offset and an int sensorType; neither declares an exception.
	 */
	public Collection<RyCoworkerRemind> getUnreadRemind(int start, int sensorType);

	public Collection<RyCoworkerRemind> getReminds(int start, int sensorType);

	/**
	 * isReady, saveCache, getCache, readRemind and getUnreadRemindCount work without declaring
	 * RyXMPPException.
	 */
	public boolean isReady();

	public void saveCache(List<RyDynamic> dynamics);

	public void readRemind();

	public List<RyDynamic> getCache();
	public int getUnreadRemindCount();

	interface RyCoworkerRemind
	{
		public String getType();

		public String getBody();

		public String getDynamicId();

		public Date getStamp();

		public String getComId();

		public String getFrom();
	}

	/**
	 * Keeps target, begin, end and count as Strings, so count must be parsed before any
	 * arithmetic; all four are settable.
	 */
	class DynamicResult
	{
		private String target;

		private String begin;

		private String end;

		private String count;

		public DynamicResult(String target, String begin, String end,
				String count)
		{
			super();
			this.target = target;
			this.begin = begin;
			this.end = end;
			this.count = count;
		}

		public String getTarget()
		{
			return target;
		}

		public void setTarget(String target)
		{
			this.target = target;
		}

		public String getBegin()
		{
			return begin;
		}

		public void setBegin(String begin)
		{
			this.begin = begin;
		}

		public String getEnd()
		{
			return end;
		}

		public void setEnd(String end)
		{
			this.end = end;
		}

		public String getCount()
		{
			return count;
		}

		public void setCount(String count)
		{
			this.count = count;
		}
	}

	class RyEventDynamicReceiver extends RyXMPPEventBase
	{
		private String dynamicId;

		public String getDynamicId()
		{
			return dynamicId;
		}

		public RyEventDynamicReceiver(RyConnection connection, String dynamicId)
		{
			super(connection);
			this.dynamicId = dynamicId;
		}
	}

	class RyEventBackgroundChanged extends RyXMPPEventBase
	{
		public String getUrl()
		{
			return url;
		}

		private String url;

		public RyEventBackgroundChanged(RyConnection connection, String url)
		{
			super(connection);
			this.url = url;
		}

	}

	class RyEventServicedDiscovery extends RyXMPPEventBase
	{
		public RyEventServicedDiscovery(RyConnection connection)
		{
			super(connection);
		}
	}

	/**
	 * The remind is reachable both through the public mRemind field and through getRemind, so a
	 * listener that reassigns the field also changes what getRemind returns.
	 */
	class RyEventRemind extends RyXMPPEventBase
	{
		public RyCoworkerRemind mRemind;

		public RyEventRemind(RyConnection connection, RyCoworkerRemind remind)
		{
			super(connection);
			this.mRemind = remind;
		}

		public RyCoworkerRemind getRemind()
		{
			return mRemind;
		}
	}

	/**
	 * Carries only the connection; listeners learn nothing about which reminds were read.
	 */
	class RyEventRemindRead extends RyXMPPEventBase
	{
		public RyEventRemindRead(RyConnection connection)
		{
			super(connection);
		}
	}
}
