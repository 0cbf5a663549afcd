/*
 * Finds a device either directly over TCP or through a relay server, and reports the result to the
 * service in webeyeParm, cast to DiscoveryInterface. A request method sets CurrentAction and
 * starts the thread, and run() dispatches to TCPProcess or WRSProcess. The TCP path sends a header
 * plus four magic shorts and parses the device's reply into curData. It retries once over TLS when
 * no header arrives, and can open a second connection to log in before reporting curData.bFind.
 * The relay path sends USER, PASS, PASV and RETR on a control stream, then receives XOR-masked
 * 580-byte records over a passive data socket. Socket, streams, isSsl and isConnected are shared
 * with the base class and are replaced on each reconnect.
 */
package com.pelvania.MyCCTV;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

public class DiscoveryNetCtrl extends BaseNetCtrl 
{
	private static final String TAG = "WebEye_DiscoveryNetCtrl";
	/**
	 * Four shorts written right after the 12-byte discovery header by SendDiscoveryMessage;
	 * requestTCPDiscovery overwrites all four before the thread starts.
	 */
	short[] magic = { (short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF };

	/**
	 * Values for CurrentAction; ACTION_TCP_DISCOVERY has the same value as the WESP10_DISCOVERY
	 * command id.
	 */
	public static final int ACTION_TCP_DISCOVERY	= 0x20;
	/**
	 * Search types for wrs_type: a serial search puts the search string at offset 508 of the
	 * request, a group search at 40.
	 */
	public static final int WRS_DISCOVERY_SERIAL	= 0x10;
	public static final int ACTION_WRS_DISCOVERY	= 0x21;
	public static final int WRS_DISCOVERY_GROUP		= 0x1001;

	/**
	 * Set from the third magic short of a discovery reply and tested by isServiceChannelNotValid,
	 * which looks only at its low 16 bits.
	 */
	private int HWCode;

	/**
	 * Chooses the branch run() takes; each request method sets it before start().
	 */
	public int CurrentAction = ACTION_TCP_DISCOVERY;
	/**
	 * When true, a discovered unit whose hardware code is not in the excluded list is confirmed by
	 * a WESP login before being reported.
	 */
	public boolean checkLogin = true;
	/**
	 * wrsIp and wrsPort hold the passive data address parsed by OpenDataConnection; WrsFtpSearch
	 * and WRSListProcess connect to them, so they keep their old values when a PASV reply is
	 * rejected.
	 */
	private String wrsIp = new String();
	private int wrsPort = 0;
	public unitData curData = null;
	/**
	 * Written at offset 16 of the search request, and decides where the search string is placed;
	 * defaults to group search.
	 */
	private int wrs_type = WRS_DISCOVERY_GROUP;

	static final short WESP10_TRANS_RES			=	1;
	static final short WESP10_TRANS_SVR			=	2;
	static final short WESP10_DISCOVERY			=	32;		// 0x20

	/**
	 * Passive data socket for one WrsFtpSearch call; set back to null after it is closed.
	 */
	protected Socket	socketdata;
	static final int MAX_FRAME_SIZE = 131104;

	public class TimezoneInfo
	{
		public short tzIndex;			/// Timezone Code
		public byte  byDSTEnable;		/// DST Enabled(On/Off)
		public byte  byDST;				/// DST Hour
		public int timezone;			/// Timezone
	}

	/**
	 * Filled per listed device by decode_public_webeye_info and as a fallback entry by
	 * wrsFailDiscover; fields those methods do not set keep Java defaults (null or zero).
	 */
	public class  DiscoveryInfo
    {
		String Model;							/// Device's model name
    	int LastUpdateTime;						/// Time this information was last updated
    	short Public;
    	String SerialNum;						/// Device's serial number
    	String MacAddr;							/// Device's MAC Address
    	String IPAddr;							/// Device's IP Address
    	int HttpdPort;						/// Device's HTTPD Port
    	short VidsvrPort; 						/// Device's Vidsvr Port
    	String Location;						/// Device's locatoin
    	String Description; 					/// Device's description
    	String OwnerID; 						/// Owner ID
    	String Name; 							/// Device's Name
    	String AccessToken;
    	short transfer2wns;
     	String Group;							/// Device's Group
     }

	/**
	 * Builds a new JWebEyeParm around the service; category starts at 3, and TCPProcess sets it to
	 * 1 just before WESPLogin.
	 */
	public DiscoveryNetCtrl(unitData data, JWebEyeInterface service)
	{
		curData = data;
		
		webeyeParm = new JWebEyeParm();
		webeyeParm.webeyeService = service;
		category = 3;
	}
	
	/**
	 * Uses the caller's parameter object as is, so its address, port and bSSL drive the TCP path.
	 */
	public DiscoveryNetCtrl(unitData data, JWebEyeParm parm)
	{
		curData = data;
		webeyeParm = parm;
		category = 3;
	}
	
	/**
	 * Byte length of each device record on the relay data connection; WrsFtpSearch reads exactly
	 * this many per record, and decode_public_webeye_info unmasks that many.
	 */
	final int WEBEYEINFO_SIZE = 580;

	/**
	 * The magic values are stored before the guard, so they change even when -1 is returned
	 * because webeyeParm is null or a connection is already open; otherwise the thread is started
	 * and 0 returned.
	 */
	public int requestTCPDiscovery(short magic0, short magic1, short magic2, short magic3)
	{
		magic[0] = magic0;
		magic[1] = magic1;
		magic[2] = magic2;
		magic[3] = magic3;

		CurrentAction = ACTION_TCP_DISCOVERY;

		if (webeyeParm == null || isConnected) {
			return -1;
		}

		start();  // Thread에 의해서 run() 실행

		return 0;
	}

	/**
	 * Unlike the TCP request, there is no connection check; the type is only read later by
	 * WrsFtpSearch, and 0 is always returned.
	 */
	public int requestWRSDiscovery(int Type)
	{
		wrs_type = Type;
		CurrentAction = ACTION_WRS_DISCOVERY;
		start();
		return 0;
	}

	/**
	 * After TCP discovery, any bFind other than 1 is replaced by 3 and reported. This happens even
	 * when TCPProcess has already reported 4, so the listener can be called twice in one run.
	 */
	@Override
	public void run()
	{
		switch (CurrentAction) 
		{
			case ACTION_TCP_DISCOVERY:  // 0x20
			{
				// Each TCP discovery starts in plain mode unless bSSL is set; TCPProcess flips
				// isSsl for its single TLS retry.
				isSsl = false;
				TCPProcess(webeyeParm.address, webeyeParm.port);

				if (curData.bFind != 1) {
					curData.bFind = 3;
					((DiscoveryInterface) webeyeParm.webeyeService).FindUnit(curData);
				}
			}
			break;

			case ACTION_WRS_DISCOVERY:  // 0x21
			{
				// Uses the relay address and serial already stored in curData, not webeyeParm.
				WRSProcess(curData.wrs_server, curData.str_serial);
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Opens a fresh connection and writes a 12-byte header for command 32 with body size 8,
	 * followed by the four magic shorts: 20 bytes in all. On any connect or write error it only
	 * logs and returns, and TCPProcess carries on into readHeader regardless.
	 */
	private void SendDiscoveryMessage(String address, int port)
	{
		// Drops any previous connection, so the TLS retry from TCPProcess starts on a new socket.
		onDisconnect();

		try
		{
			InetAddress serverAddr = InetAddress.getByName(address);

			// bSSL forces TLS; otherwise isSsl, set by TCPProcess after a plain attempt got no
			// header, selects it. Both TLS branches use 5-second connect and read timeouts, allow
			// only TLS 1.1 and 1.2, and send the SNI name wesp.config.
			if( webeyeParm.bSSL == true ){  // ssl 이면
				ssl = createSSLSocket();
				socket = (SSLSocket)ssl.createSocket();
    			SocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
    			socket.connect(sockaddr, 5000);
    			socket.setSoTimeout(5000);  // read timeout제한
    			ArrayList<String> enabledProtocols = new ArrayList<String>();
    			enabledProtocols.add("TLSv1.1");
    			enabledProtocols.add("TLSv1.2");
				((SSLSocket) socket).setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
				setSNIHost(ssl, (SSLSocket)socket, "wesp.config");
			} else if (isSsl) {  // ssl 이면  
				ssl = createSSLSocket();
				socket = (SSLSocket)ssl.createSocket();
    			SocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
    			socket.connect(sockaddr, 5000);
    			socket.setSoTimeout(5000);
    			ArrayList<String> enabledProtocols = new ArrayList<String>();
    			enabledProtocols.add("TLSv1.1");
    			enabledProtocols.add("TLSv1.2");
    			((SSLSocket) socket).setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
    			setSNIHost(ssl, (SSLSocket) socket, "wesp.config");
				socket.setSoTimeout(5000);
			} else {
				// Plain TCP with the same 5-second connect and read timeouts as the TLS branches.
				socket = new Socket();
				InetSocketAddress sockaddr = new InetSocketAddress(address, port);
				socket.connect(sockaddr, 5000);
				socket.setSoTimeout(5000);
			}
		}
		catch (SocketException e) {
			Log.e(TAG, "DISCOVER_ERROR 1: " + e.toString());
			return;
		}
		catch (SocketTimeoutException e) {
			Log.e(TAG, "DISCOVER_ERROR 2: " + e.toString());
			return;
		}catch (Exception e) {
			Log.e(TAG, "DISCOVER_ERROR 3: " + e.toString());
			return;
		}

		try
		{
			inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));  // 고유 버퍼 할당
			outStream = new DataOutputStream(socket.getOutputStream());
		}
		catch (Exception e) {
			Log.e(TAG, "DISCOVER_ERROR 4: " + e.toString());
			return;
		}

		// From here on, requestTCPDiscovery returns -1 until this flag is cleared, even if the
		// write below fails.
		isConnected = true;

		byte[] headerBuf = new byte[12];
		// Body size 8 matches the four shorts written after the header.
		writeHeader(headerBuf, 0, WESP10_DISCOVERY, (short) 8);
		
		try
		{
			outStream.write(headerBuf, 0, headerBuf.length);

			outStream.writeShort(magic[0]);
			outStream.writeShort(magic[1]);
			outStream.writeShort(magic[2]);
			outStream.writeShort(magic[3]);
			
			outStream.flush();
		}
		catch (SocketException e) {
			Log.e(TAG, "DISCOVER_ERROR outStream: " + e.toString());
			return;
		}
		catch (IOException e) {
			Log.e(TAG, "DISCOVER_ERROR outStream: " + e.toString());
			return;
		}
	}

	/**
	 * Reads up to four replies on the discovery connection. A failed header before any login
	 * triggers one recursive retry over TLS; a failed header after the login is sent reports bFind
	 * 4. When a discovery reply sets bFind to 1 or 2, checkLogin holds and the hardware code is
	 * not excluded, a second connection is opened for WESPLogin and its reply is read on a later
	 * turn. Otherwise the unit is reported at once.
	 */
	private void TCPProcess(String address, int port)
	{
		SendDiscoveryMessage(address, port);  // 헤더와 Magic코드를 outStream으로 전송 후 flush

		JWESP10Header header = new JWESP10Header();

		boolean isLoginSent = false;

		// Four turns cover the discovery reply and the login reply; the loop ends early on a
		// report, a read error or an oversized body.
		for (int i = 0; i < 4; ++i)
		{
			if (!readHeader(header))
			{
				if (isLoginSent) {
					curData.bFind = 4;
					((DiscoveryInterface) webeyeParm.webeyeService).FindUnit(curData);
					break;
				}

				// Only one retry: the nested call runs with isSsl already true, so its own header
				// failure cannot recurse again.
				if (!isSsl) {
					isSsl = true;
					TCPProcess(webeyeParm.address, webeyeParm.port);
				}
			}
			else
			{
				// Caps the allocation at 512067 bytes before trusting the length field from the
				// header.
				if (header.bodySize > 512067) {
					Log.e(TAG, "너무 큰 바디 사이즈");
					break;
				}

				// A header with no body is skipped without processing and still uses up one of the
				// four turns.
				if (header.bodySize > 0)
				{
					byte[] bodyBuf = new byte[header.bodySize];

					try {
						inStream.readFully(bodyBuf, 0, header.bodySize);  // Discovery에서 outputStream으로 전송한 결과가 여기로 작성됨
					}
					catch (java.io.IOException e ) {
						Log.e(TAG, "DISCOVER_ERROR 5: " + e.toString());
						break;
					}

					boolean isFind = processingTCPMessage(header, bodyBuf); // 헤더와 body를 전달, 결과값은 장비 확인 여부
					
					// Runs at most once, because isLoginSent stops a second login; bFind 1 or 2 is
					// what processingTCPMessage sets for an accepted discovery reply.
					if (!isLoginSent && (curData.bFind == 1 || curData.bFind == 2))
					{
						// 로그인 검사가 켜져 있고 서비스 채널이 유효한 HW 코드인 경우에만 로그인으로 확인함
						if (checkLogin && !isServiceChannelNotValid(HWCode))
						{
							// The login goes over a new connection opened with the same TLS rules
							// as SendDiscoveryMessage; a connect failure sets bFind 3 and leaves
							// the loop.
							onDisconnect();

							try {
								InetAddress serverAddr = InetAddress.getByName(address);

								if (webeyeParm.bSSL == true) {  // ssl 이면
									ssl = createSSLSocket();
									socket = (SSLSocket) ssl.createSocket();
									SocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
									socket.connect(sockaddr, 5000);
									socket.setSoTimeout(5000);  // read timeout제한
									ArrayList<String> enabledProtocols = new ArrayList<String>();
									enabledProtocols.add("TLSv1.1");
									enabledProtocols.add("TLSv1.2");
									((SSLSocket) socket).setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
									setSNIHost(ssl, (SSLSocket)socket, "wesp.config");
								} else if (isSsl) {  // ssl 이면
									ssl = createSSLSocket();
									socket = (SSLSocket) ssl.createSocket();
									SocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
									socket.connect(sockaddr, 5000);
									socket.setSoTimeout(5000);
									ArrayList<String> enabledProtocols = new ArrayList<String>();
									enabledProtocols.add("TLSv1.1");
									enabledProtocols.add("TLSv1.2");
									((SSLSocket) socket).setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
									setSNIHost(ssl, (SSLSocket)socket, "wesp.config");
								} else {
									socket = new Socket();
									SocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
									socket.connect(sockaddr, 5000);
									socket.setSoTimeout(5000);
								}

								inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));  // 고유 버퍼 할당
								outStream = new DataOutputStream(socket.getOutputStream());
							}
							catch (SocketException e) {
								Log.e(TAG, "DISCOVER_ERROR 6: " + e.toString());
								curData.bFind = 3;
								break;
							} catch (IOException e) {
								Log.e(TAG, "DISCOVER_ERROR 7: " + e.toString());
								curData.bFind = 3;
								break;
							}

							isConnected = true;

							// login check
							category = 1;
							// category is switched to 1 before sending; the reply is handled on
							// the next turn by the commandId 1 branch of processingTCPMessage.
							WESPLogin();

							isLoginSent = true;
						}
						else
							isFind = true;
					}

					// bFind 4 from a rejected login is kept; any other value is recorded as found
					// with 1 before reporting.
					if (isFind)
					{
						if (curData.bFind != 4)
							curData.bFind = 1;
						((DiscoveryInterface) webeyeParm.webeyeService).FindUnit(curData);
						break;
					}
				}
			}
		}

		// Only the socket is closed here; isConnected is not reset.
		try
		{
			if (socket != null) {
				socket.close();
			}
		}
		catch (IOException e) {
			Log.e(TAG,"DISCOVER_ERROR 8: " + e.toString());
		}
	}

