/*
 * Keeps the user's discussion groups in three places: an in-memory map keyed by jid, a
 * "discussion" table in the per-user SQLite database, and a server-side private-data storage list.
 * On connect it loads the table into the map. It then registers listeners for member messages and
 * component restart messages, and queues a server load. That load replays pending offline changes,
 * uploads them, and rebuilds both map and table from the server list. Invite and join messages and
 * create() go through newDiscussion; destroy and self-removal go through removeDiscussion. Both
 * update all three stores and post events, and disconnect resets everything except the table.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.discussion.DiscussionStorage;
import com.lannonix.unicorn.xmpp.protocol.discussion.DiscussionStorageList;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionDelMemberIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionExtensionMember;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionIQMember;
import com.lannonix.unicorn.xmpp.protocol.packet.DiscussionIQRefresh;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.DataForm;

public class RyXMPPDiscussionManager extends RyXMPPBaseObject implements RyDiscussionManager 
{
	private RyDatabaseHelper databaseHelper;

	/**
	 * Read by the public getters without locking, while loadFromDB and loadFromServer clear and
	 * refill it inside synchronized(discussionMap).
	 */
	private Map<String, RyDiscussion> discussionMap = new ConcurrentHashMap<String, RyDiscussion>();
	
	/**
	 * Set only by a successful fetch in loadFromServer and nulled on disconnect; while it is null,
	 * newDiscussion and removeDiscussion record into changeList instead of uploading.
	 */
	private DiscussionStorageList discussions = null;
	
	/**
	 * Set only when loadFromServer has rebuilt the map and table with a database available; reset
	 * on disconnect.
	 */
	private boolean mIsReady = false;
	
	//收集暂未上传到服务端的修改，上传服务端后会清空
	private Map<String, Boolean> changeList = new HashMap<String, Boolean>(); // new: true, delete: false
	
	/**
	 * When already connected, queues a table load and sets up listeners and the server load at
	 * once; otherwise the constructor loads nothing and leaves it to the isConnecting and
	 * afterConnected overrides.
	 */
	public RyXMPPDiscussionManager(RyXMPPConnection connection, RyDatabaseHelper databaseHelper) 
	{
		super(connection);
		
		this.databaseHelper = databaseHelper;
		
		if (connection.isConnected()) 
		{
			// Queued before afterConnected queues loadFromServer, so if tasks run in submit order
			// the cached rows appear first and the server list then replaces them.
			connection.submitTask(new Runnable() {
				@Override
				public void run() {
					loadFromDB();
				}
			});
			afterConnected(false);
		}
	}
	
	/**
	 * Runs on every connect: registers the member-message and restart listeners, then queues
	 * loadFromServer.
	 */
	@Override
	protected void afterConnected(boolean isReconnected) 
	{
		//用来监听 收到xxx是专属群的成员的消息
		PacketFilter discussionListener_filter = new PacketFilter() 
		{
			@Override
			public boolean accept(Packet packet) 
			{
				// Accepts only normal-type messages carrying an x element in the discussion member
				// namespace.
				if (packet instanceof Message) 
				{
					Message message = (Message)packet;
					
					if (message.getType() == Message.Type.normal) 
					{
						if (packet.getExtension("x", "urn:xmpp:rooyee:discussion:v1:member") != null)
						{
							return true;
						}
					}
				}
				
				return false;
			}
		};
		PacketListener discussionListener_listener = new PacketListener() 
		{
			@Override
			public void processPacket(final Packet packet) 
			{
				// The filter admits only Message packets, so this cast holds.
				Message message = (Message)packet;
				
				try {
					// Branches below are tested in order, so a packet with both invite and join is
					// handled as an invite only; decline is ignored.
					final DiscussionExtensionMember member = (DiscussionExtensionMember)message.getExtension("urn:xmpp:rooyee:discussion:v1:member");
					
					if (member == null) return;
					
					if (member.getInvite() != null) //邀请
					{
						// Exact string comparison with our own jid, so only invites we sent add
						// the room here.
						if (member.getInvite().getFrom().equals(connection.getJid())) //自己邀请 别人
						{
							connection.submitTask(new Runnable () {
								@Override
								public void run() {
									// Null subject and users: for a known room this means
									// invite(null) then login; for a new one the subject is taken
									// from the table if stored.
									newDiscussion(member.getJid(), null, null, true);
								}
							});
						}
					}
					else if (member.getDecline() != null) //拒绝
					{
						
					}
					else if (member.getJoin() != null)//加入
					{
						connection.submitTask(new Runnable() {
							@Override
							public void run() {
								// Owner flag is true when the joiner matches our own jid per
								// sameJid.
								newDiscussion(member.getJid(), null, null, XMPPUtils.sameJid(connection.getJid(), member.getJoin().getFrom(), false));
							}
						});
					}
					else if (member.getDestroy() != null) //服务器销毁 广播 直接删除数据库
					{
						connection.submitTask(new Runnable() {
							@Override
							public void run() {
								// Bare address strips the resource, e.g. "room@service/x" gives
								// "room@service".
								removeDiscussion(StringUtils.parseBareAddress(packet.getFrom()));
							}
						});
					}
					else if (member.getItem() != null && 
							 XMPPUtils.sameJid(connection.getJid(), member.getItem().getJid(), false) && 
							"none".equals(member.getItem().getAffiliation()))
					{
						//本人被移出该群，本人主动离开群也会走到这里
						connection.submitTask(new Runnable() {
							@Override
							public void run() {
								removeDiscussion(StringUtils.parseBareAddress(member.getJid()));
							}
						});
					}
				} catch (Exception e) {
					// Any failure while reading the extension drops the packet silently.
					return;
				}
			}
		};
		addPacketListener(discussionListener_listener, discussionListener_filter);
		
		
		
		//用来监听 专属群刷新消息
		PacketFilter discussionListener_LoginFilter = new AndFilter(new MessageTypeFilter(Message.Type.normal),
				new PacketExtensionFilter("x", "urn:xmpp:rooyee:component:v1:restart"));
		PacketListener discussionListener_loginListener = new PacketListener() 
		{
			@Override
			public void processPacket(Packet packet) 
			{	
				// The sender's full address is used as the service jid for refresh; a packet with
				// no sender is skipped.
				String roomId = packet.getFrom();
				if (!TextUtils.isEmpty(roomId)) {
					try {
						refresh(roomId);
					} catch (RyXMPPException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		addPacketListener(discussionListener_loginListener, discussionListener_LoginFilter);

		
		// If the fetch throws, discussions keeps its previous value (null after a disconnect), so
		// later changes keep collecting in changeList.
		connection.submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					loadFromServer();
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void afterDisconnected(boolean willReconnect) 
	{
		// changeList is cleared too, so only changes made after this point are replayed on the
		// next server load.
		discussions = null;
		mIsReady = false;
		changeList.clear();
		
		//清除内存中的群示例
		discussionMap.clear();
	}
	
	@Override
	protected void isConnecting(boolean reconnecting)
	{
		super.isConnecting(reconnecting);
		
		//从数据库加载讨论组
		connection.submitTask(new Runnable() {
			@Override
			public void run() {
				loadFromDB();
			}
		});
	}
	
	/**
	 * No-op when the jid is not in the map.
	 */
	private void reLogin(String roomId) throws RyXMPPException 
	{
		RyDiscussion discussion = getDiscussion(roomId);
		if (discussion != null) {
			discussion.login();
		}
	}
	
	private void loadFromServer() throws XMPPException
	{
		synchronized (discussionMap) 
		{
			//私有数据
			PrivateDataManager privateDataManager = new PrivateDataManager(getXMPPConnection());
			// Pending entries are replayed onto the fetched list: true adds an item with a null
			// name, false removes it.
			discussions = (DiscussionStorageList) privateDataManager.getPrivateData("storage", "storage:discussion");
			if (!changeList.isEmpty()) 
			{
				for (String jid : changeList.keySet())
				{
					if (changeList.get(jid))
					{
						discussions.addItem(new DiscussionStorage(jid, null));
					}
					else 
					{
						discussions.removeItem(jid);
					}
				}
				
				// Uploaded only when there were pending changes, and changeList is emptied only
				// after a successful upload.
				privateDataManager.setPrivateData(discussions);
				
				changeList.clear();
			}
			
			// The server list replaces both the in-memory map and the table. Each row keeps the
			// subject already stored for its jid.
			discussionMap.clear();
			
			// If no database is returned, the map stays empty, mIsReady stays false and no event
			// is posted.
			SQLiteDatabase database = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
			
			if (database != null) {
				// Read before the delete below, which would otherwise lose them.
				Map<String, String> subjects = new HashMap<String, String>();
				Cursor cursor = database.query("discussion", new String[] {"jid", "subject"}, null, null, null, null, null, null);
				try {
					while (cursor.moveToNext()) {
						subjects.put(cursor.getString(0), cursor.getString(1));
					}
				} finally {
					cursor.close();
				}
				
				//清空数据库
				database.delete("discussion", null, null);
				
				//遍历discussionlist 添加各个Discussion 并写入数据库
				for (DiscussionStorage item : discussions.getItems())
				{
					// Server-built instances get a null subject and no invites, unlike loadFromDB,
					// which passes the stored subject.
					RyXMPPDiscussion discussion = new RyXMPPDiscussion(connection, this, databaseHelper, item.getJid(), null, null);
					discussionMap.put(item.getJid(), discussion);
					
					
					ContentValues contentValues = new ContentValues();
					contentValues.put("jid", item.getJid());
					String subject = subjects.get(item.getJid());
					// Empty or missing subjects leave the column out of the row.
					if (!TextUtils.isEmpty(subject)) {
						contentValues.put("subject", subject);
					}
					database.replace("discussion", null, contentValues);
				}
				
				mIsReady = true;
				
				// Changed is posted before Loaded, both while still holding the map lock.
				postEvent(new RyEventXMPPDiscussionManagerChanged(connection, this));
				postEvent(new RyEventXMPPDiscussionManagerLoaded(connection, this));
			}
		}
	}

	/**
	 * Does nothing until loadFromServer has fetched a list.
	 */
	private void uploadToServer() throws XMPPException 
	{
		if (discussions != null) 
		{
			PrivateDataManager privateDataManager = new PrivateDataManager(getXMPPConnection());
			privateDataManager.setPrivateData(discussions);
		}
	}
	
	private void loadFromDB()
	{
		synchronized (discussionMap) 
		{
			discussionMap.clear();
			
			SQLiteDatabase database =  databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
			// Returns without posting an event, leaving the map empty.
			if (database == null) return;
			
			String whereClause = null;
			String[] whereArgs = null;
			String orderBy = null;
			String groupBy = null;
			String having = null;
			String limit = null;
			
			Cursor cursor = database.query("discussion", new String[] {"jid", "subject"}, whereClause, whereArgs, groupBy, having, orderBy, limit);
			
			try {
				while (cursor.moveToNext()) 
				{
					// Column 0 is the jid, column 1 the subject; no invites are passed.
					discussionMap.put(cursor.getString(0), new RyXMPPDiscussion(connection, this, databaseHelper, cursor.getString(0), cursor.getString(1), null));
				}
			} finally {
				cursor.close();
			}
		}
		
		// Posted outside the lock, after the map is rebuilt.
		postEvent(new RyEventXMPPDiscussionManagerChanged(connection, this));
	}
	
	//--------------------------------------------------------------------------------------------
	// DiscussionManager
	//--------------------------------------------------------------------------------------------
	@Override
	public Collection<RyDiscussion> getDiscussions() 
	{
		// A live view over the map, so it reflects later additions and removals.
		return discussionMap.values();
	}

	@Override
	public RyDiscussion getDiscussion(String jid) 
	{
		// Null or empty jids return null without a lookup; ConcurrentHashMap rejects null keys.
		if (TextUtils.isEmpty(jid)) return null;
		
		return discussionMap.get(jid);
	}

	@Override
	public int getCount() 
	{
		return discussionMap.size();
	}

	/**
	 * Sends a SET IQ whose submit data form carries the subject and takes the new room jid from
	 * the reply's x element. Returns null, and registers nothing, when the reply is not a
	 * DiscussionIQMember or has no x element. Otherwise the room is added through newDiscussion as
	 * owner, with the invites.
	 */
	@Override
	public String create(String serviceJid, String subject, final String[] invites) throws RyXMPPException 
	{
		String jid = null;
		DiscussionIQMember iq = new DiscussionIQMember();
		iq.setTo(serviceJid);
		iq.setType(IQ.Type.SET);
		iq.setCreateDataForm(new DataForm("submit"));
		iq.getCreateForm().setSubject(subject);
		
		Packet result = getReply(iq);
		
		if (result instanceof DiscussionIQMember) 
		{
			iq = (DiscussionIQMember)result;
			if (iq.getXelement() != null)
			{
				jid = iq.getXelement().getJid();
				newDiscussion(jid, subject, invites, true);
			}
		}
		
		return jid;
	}

	/**
	 * Sends the delete-member IQ and waits for the reply, which is discarded; the local map is not
	 * touched here.
	 */
	@Override
	public void removeMember(String serviceJid, String jid) throws RyXMPPException 
	{
		DiscussionDelMemberIQ iq = new DiscussionDelMemberIQ();
		iq.setTo(serviceJid);
		iq.setType(IQ.Type.SET);
		iq.setJid(jid);
		
		getReply(iq);
	}
	
	/**
	 * Sends a SET refresh IQ to the given jid and waits; the restart listener calls this with the
	 * sender's address.
	 */
	@Override
	public void refresh(String serviceJid) throws RyXMPPException 
	{
		DiscussionIQRefresh iq = new DiscussionIQRefresh();
		iq.setTo(serviceJid);
		iq.setType(IQ.Type.SET);
		
		getReply(iq);
	}
	
	public boolean isReady() 
	{
		return mIsReady;
	}
	
	/**
	 * For a known jid it only re-invites and logs in, storing nothing. Otherwise it adds the room
	 * to the map, the server list (or changeList), and the table, then posts add and changed
	 * events.
	 */
	private void newDiscussion(String jid, String subject, String[] users, boolean owner)
	{
		if (discussionMap.containsKey(jid)) 
		{
			RyDiscussion d = discussionMap.get(jid);
			
		    try {
		    	d.invite(users);
		        d.login();
			} catch (RyXMPPException e) {
				e.printStackTrace();
			}
		}
		else 
		{
			RyXMPPDiscussion discussion = new RyXMPPDiscussion(connection, this, databaseHelper, jid, subject, users);
			discussionMap.put(jid, discussion);


			if (discussions != null) 
			{
				// The server item gets an empty name here, where the replay in loadFromServer uses
				// null.
				discussions.addItem(new DiscussionStorage(jid, ""));
				try {
					uploadToServer();
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
			else 
			{
				changeList.put(jid, true);
			}
			
			SQLiteDatabase database =  databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
			if (database != null)
			{
				// A null subject falls back to the stored row, so a room rejoined through a join
				// message keeps its known name.
				if (subject == null) {
					Cursor cursor = database.query("discussion", new String[]{"subject"}, String.format("%s=?", "jid"), new String[] { jid }, null, null, null, null);
					try {
						if (cursor.moveToNext()) {
							subject = cursor.getString(0);
						}
					} finally {
						cursor.close();
					}
				}
				
				ContentValues contentValues = new ContentValues();
				contentValues.put("jid", jid);
				if (!TextUtils.isEmpty(subject)) {
					contentValues.put("subject", subject);
				}
				database.replace("discussion", null, contentValues);
				
				// Events are posted only when a database was available.
				postEvent(new RyEventXMPPDiscussionAdd(connection, jid, owner));
				postEvent(new RyEventXMPPDiscussionManagerChanged(connection, this));
			}
		}
	}
	
	/**
	 * Does nothing for a jid not in the map.
	 */
	void removeDiscussion(String jid) 
	{
		if (discussionMap.containsKey(jid)) 
		{
			discussionMap.remove(jid);
			if (discussions != null) 
			{
				discussions.removeItem(jid);
				try {
					uploadToServer();
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
			else
			{
				// Overwrites a pending add for the same jid. E.g. offline add of "a" gives
				// {a:true}, then removal gives {a:false}, so the next server load calls
				// removeItem("a").
				changeList.put(jid, false);
			}
			SQLiteDatabase database =  databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
			if (database != null) 
			{
				String whereClause = String.format("%s=?", "jid");
				String[] whereArgs = new String[] { jid };
				database.delete("discussion", whereClause, whereArgs);
				
				postEvent(new RyEventXMPPDiscussionRemove(connection, jid));
				postEvent(new RyEventXMPPDiscussionManagerChanged(connection, this));
			}
		}
	}
}
