/*
 * Models every MPC2 message as one flat record: each Message carries a type, a sequence and all
 * request, response and indication fields, whichever kind it is. Builders fill the nested parts
 * and hand their own instances to the parent Message. writeTo and parseFrom serialize the whole
 * record in one fixed field order, so the two must change together. Parts that are never set keep
 * the empty instances created with the Message, so their strings go out as empty strings.
 */
package com.velnevik.mpc2.netty.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * MPC2协议消息。线路格式：每条消息依次写出 type（枚举名，无类型为空串）、sequence（int）、
 * request、response、indication 的全部字段（DataOutput：字符串为UTF，布尔为1字节，sendTime为long），
 * 未设置的字符串为空串。响应的sequence为请求的sequence加一，sequence为0的消息不需要响应。
 */
public final class Mpc2Protocol {

	/**
	 * Constant names travel on the wire, so renaming a constant changes what parseFrom recognizes;
	 * a name that matches no constant leaves the parsed type null.
	 */
	public enum MSG {
		Device_Register_Request, Device_Register_Response, ping_Request, ping_Response, Notify_Indication, Notify_Received
	}

	public static final class Message {
		private MSG type;
		private int sequence;
		/**
		 * Each part starts as an empty instance, so writeTo can read its fields without null
		 * checks; a builder setter replaces the whole instance.
		 */
		private Request request = new Request();
		private Response response = new Response();
		private Indication indication = new Indication();

		public MSG getType() {
			return type;
		}

		public int getSequence() {
			return sequence;
		}

		public Request getRequest() {
			return request;
		}

		public Response getResponse() {
			return response;
		}

		public Indication getIndication() {
			return indication;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		/**
		 * Writes fields in exactly the order parseFrom reads them. A null type becomes an empty
		 * string, and parseFrom maps that back to null because no constant has an empty name.
		 * Flushing at the end pushes the whole message out of a buffered stream in one go.
		 */
		public void writeTo(DataOutputStream out) throws IOException {
			out.writeUTF(type == null ? "" : type.name());
			out.writeInt(sequence);
			DeviceRegisterRequest reg = request.deviceRegisterRequest;
			out.writeUTF(reg.deviceType);
			out.writeUTF(reg.deviceCode);
			out.writeUTF(reg.pushType);
			out.writeUTF(reg.os);
			out.writeBoolean(response.resultFlag);
			out.writeUTF(response.deviceRegisterResponse.deviceToken);
			NotifyIndication notify = indication.notifyIndication;
			out.writeUTF(notify.appCode);
			out.writeUTF(notify.userCode);
			// writeUTF limits each string to 65535 encoded bytes and throws UTFDataFormatException
			// for longer content.
			out.writeUTF(notify.content);
			out.writeLong(notify.sendTime);
			out.flush();
		}

		/**
		 * Reads the same field sequence that writeTo writes. A stream that ends partway through a
		 * message throws EOFException, which the caller receives as an IOException.
		 */
		public static Message parseFrom(DataInputStream in) throws IOException {
			Message message = new Message();
			String type = in.readUTF();
			// Constant names are unique, so at most one constant matches; when none does, the type
			// stays null.
			for (MSG msg : MSG.values()) {
				if (msg.name().equals(type)) {
					message.type = msg;
				}
			}
			message.sequence = in.readInt();
			DeviceRegisterRequest reg = message.request.deviceRegisterRequest;
			reg.deviceType = in.readUTF();
			reg.deviceCode = in.readUTF();
			reg.pushType = in.readUTF();
			reg.os = in.readUTF();
			message.response.resultFlag = in.readBoolean();
			message.response.deviceRegisterResponse.deviceToken = in.readUTF();
			NotifyIndication notify = message.indication.notifyIndication;
			notify.appCode = in.readUTF();
			notify.userCode = in.readUTF();
			notify.content = in.readUTF();
			notify.sendTime = in.readLong();
			return message;
		}

		@Override
		public String toString() {
			// For example, a register request with sequence 5 prints as
			// "Device_Register_Request#5", and a message with no type prints as "null#0".
			return type + "#" + sequence;
		}

		/**
		 * build returns the builder's own Message, so calling build twice yields the same
		 * instance, and any setter called after build changes that instance.
		 */
		public static final class Builder {
			private final Message message = new Message();

			public Builder setType(MSG type) {
				message.type = type;
				return this;
			}

			public Builder setSequence(int sequence) {
				message.sequence = sequence;
				return this;
			}

			public Builder setRequest(Request.Builder request) {
				// Takes the inner builder's Request instance itself rather than a copy, so later
				// changes made through that builder also show in this message.
				message.request = request.request;
				return this;
			}

			public Builder setResponse(Response.Builder response) {
				message.response = response.response;
				return this;
			}

			public Builder setIndication(Indication.Builder indication) {
				message.indication = indication.indication;
				return this;
			}

			public Message build() {
				return message;
			}
		}
	}