	/**
	 * Returns true when the caller should report now: after a login reply with an error code, or
	 * one that LoginResponse accepts with 0. Returns false for any other login result and for
	 * every discovery reply, whose outcome is left in curData.bFind instead.
	 */
	private boolean processingTCPMessage(JWESP10Header header, byte[] bodyBuf)  // header는 WESP 헤더, bodyBuf에는 바디 데이터가 담김.
	{	
		if (header.commandId == 1)  // 로그인 응답
		{
			if (header.errorCode == 0)
			{
				ByteArrayInputStream in = null;
				in = new ByteArrayInputStream(bodyBuf, 0, header.bodySize);
				DataInputStream is = new DataInputStream(in);
				int loginResult = LoginResponse(header, is);
				// A result of -2 counts as neither success nor failure: both flags keep their
				// values and false is returned.
				if (loginResult != -2 && loginResult != 0) {
					Log.e(TAG, "로그인 중에서 오류 : " + loginResult);
					this.curData.serviceChannel = 0;
					this.curData.remoteDVR = 0;
				}
				else if (loginResult == 0) {
					// isServiceChannel and isRemoteDVR come from LoginResponse; only the value 1
					// maps to 1 in curData.
					if( isServiceChannel == 1 )
						this.curData.serviceChannel = 1;
					else
						this.curData.serviceChannel = 0;
					if( isRemoteDVR == 1 )
						this.curData.remoteDVR = 1;
					else
						this.curData.remoteDVR = 0;

					return true;
				}
				return false;
			}

			// A login rejected with an error code is reported as bFind 4, and TCPProcess keeps
			// that value.
			this.curData.bFind = 4;
			return true;
		}

		// Discovery replies are parsed only when errorCode is 0. Fields are read in a fixed order,
		// so changing one field length shifts all later ones.
		if (header.errorCode == 0 && header.commandId == WESP10_DISCOVERY)
		{
			ByteArrayInputStream  in = null;

			in = new ByteArrayInputStream(bodyBuf, 0, header.bodySize);
			DataInputStream is = new DataInputStream(in);

			try
			{
				byte[] buf = new byte[256];  // 256 크기의 buf 생성
				byte[] serialname_buf =  new byte[100];
				short[] magic = new short[4];
				magic[0] = is.readShort();
				magic[1] = is.readShort();

				// The second magic short picks the device family: 0x0c, 0x10, 0xff and 0x04 give
				// win_dvr 0, 0x05 gives 1, and anything else rejects the reply before bFind is
				// touched.
				if( magic[1] == (short) 0x0c || magic[1] == (short) 0x10 || magic[1] == (short) 0xff)  // 12, 16, 255
					this.curData.win_dvr = 0;
				else if(magic[1] == (short) 0x05)
					this.curData.win_dvr = 1;
				else if(magic[1] == (short) 0x04)
					this.curData.win_dvr = 0;
				else {
					Log.e(TAG, "Error : Invalid Magic Code : " + (int)this.magic[1] + "&&" + (int)buf[1]);
					is.close();
					in.close();

					return false;
				}

				magic[2] = is.readShort();
				magic[3] = is.readShort();
				// The short is sign-extended into the int, so a value above 0x7FFF becomes
				// negative; isServiceChannelNotValid masks off the upper half.
				HWCode = magic[2];

				Log.d( TAG, "Received Magic Number : "
				+ magic[0] + ", "
				+ magic[1] + ", "
				+ magic[2] + ", "
				+ magic[3]
			    );

				// curData keeps this local array, not the magic field sent in the request.
				this.curData.magic = magic;
				
				//modelname charactor[24]
				is.read(buf, 0, 24);  // 256 크기의 buf에 24바이트 읽어옴.
				// Text fields are NUL-terminated within a fixed width; the scan stops at the
				// width, so 24 bytes with no NUL keep all 24.
				int nLength = 0;
				while(nLength < 24 && buf[nLength] != 0) nLength++;
				// Model text is decoded with the platform default charset, while the name below is
				// read as EUC-KR.
				String model = new String(buf);
				model = model.substring(0, nLength);
				this.curData.str_model = model;

				//name charactor[24]
				is.read(buf, 0, 24);
				nLength = 0;
				while(nLength < 24 && buf[nLength] != 0) nLength++;
				String str_name = new String(buf, 0, nLength, "euc-kr");
				this.curData.str_name = str_name;

				Log.d(TAG, "model : "+model+", name : "+str_name);

				//operating system charactor[16]
				is.read(buf, 0, 16);
				//mac address   charactor[16]
				is.read(buf, 0, 16);

				// bFind is set from the family: 1 for win_dvr and for magic 0x10, 2 for the other
				// accepted families; TCPProcess treats both as a hit.
				if(this.curData.win_dvr == 1)
				{
					this.curData.bFind = 1;
				}
				else{
					if( magic[1] == (short) 0x10 ) {
						this.curData.bFind = 1;
					} else {
						this.curData.bFind = 2;
					}
				}

				//serial number charactor[24]
				is.read(buf, 0, 24);
				// All 256 characters of buf are handed to Utility.byteToString, not only the 24
				// just read.
				char[] serial = ((new String(buf)).toCharArray());
				String str_ser = Utility.byteToString(serial, 0, serial.length );
				this.curData.str_serial = str_ser;
				WebEye.NSLog.d(TAG, this.curData.str_model);

				nLength = 0;
				while(nLength < 24 && buf[nLength] != 0) nLength++;

				//last update time
				is.read(buf, 0, 4);

				//sw version  charactor[48]
				is.read(buf, 0, 48);

				//wrs server address  charactor[48]
				is.read(buf, 0, 48);
				// The relay server address text is copied into serialname_buf with a NUL after it,
				// and is also kept as wrs_server for the short-body case below.
				nLength = 0;
				while(nLength < 48 && buf[nLength] != 0)
				{
					serialname_buf[nLength] = buf[nLength];
					nLength++;
				}
				serialname_buf[nLength] = 0;
				String wrs_server = new String(serialname_buf, 0, nLength);

				//MRS serve public charactor[20]
				is.read(buf, 0, 20);

				// Two-byte big-endian channel count, kept only when win_dvr is not 1; for example,
				// bytes 0x00 0x10 give 16.
				is.read(buf, 0, 2);
				if( this.curData.win_dvr != 1)  { // NVR
					this.curData.cnt_channel = buf[0] * 256 + buf[1];  // int
				}
				else  // DVR
					this.curData.cnt_channel = 0;

				// The layout of the tail depends on this count. A count of 0 reads one enable mask
				// and skips 41 bytes; 1 to 4 read that many masks and skip 20 + n*20 + 1 bytes (61
				// for n = 2). Any other value reads nothing more, so nameFlag is 0 and istls keeps
				// its earlier value.
				short b_channelCount = is.readShort();
				short nameFlag;
				if( b_channelCount == 0 ) {
					this.curData.ChannelEnable[0] = is.readInt();
					is.read(buf, 0, 41);
					nameFlag = is.readShort();
					is.readByte();
					if( (int)is.readByte() == 1 ) // TLS 사용 여부
						this.curData.istls = true;
					else {
						this.curData.istls = false;
					}
				} else if( b_channelCount > 4 || b_channelCount < 0 )
				{
					nameFlag = 0;
				}
				else {
					for(int i = 0; i < b_channelCount; i++)
						this.curData.ChannelEnable[i] = is.readInt();

					is.read(buf, 0, 20 + b_channelCount * 4 * 5 + 1 );
					nameFlag = is.readShort();
					is.readByte();

					if( (int)is.readByte() == 1 ) // TLS 사용 여부
						this.curData.istls = true;
					else {
						this.curData.istls = false;
					}

				}


				// Longer bodies carry 16 more bytes, which are appended to the relay-address text
				// to form the name, with the prefix capped at 46 bytes. For example, a 10-byte
				// prefix plus 6 extra bytes gives a 16-byte name; a nameFlag of 0 leaves str_name
				// as read earlier.
				if(header.bodySize > 300){
					is.read(buf, 0, 16);					//extra serial

					nLength = 0;
					while(nLength < 100 && serialname_buf[nLength] != 0)
					{
						nLength++;
					}
					// If no NUL is found in all 100 bytes, the prefix is dropped.
					if(nLength == 100)
						nLength = 0;
					if(nLength > 46)
						nLength = 46;
					int nLength2 = 0;
					while(nLength2 < 16 && buf[nLength2] != 0)
					{
						serialname_buf[nLength + nLength2] = buf[nLength2];
						nLength2++;
					}
					serialname_buf[nLength + nLength2] = 0;
					String serial_name = new String(serialname_buf, 0, nLength + nLength2);
					if( nameFlag  != 0 )
						this.curData.str_name = serial_name;


				}
				else{
					// Short bodies use the relay-address text itself as the name when nameFlag is
					// set.
					String serial_name = wrs_server;
					if( nameFlag != 0 )
						this.curData.str_name = serial_name;
				}
			}
			catch (IOException ie) {  // stream 종료
				ie.printStackTrace();
				return false;
			}
			finally
			{
				try {
					is.close();
					in.close();
				} catch(IOException ie) {
					ie.printStackTrace();
				}
			}
			// A parsed discovery reply never asks for an immediate report; TCPProcess decides from
			// bFind.
			return false;
		} else {
			Log.e(TAG, "Error code : " + header.errorCode);
			return false;
		}
	}

