/*
 * Models one node of an organisation tree, either a group or a user per NodeType, with level,
 * parent and children links, pinyin name forms, online counts, weight and contact fields.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.List;

/**
 * 组织节点接口
 */
public interface RyOrganizationNode {

	enum NodeType {
		group, user
	}

	NodeType getType();

	int getLevel();

	String getGroupId();

	String getJid();

	String getName();

	String getPy();

	String getPyInitials();

	int getOnline();

	boolean isOnline();

	int getCount();

	List<RyOrganizationNode> getChildren(boolean recursive);

	RyOrganizationNode getParent();

	void updateNumbers() throws RyXMPPException;

	int getWeight();

	String getPhone();// 电话号码

	String getNumber(); // 短号码

	String getMobile(); // 手机

	String getEMail();// EMail

	String getSip();// SIP账号

	String getSex();// 性别

	String getPosition();// 职务

	boolean isLoaded();
}
