/*
 * Opens a TCP connection to a SOCKS5 proxy and runs the client side of the handshake. It sends a
 * greeting that offers only the no-authentication method, then a CONNECT request whose domain-name
 * field carries the digest string and whose port is zero. After connect returns, the raw socket
 * streams carry payload, and upload copies an input stream into the socket while reporting the
 * running byte total to an optional listener. connect must run before the stream accessors, upload
 * or disconnect, since they use the socket it creates.
 */
package com.lannonix.unicorn.xmpp.impl;

import com.lannonix.unicorn.logs.RyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class RyJingleSocket {

	private String host;
	private int port;
	private String digest;
	private Socket socket;
	private int totalWritten = 0;
    private int totalRead = 0;
    private long liveTime = 0;
    
    private Listener listener;
    
	public RyJingleSocket(String host, int port, String digest) {
		this.host = host;
		this.port = port;
		this.digest = digest;
	}
	
	/**
	 * If the proxy picks any method but no-auth, or answers the request with a non-zero reply
	 * code, the socket is closed and IOException is thrown. On success every reply byte has been
	 * consumed, so the next byte read from the socket is payload.
	 */
	public void connect() throws IOException {
		socket = new Socket(host, port);
		InputStream in = socket.getInputStream();
	    OutputStream out = socket.getOutputStream();
	    socket.setTcpNoDelay(true);
	    byte buf[] = new byte[1024];
        int s = 0;
        // The greeting is three bytes: version, method count, and the single method offered.
        buf[s++] = 0x05; // Version 5
        buf[s++] = 0x01; // Only one method listed
        buf[s++] = 0x00; // noauth

        out.write(buf, 0, s);
        fill(in, buf, 2, 0);
        
        boolean auth = false;
          switch (buf[1] & 0xff) {
              case 0:
              	RyLog.d("无验证需求");
           auth = true;
                  break;
              case 1:
              	RyLog.d("通用安全服务应用程序接口(GSSAPI) ");
                  break;
              case 2:
              	RyLog.d("使用“用户名/密码”进行子协商");
                  break;
              default:
              	RyLog.d("其它!");
              break;
          }
          if(!auth){
              socket.close();
              throw new IOException("socks5 handshake failed!");
          }
          // The digest bytes, in the platform default charset, become the destination host name,
          // and their count is written as one length byte.
          byte userb[] = digest.getBytes();
          int len = userb.length;
          RyLog.d("key的字节长度：" + len);
          
          if(auth){
        	  s = 0;
        	  buf[s++] = 0x05;
              buf[s++] = 0x01;       // CONNECT
              buf[s++] = 0x00;       // RSV
              buf[s++] = 0x03;       // ATYP
              buf[s++] = (byte) len;
              System.arraycopy(userb, 0, buf, s, len);
              s+=len;
              // The destination port is two zero bytes.
              buf[s++] = (byte) 0;
              buf[s++] = (byte) 0;
              out.write(buf, 0, s);
          }
          
          // Reads version, reply code, reserved byte, address type and the first address byte; the
          // rest of the bound address is read below.
          fill(in, buf, 5,0);
          if(buf[1] != 0){
				RyLog.d("应答不成功!");
				socket.close();
			  throw new IOException("socks5 handshake failed!");
			}
			
			// len2 counts the address bytes still unread plus two port bytes. IPv4 has 3 left, so
			// 3 + 2 = 5, and IPv6 has 15 + 2 = 17. For a domain, buf[4] is its length, so a
			// 10-byte name gives 12.
			int len2 = 0;
			if(auth){
				switch (buf[3] & 0xff) {
	            case 1:
	            	len2 = 5; //ipv4
	            	RyLog.d("Ip v4");
	                break;
	            case 3:
	            	RyLog.d("socket5 握手成功.... ip domain");
	            	len2 = buf[4] + 2;
	                break;
	            case 4:
	            	len2 = 17; //ipv6
	            	RyLog.d("Ip v6");
	            break;
	            default:
	            	RyLog.d("other");
	            break;
					}
				// Reads at offset 5 so the earlier reply bytes are kept; an unknown address type
				// leaves len2 at 0 and reads nothing.
				fill(in, buf, len2, 5);
			}
		}
	
	public void disconnect() {
    	closeSocket(socket);
    }
    
    public boolean isConnected() {
		return (socket != null && socket.isConnected());
	}
	
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}
	
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}
	
	 /**
	  * totalWritten is never reset, so the listener sees bytes summed over every upload call on
	  * this object.
	  */
	 public void upload(InputStream inputStream) throws IOException {
	        OutputStream outputStream = socket.getOutputStream();
	        byte[] buffer = new byte[1024 + 22];
	        int bytesRead;
	        while ((bytesRead = inputStream.read(buffer)) > 0) {
	            if (outputStream != null) outputStream.write(buffer, 0, bytesRead);
	            totalWritten += bytesRead;
	            if (listener != null) {
	            	listener.onProgress(totalWritten);
	            }
	        }
	    }

	    public void download(OutputStream outputStream) {
	        
	    }
	    
	  /**
	   * Blocks until exactly len bytes fill buf from offset s; if the stream ends first, it
	   * throws.
	   */
	  private void fill(InputStream in, byte[] buf, int len, int s) throws IOException {
		  RyLog.d("开始读的位置s：" + s);
		  RyLog.d("读到的长度len：" + len);
	        int i = 0;
	        while (i < len) {
	        	RyLog.d("读buffer。。。");
	            int j = in.read(buf, s + i, len-i);
	            RyLog.d("读到的字节长度为：" + j);
	            if (j <= 0) throw new IOException("stream is closed");
	            i += j;
	        }
	    }

    private void closeSocket(Socket sock) {
        if (sock != null)
            try {
                if (!sock.isInputShutdown()) {
                    sock.shutdownInput();
                }
                if (!sock.isOutputShutdown()) {
                    sock.shutdownOutput();
                }
                if (!sock.isClosed()) {
                    sock.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
    }
    
    public interface Listener {
    	void onProgress(int bytes);
        void onSpeed(float bytesPerSecond);
    }
}