	/**
	 * Asks the relay server for the unit with the given serial over a text control connection:
	 * greeting, then USER expecting reply 331, PASS expecting 230, then one WrsFtpSearch. Failures
	 * report a DiscoveryInfo built from curData through FindUnitList; a connect failure instead
	 * sets bFind 5 and calls FindUnit and loginFail. A full run ends with FindUnitList(null) after
	 * the found records have been reported.
	 */
	public void WRSProcess(String addr, String serial)
	{
		wrsFailDiscover();
		if(serial == null)
			return;

		try
		{
			InetAddress serverAddr = InetAddress.getByName(addr);
			socket = new Socket();
			// The port comes from the system property wrs.port, or 21 when it is unset.
			SocketAddress sockaddr = new InetSocketAddress(serverAddr, Integer.getInteger("wrs.port", 21));
			socket.connect(sockaddr, 5000);
			socket.setSoTimeout(5000);
			inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));  // 고유 버퍼 할당
			outStream = new DataOutputStream(socket.getOutputStream());
		}
		catch (Exception e) {
			curData.bFind = 5;
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnit(curData);
			webeyeParm.webeyeService.loginFail(webeyeParm, 1);
			return;
		}
		byte [] data = new byte[8192];
		int nLength = RecvCommand(data, 8192);

		// Only 0 reports a fallback entry here; negative values have already been reported by
		// RecvCommand.
		if(nLength <= 0)
		{
			if(nLength == 0)
				((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			closeWrsControl();
			return;
		}
		
		// send username
		String str_username = "USER ";
		str_username = str_username + "aa";
		str_username = str_username + "\r\n";
		byte[] temp = str_username.getBytes();
		try {
			// Writes str_username.length() bytes, which equals the byte array's length for this
			// ASCII text.
			outStream.write(temp, 0, str_username.length());
			outStream.flush();
			WebEye.NSLog.d(TAG, "outStream write");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		nLength = RecvCommand(data, 8192);
		if(nLength != 331)
		{
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			closeWrsControl();
			return;
		}

		// send PASS
		String str_password = "PASS ";
		str_password = str_password + "bb";
		str_password = str_password + "\r\n";
		temp = str_password.getBytes();
		try {
			outStream.write(temp, 0, str_password.length());
			outStream.flush();
		}
		catch (Exception e) {
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			e.printStackTrace();
		}

		nLength = RecvCommand(data, 8192);
		if(nLength != 230)
		{
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			closeWrsControl();
			return;
		}

		char[] str_serial = serial.toCharArray();
		String strSerial = Utility.byteToString(str_serial, 0, serial.length());
		// Command 1282 is shifted into the upper 16 bits of the request by WrsFtpSearch, and the
		// search starts at index 0.
		WrsFtpSearch(1282, strSerial, 0);

		try {
			inStream.close();
			outStream.close();
			socket.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e)	{
			e.printStackTrace();
		}

		((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(null);
	}
	
	/**
	 * Closes the control streams and socket in order; an exception on one skips the rest.
	 */
	private void closeWrsControl()
	{
		try {
			if (inStream != null) inStream.close();
			if (outStream != null) outStream.close();
			if (socket != null) socket.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fallback entry built from what curData already holds, with wrs_group placed in Name.
	 */
	private DiscoveryInfo wrsFailDiscover()
    {
    	 DiscoveryInfo wrsInfo = new DiscoveryInfo();
    	 wrsInfo.Name = curData.wrs_group;  // group
    	 wrsInfo.Model = curData.str_model;
    	 wrsInfo.SerialNum = curData.str_serial;
    	 wrsInfo.IPAddr = curData.str_ip;
    	 wrsInfo.HttpdPort = curData.num_port;
		return wrsInfo;
    }

	/**
	 * Connects to the last passive address with a 180-second read timeout and reads one reply
	 * line. The socket is a local variable, so the socket field is untouched. Connect errors are
	 * ignored, leaving RecvCommand to use whatever streams were set before.
	 */
	public void WRSListProcess()
	{
		String addr = wrsIp;

		try
		{
			InetAddress serverAddr = InetAddress.getByName(addr);
			Socket socket = new Socket(serverAddr, wrsPort);
			socket.setSoTimeout(180000);  // read timeout제한
			inStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));  // 고유 버퍼 할당
			outStream = new DataOutputStream(socket.getOutputStream());
		} catch (Exception e) {}

		byte [] data = new byte[1024];
		int nLength = RecvCommand(data, 1024);

		if(nLength == 0)
			return;    // 접속실패 return;		

		return;
	}

	// --------------------- for WRS - start -----------------------

	private void memset(byte[] s, byte c, int n)
	{
		// Fills the first n bytes; n must not exceed s.length.
		for(int i = 0; i < n; i++)
			s[i] = c;
	}
			
	/**
	 * Runs one page of a relay search. It builds a 636-byte request, masks it with a one-byte XOR
	 * key and sends it Base64-encoded in RETR on the control stream, after PASV has set the data
	 * address. It then reads a 40-byte page header and cnt records of 580 bytes from the data
	 * socket. Returns the index to ask for next, wrapping to 0 at the last page, or 0 on failure.
	 */
	public int WrsFtpSearch(int cmdResult, String searchString, int lastWebeyeIdx)
	{
		byte[] contents = new byte[588 + 48];
		
		memset(contents, (byte)0, contents.length);

		// Header fields are written at fixed offsets through Utility.intToByte; bytes not written
		// stay 0 from the memset.
		Utility.intToByte(contents, 0, -1);		// protocol type
		Utility.intToByte(contents, 4, cmdResult << 16);		// command MSB byte
		Utility.intToByte(contents, 8, -1);		// camera ID
		contents[12] = 0x20;			// version 2.0 low 4bit, Pocket Type high 4bit
		contents[13] = 0;				// command response
		Utility.intToByte(contents, 16, wrs_type);		// WRS type
		Utility.intToByte(contents, 20, 580 + 16);		// length
		Utility.intToByte(contents, 28, lastWebeyeIdx);		// index
		Utility.intToByte(contents, 32, 20);		// packet count
		
		// 검색 문자열 위치: 그룹 검색은 40, 시리얼 검색과 그 밖의 종류는 508
		int offset = 508;
		// Other types copy the low byte of each character starting at 508; group and serial
		// searches copy UTF-8 bytes, to 40 for group and to 508 for serial.
		if(wrs_type != WRS_DISCOVERY_GROUP && wrs_type != WRS_DISCOVERY_SERIAL)
		{
			searchString.getBytes(0, searchString.length(), contents, 508);
		}
		else
		{
			if(wrs_type != WRS_DISCOVERY_SERIAL)
				offset = 40;
			// If UTF-8 encoding throws, the 100 prepared 0xFF bytes are copied instead.
			byte[] search_buf = new byte[100];
			for(int i = 0; i < search_buf.length; i++)
				search_buf[i] = -1;
			try {
				search_buf = searchString.getBytes("utf-8");
			} catch (Exception e) {}
			// The encoded string must fit in contents after offset: 128 bytes from 508, or 596
			// from 40.
			for(int i = 0; i < search_buf.length; i++)
				contents[offset + i] = search_buf[i];
		}

		// The key is 1 to 127, taken from the current second; for example, 1000 s gives 1000 % 127
		// + 1 = 112. It is never 0, so the mask always changes the bytes.
		byte encKey = (byte)((System.currentTimeMillis() / 1000) % 127 + 1);

		for(int i = 0; i < contents.length; i++)
			contents[i] ^= encKey;

		String sendStr = "RETR ";
        		
		sendStr = sendStr + new String(org.apache.commons.codec.binary.Base64.encodeBase64(contents));
		sendStr = sendStr +"\r\n";
		
		// Must come before the data socket opens, since it sets wrsIp and wrsPort.
		OpenDataConnection();  // PASV로 데이터 연결 주소 획득

		DataInputStream data_in = null;
		try
		{
			InetAddress serverAddr = InetAddress.getByName(wrsIp);
			socketdata = new Socket();
			SocketAddress sockaddr = new InetSocketAddress(serverAddr, wrsPort);
			socketdata.connect(sockaddr, 5000);
			socketdata.setSoTimeout(5000);
			data_in = new DataInputStream(new BufferedInputStream(socketdata.getInputStream()));  // 고유 버퍼 할당
		} catch (Exception e) { e.printStackTrace();}

		byte[] str_temp = sendStr.getBytes();

		try {
			outStream.write(str_temp, 0, sendStr.length());
			outStream.flush();
		}
		catch (Exception e) { e.printStackTrace(); }

		// The reply is read into contents, overwriting the request; only 150 lets the transfer go
		// on.
		int nLength = RecvCommand(contents, 588 + 48);
		if(nLength != 150)
		{
			try {
				if (data_in != null) data_in.close();
				if (socketdata != null) socketdata.close();
			} catch (IOException e) { e.printStackTrace(); }
			socketdata = null;
			return 0;
		}

		int pktidx = lastWebeyeIdx;
		byte[] data = new byte[40];
		memset(data, (byte) 0xFF, data.length);
		try
		{
			if (data_in.read(data, 0 , 40) == -1) {
				return 0;
			}
		} catch(Exception e) { e.printStackTrace(); }
		// Byte 13 of the raw page header is the key for this page; after the XOR, the total count
		// is at offset 24 and the record count at 32.
		encKey = data[13];
		for(int i = 0; i < data.length; i++)
			data[i] ^= encKey;

		int cnt = Utility.byteToInt(data, 32);
		int total_cnt = Utility.byteToInt(data, 24);

		byte[] temp_buf = new byte[WEBEYEINFO_SIZE];

		for( int i = 0; i < cnt; ++i)
		{
			int len = 0;

			// Loops until 580 bytes are gathered, since one read may return fewer; a first read
			// returning -1 gives len -1 and ends the search with 0.
			while ( len < WEBEYEINFO_SIZE )
			{
				try
				{
					if( len == 0 )
						nLength = data_in.read(temp_buf, 0, WEBEYEINFO_SIZE);
					else
						nLength = data_in.read(temp_buf, len, WEBEYEINFO_SIZE - len);

					len += nLength;

					if( len <= 0 )
					{
						socketdata.close();
						data_in.close();
						socketdata = null;
						return 0;
					}
				}
				catch (Exception e)
				{
					try {
						if (socketdata != null) socketdata.close();
						if (data_in != null) data_in.close();
					} catch (IOException ie) { ie.printStackTrace(); }
					socketdata = null;
					return 0;
				}
			}

			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(decode_public_webeye_info(temp_buf, encKey));
		}

		// Next index: for example, last 20 with 20 records out of a total of 40 gives 40, which
		// equals the total and wraps to 0.
		pktidx += cnt;
		if( pktidx == total_cnt )
			pktidx = 0;

		try
		{
			// Reads the closing reply of the transfer before closing the data socket; its code is
			// not checked.
			RecvCommand(contents, contents.length);
			data_in.close();
			socketdata.close();
			socketdata=null;
		}
		catch (Exception e) { e.printStackTrace();}

		return pktidx;
	}
	
	private void OpenDataConnection()
	{
		String str="PASV\r\n";
		byte [] data = new byte[1024];
		byte[] temp = str.getBytes();
				
		try {
			outStream.write(temp, 0, 6);
			outStream.flush();
			WebEye.NSLog.d(TAG, "outStream write");
		} catch (Exception e) {
		}

		int nLength = RecvCommand(data, 1024);
		if(nLength != 227)
			return;

		int i, j;
		int [] sValue = new int[6];
		for(i=0, j = 27; i < 6; i++) {
			sValue[i] = 0;
			
			while(true) {
				if (j >= data.length)
					return;
				if (data[j] == ')' || data[j] == ',')
					break;
				else {
					sValue[i] *= 10;
					sValue[i] += data[j] - '0';
				}
				j++;
			}
			
			j++;
		}
		
		sValue[4] = (sValue[4] * 256) + sValue[5];
		
		String str_temp = new String();
		
		str_temp = Integer.toString(sValue[0]);
		str_temp = str_temp + ".";
		str_temp = str_temp + Integer.toString(sValue[1]);
		str_temp = str_temp + ".";
		str_temp = str_temp + Integer.toString(sValue[2]);
		str_temp = str_temp + ".";
		str_temp = str_temp + Integer.toString(sValue[3]);
		
		wrsIp = str_temp;
		wrsPort = sValue[4];
	}

	/**
	 * Unmasks one 580-byte record in place with the page key. The first 68 bytes are unmasked into
	 * return_buf and decoded as EUC-KR up to the first NUL to give the name. The second pass XORs
	 * all 580 bytes of data again, which returns the first 68 to their received values and unmasks
	 * the rest, from which the other fields are read at fixed offsets.
	 */
	private DiscoveryInfo decode_public_webeye_info(byte[] data, int ftpKey)
    {
        int len = 68;
		byte[] return_buf = new byte[len];
	
        // data 자체도 복호화됨
        for (int i = 0; i < len; i++)
        {
			return_buf[i] = data[i] ^= ftpKey;
        }

		String oName = "";
		try {
			oName = new String(return_buf, "euc-kr");
			char[] name_chars = oName.toCharArray();

			int index_std_zero = -1;

			for (int i = 0; i < oName.length(); i++)
			{
				if (name_chars[i] == 0x00) {
					index_std_zero = i;
					break;
				}
			}

			if (index_std_zero >= 0) {
				char sub_data[] = new char[index_std_zero];
				for(int i = 0; i < index_std_zero; i++) {
					sub_data[i] = name_chars[i];
				}
				oName = String.valueOf(sub_data);
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        DiscoveryInfo info = new DiscoveryInfo();
		char[] temp_buf = new char[580];
		for(int i = 0; i < 580; i++)
		{
			temp_buf[i] = (char) (data[i] ^= ftpKey);
		}
		info.Name =  oName;
		info.Model = Utility.byteToString(temp_buf, 68, 16);
		info.Location = Utility.byteToString(temp_buf, 84, 128);
		info.Description = Utility.byteToString(temp_buf, 212, 256);
		info.SerialNum = Utility.byteToString(temp_buf, 468, 32);
		info.MacAddr = Utility.byteToString(temp_buf, 500, 24);
		info.IPAddr = Utility.byteToString(temp_buf, 524, 24);
		// The port is read as an int from the unmasked bytes of data at 548, not from temp_buf.
		info.HttpdPort = Utility.byteToInt(data, 548);
		info.OwnerID = Utility.byteToString(temp_buf, 564, 16);

		return info;
    }

	/**
	 * Busy-waits, spinning on the clock without sleeping, until at least time milliseconds have
	 * passed.
	 */
	public void MatrixTime(int time)
	{
		long start_time = System.currentTimeMillis();
		long end_time = 0;
		while(end_time - start_time < time)
		{
			end_time = System.currentTimeMillis();
		}
	}
	
	/**
	 * Reads one reply line up to '\n' into return_data and turns its leading digits into a number,
	 * stopping at ' ' or '-'; for example, "331 ok" gives 3, then 33, then 331. A line longer than
	 * return_data, a null stream or any read error reports a fallback entry through FindUnitList
	 * and returns -1.
	 */
	private int RecvCommand(byte[] return_data, int length)
	{
		byte ch = 0;
		int ret = 0, index=0;

		try{
			while( ch != '\n') {
				ch = inStream.readByte();
				return_data[index++] = ch;
			}

			int i;
			for(i=0; return_data[i] != ' ' && return_data[i] != '-'; i++) {
				if(i != 0)
					ret *= 10;
				ret += return_data[i]-'0';
			}
		}
		catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			return -1;
		}
		catch(NullPointerException e) {
			e.printStackTrace();
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			return -1;
		}
		catch(Exception e) {
			e.printStackTrace();
			((DiscoveryInterface)webeyeParm.webeyeService).FindUnitList(wrsFailDiscover());
			return -1;
		}

		return ret;
	}

	/**
	 * Checks only the low 16 bits against a fixed list, so 0x0001107B matches as 0x107B; a match
	 * makes TCPProcess skip the login check and report the unit directly.
	 */
	private boolean isServiceChannelNotValid( int hardwareCode ) {
		   switch( ( hardwareCode & 0x0000FFFF )) {
		      case 0x0000107B:
		      case 0x0000107D:
		      case 0x00001041:
		      case 0x00001050:
		      case 0x00001049:
		      case 0x00001047:
		      case 0x00001057:
		      case 0x00001072:
		      case 0x0000105A:
		      case 0x00001068:
		      case 0x00001059:
		      case 0x00001073:
		      case 0x0000105B:
		      case 0x00001067:
		      case 0x00001058:
		      case 0x00001074:
		      case 0x0000105C:
		      case 0x00001066:
		      case 0x0000106F:
		      case 0x0000106E:
		      case 0x00001077:
		         return true;
		      default:
		    	  return false;
		   }
	}
	
	// --------------------- for WRS - end -----------------------
}
