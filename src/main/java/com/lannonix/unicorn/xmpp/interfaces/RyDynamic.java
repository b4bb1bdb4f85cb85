/*
 * Declares a read-only view of a posted dynamic entry: its owner, text, remind list, location,
 * praises, comments, media and time stamp. PictureText is the one concrete class here, a value
 * holder whose six descriptive fields are fixed at construction.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Date;
import java.util.List;

public interface RyDynamic {
	String getDynamicId();
	String getOwner();
	String getText();
	List<String> getRemind();
	String getLocation();
	List<RyPraise> getPraises();
	List<RyComment> getComments();
	List<String> getPictures();
	String getVideo();
	PictureText getPictureText();
	Date getTimeStamp();

	class PictureText {
		private String subject;
		private String text;
		private String imgSrc;
		private String imgType;
		private String urlSrc;
		private String urlTitle;
		
		/**
		 * The constructor does not set this field, so getBody returns null until setBody is
		 * called. It is the only field of PictureText that can change after construction.
		 */
		private String body;
		
		public PictureText(String subject, String text, String imgSrc, String imgType, String urlSrc, String urlTitle) {
			this.subject = subject;
			this.text = text;
			this.imgSrc = imgSrc;
			this.imgType = imgType;
			this.urlSrc = urlSrc;
			this.urlTitle = urlTitle;
		}
		
		public void setBody(String body) {
			this.body = body;
		}
		
		public String getSubject() {
			return subject;
		}
		public String getText() {
			return text;
		}
		public String getImgSrc() {
			return imgSrc;
		}
		public String getImgType() {
			return imgType;
		}
		public String getUrlSrc() {
			return urlSrc;
		}
		
		public String getUrlTitle() {
			return urlTitle;
		}

		public String getBody() {
			return body;
		}
	}

}