	/**
	 * Holds only the register request, which writeTo always writes, even when the message is a
	 * ping or a notification.
	 */
	public static final class Request {
		private DeviceRegisterRequest deviceRegisterRequest = new DeviceRegisterRequest();

		public DeviceRegisterRequest getDeviceRegisterRequest() {
			return deviceRegisterRequest;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final Request request = new Request();

			public Builder setDeviceRegisterRequest(DeviceRegisterRequest.Builder deviceRegisterRequest) {
				request.deviceRegisterRequest = deviceRegisterRequest.request;
				return this;
			}
		}
	}

	public static final class DeviceRegisterRequest {
		private String deviceType = "";
		private String deviceCode = "";
		private String pushType = "";
		private String os = "";

		public String getDeviceCode() {
			return deviceCode;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final DeviceRegisterRequest request = new DeviceRegisterRequest();

			public Builder setDeviceType(String deviceType) {
				request.deviceType = deviceType;
				return this;
			}

			public Builder setDeviceCode(String deviceCode) {
				request.deviceCode = deviceCode;
				return this;
			}

			public Builder setPushType(String pushType) {
				request.pushType = pushType;
				return this;
			}

			public Builder setOs(String os) {
				request.os = os;
				return this;
			}
		}
	}

	public static final class Response {
		/**
		 * Defaults to false, so a response built without setResultFlag reads as a failure.
		 */
		private boolean resultFlag;
		private DeviceRegisterResponse deviceRegisterResponse = new DeviceRegisterResponse();

		public boolean getResultFlag() {
			return resultFlag;
		}

		public DeviceRegisterResponse getDeviceRegisterResponse() {
			return deviceRegisterResponse;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final Response response = new Response();

			public Builder setResultFlag(boolean resultFlag) {
				response.resultFlag = resultFlag;
				return this;
			}

			public Builder setDeviceRegisterResponse(DeviceRegisterResponse.Builder deviceRegisterResponse) {
				response.deviceRegisterResponse = deviceRegisterResponse.response;
				return this;
			}
		}
	}

	public static final class DeviceRegisterResponse {
		private String deviceToken = "";

		public String getDeviceToken() {
			return deviceToken;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final DeviceRegisterResponse response = new DeviceRegisterResponse();

			public Builder setDeviceToken(String deviceToken) {
				response.deviceToken = deviceToken;
				return this;
			}
		}
	}

	public static final class Indication {
		private NotifyIndication notifyIndication = new NotifyIndication();

		public NotifyIndication getNotifyIndication() {
			return notifyIndication;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final Indication indication = new Indication();

			public Builder setNotifyIndication(NotifyIndication.Builder notifyIndication) {
				indication.notifyIndication = notifyIndication.notify;
				return this;
			}
		}
	}

	public static final class NotifyIndication {
		private String appCode = "";
		private String userCode = "";
		private String content = "";
		/**
		 * Defaults to 0 when the message is not a notification.
		 */
		private long sendTime;

		public String getAppCode() {
			return appCode;
		}

		public String getUserCode() {
			return userCode;
		}

		public String getContent() {
			return content;
		}

		public long getSendTime() {
			return sendTime;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final NotifyIndication notify = new NotifyIndication();

			public Builder setAppCode(String appCode) {
				notify.appCode = appCode;
				return this;
			}

			public Builder setUserCode(String userCode) {
				notify.userCode = userCode;
				return this;
			}

			public Builder setContent(String content) {
				notify.content = content;
				return this;
			}

			public Builder setSendTime(long sendTime) {
				notify.sendTime = sendTime;
				return this;
			}
		}
	}
}
