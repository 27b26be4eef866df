/*
 * Bluetooth LE constants and process-wide state: a disconnect command payload, read and discovery
 * delays, service and characteristic UUID strings, the client configuration descriptor UUID,
 * connection-state codes and mutable static flags.
 */
package com.ixdaria.android.diapers.service;

import java.util.UUID;

public class BLEServiceParameters {
	/**
	 * Each call builds a new array, so a caller that edits its copy leaves later results
	 * unchanged.
	 */
	public static byte[] COMMAND_TYPE_CODE_DISCONNECT_REQ(){
		return new byte[]{0x01,0x19};
	}

	/**
	 * Both delays are mutable statics, so any class can change them for every later reader.
	 */
	public static int DEFAULT_READ_CHARACTERISTIC_TIME = 100; //延时100ms读特征值
	public static int DEFAULT_DISCOVER_SERVICES_TIMEOUT = 10; //发现服务超时10秒
	
	//服务UUID
	public static final String ServiceUUID_180a = "0000180a-0000-1000-8000-00805f9b34fb";
	public static final String ServiceUUID_180F = "0000180f-0000-1000-8000-00805f9b34fb";
	
	//特征UUID
	public static final String MCharacteristic2a19 = "00002a19-0000-1000-8000-00805f9b34fb";
	/**
	 * Each string is a 16-bit value written in the standard Bluetooth base UUID form, ready for
	 * UUID.fromString.
	 */
	public static final String MCharacteristic2a23 = "00002a23-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristic2a24 = "00002a24-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristic2a25 = "00002a25-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristic2a26 = "00002a26-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristic2a27 = "00002a27-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristic2a28 = "00002a28-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristic2a29 = "00002a29-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristicaa20 = "0000aa20-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristicaa21 = "0000aa21-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristicaa22 = "0000aa22-0000-1000-8000-00805f9b34fb";
	public static final String MCharacteristicaa23 = "0000aa23-0000-1000-8000-00805f9b34fb";
	
	//CCCUUID
	public static UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	
	/**
	 * These flags are mutable statics shared across the process, and nothing here resets them.
	 */
	public static boolean connect_status = false;
	public static boolean disconnectbo = false;
	
	//连接状态
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_CONNECTERROR = 3;
	public static final int STATE_SERVICE_DISCOVERED = 4;	//发现服务
	public static final int STATE_READ_SUCCESS = 5; //读成功	
	/**
	 * This count is not final and can be reassigned at runtime like the flags above.
	 */
	public static int Characteristic_Num = 3;
}
