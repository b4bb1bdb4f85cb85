/*
 * Holds one feed entry's fields as passed to the constructor, plus comment and praise lists that
 * can be replaced through setters; equality and hashing depend on the dynamic id alone.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.text.TextUtils;

import com.lannonix.unicorn.xmpp.interfaces.RyComment;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyPraise;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RyXMPPDynamic implements RyDynamic 
{
	private String dynamicId;
	private String text;
	private List<String> pictures;
	private String location;
	private List<String> remind;
	private Date timestamp;
	private String owner;
	private PictureText pictureText;
	private String video;
	
	/**
	 * Start empty and are returned as-is, so callers can add to them directly.
	 */
	private List<RyComment> comments = new ArrayList<RyComment>();
	private List<RyPraise> praises = new ArrayList<RyPraise>();

	/**
	 * Leaves every field null except the two empty lists.
	 */
	public RyXMPPDynamic() 
	{
		
	}
	
	public RyXMPPDynamic(String dynamicId, String text, List<String> pictures,
			String location, List<String> remind, Date timestamp, String owner, String video, PictureText pictureText) {
		super();
		this.dynamicId = dynamicId;
		this.text = text;
		this.pictures = pictures;
		this.location = location;
		this.remind = remind;
		this.timestamp = timestamp;
		this.owner = owner;
		this.pictureText = pictureText;
		this.video = video;
	}

	@Override
	public String getDynamicId() {
		return dynamicId;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public List<String> getPictures() {
		// A null list yields a fresh empty list on each call, so adding to that result changes
		// nothing stored.
		return pictures == null ? new ArrayList<String>() : pictures;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public List<String> getRemind() {
		// Same null handling as getPictures.
		return remind == null ? new ArrayList<String>() : remind;
	}

	@Override
	public Date getTimeStamp() {
		return timestamp;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public List<RyComment> getComments() {
		return comments;
	}

	@Override
	public List<RyPraise> getPraises() {
		return praises;
	}
	
	@Override
	public PictureText getPictureText() {
		return pictureText;
	}
	
	public void setComments(List<RyComment> comments) {
		this.comments = comments;
	}
	
	public void setPraises(List<RyPraise> praises) {
		this.praises = praises;
	}
	
	@Override
	public String getVideo() {
		return video;
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares only ids through TextUtils.equals, so two entries with null ids are equal.
		return o instanceof RyXMPPDynamic && TextUtils.equals(((RyXMPPDynamic) o).getDynamicId(), getDynamicId());
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, otherwise the id string's hash.
		return dynamicId == null ? 0 : dynamicId.hashCode();
	}
}
