/*
 * Runs timed Bluetooth LE scans, keeps only the first advertisement from each device address,
 * parses it into temperature, humidity and battery, and posts the result to a Handler. init must
 * run before startScanLeDevice, because both scan paths use the Handler. The Handler gets what 0
 * with a DeviceInformation for each new device, what 0 with arg1 1 when a start call stops a
 * running scan, and what 100 when the period ends.
 */
package com.ixdaria.android.diapers.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class BluetoothScanService
{
	/**
	 * Holds the devices seen in the current scan. It is replaced on every start, stop and timeout,
	 * so each device is reported once per scan.
	 */
	private List<BluetoothDevice> bdList = new ArrayList<BluetoothDevice>();
	public BluetoothAdapter bluetoothAdapter ;
	private Handler deviceHandler;
	public BluetoothScanService(BluetoothAdapter bAdapter)
	{
		this.bluetoothAdapter=bAdapter;
	}
	public BluetoothScanService(Context ct){
		BluetoothManager bluetoothManager = (BluetoothManager) ct.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
	}
	private int scanPeriod;//扫描时间（秒）
	public void init(Handler deviceHandler, int scanperiod) 
	{
		this.deviceHandler=deviceHandler;
		// The period is in seconds; startScanLeDevice multiplies it by 1000, so 10 gives a 10000
		// ms timeout.
		scanPeriod = scanperiod;
	}

	/**
	 * Acts only while a scan is running and cancels the pending timeout; unlike the timeout, it
	 * posts no message.
	 */
	public void stopLeScanDevice() 
	{
		if(scanning)
		{
			scanning = false;
			bluetoothAdapter.stopLeScan(mLeScanCallback);
			bdList = new ArrayList<BluetoothDevice>();
			deviceHandler.removeCallbacks(stop);
		}
	}

	public void startScanLeDevice() 
	{
		deviceHandler.removeCallbacks(stop);
		if(!scanning)
		{
			scanning = true;
			deviceHandler.postDelayed(stop, scanPeriod*1000);
			bdList = new ArrayList<BluetoothDevice>();
			boolean blu= bluetoothAdapter.startLeScan(mLeScanCallback);
			// If the adapter refuses to start, Bluetooth is turned off and back on after openTime
			// seconds on a Timer thread, which then ends. scanning stays true until then, and the
			// timeout posted above still fires.
			if(!blu){
				//扫描启动失败，重启蓝牙
				if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
					BluetoothAdapter.getDefaultAdapter().disable();
				}
				final Timer openTimer = new Timer();
				openTimer.schedule(new TimerTask(){
					public void run() {
						scanning = false;
						BluetoothAdapter.getDefaultAdapter().enable();
						openTimer.cancel();
					}
				}, openTime*1000);
			}
		}
		else
		{
			// A start call made while scanning works as a stop and reports this with arg1 1.
			scanning = false;
			bluetoothAdapter.stopLeScan(mLeScanCallback);
			deviceHandler.obtainMessage(0, 1, 0, null).sendToTarget();
		}
	}
	public boolean scanning =false;
	private int openTime = 10; //关闭蓝牙后，10秒后重新打开
//时间线程
	Runnable stop=new Runnable()
	{
		@Override
		public void run() 
		{
			scanning = false;
			bluetoothAdapter.stopLeScan(mLeScanCallback);
			bdList = new ArrayList<BluetoothDevice>();
			deviceHandler.obtainMessage(100, 0, 0, null).sendToTarget();
		}
	};
//扫描回调
	private BluetoothAdapter.LeScanCallback mLeScanCallback =new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			boolean bo=false;
			// Searches linearly by MAC address, so only the first advertisement per device per
			// scan reaches doIt.
			for (int i = 0 ;i < bdList.size() ;i++)
			{
				if(bdList.get(i).getAddress().equals(device.getAddress()))
				{
					bo=true;
					break;
				}
			}
			if(!bo)
			{
				bdList.add(device);
				doIt(device ,rssi, scanRecord);
			}

		}
	};
//解析device的广播数据，并发送给handler
	private void doIt(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		String dName=device.getName();
		if(dName!=null&&!dName.equals(""))
		{
			String[] re=handleScanRecord(scanRecord);
			if(re!=null)
			{
				DeviceInformation de =new DeviceInformation();
				de.setDeviceId(0);
				de.setDeviceSave(0);
				de.setDeviceName(device.getName());
				de.setDeviceMac(device.getAddress());

				// re[0] is the sign: "0" keeps the value and anything else negates it, so
				// {"1","23.5",...} gives -23.5.
				double tem= Double.parseDouble(re[1]);
				if(re[0].equals("0"))
					de.setDeviceCurrentT(tem);
				else
					de.setDeviceCurrentT(Double.parseDouble("-"+tem));
				de.setDeviceCurrentH(Integer.parseInt(re[2]));
				de.setRssi(rssi);
				de.setBattery(Integer.parseInt(re[3]));
				deviceHandler.obtainMessage(0, 0, 0, de).sendToTarget();
			}
		}
	}
	
	private String[] handleScanRecord(byte[] scanRecord)
	{
		String [] re=null;
		// Records of 32 bytes or fewer are ignored. A result also needs more than 6 bytes and a
		// last byte of 1, which ValueByData sets only for the "20aa" pattern.
		if(scanRecord!=null&&scanRecord.length>32)
		{
			byte[] value =ValueByData(scanRecord);
			if(value!=null&&value.length>6&&value[value.length-1]==1)
			{
				String wd ="";
				//温度
				String wd_str1 = Tools.byteToString(value[1]);
				String wd_str2 = Tools.byteToString(value[2]);
				int num1 =Tools.hexStringToAlgorism(wd_str1);
				int num2 =Tools.hexStringToAlgorism(wd_str2);
				// The integer and fraction are joined as text, so num1 23 and num2 5 give "23.5".
				wd+=num1+"."+num2;
				//湿度
				String sd_str1 = Tools.byteToString(value[4]);
				int sd_num1 = Tools.hexStringToAlgorism(sd_str1);
				String sd="";
				sd+=sd_num1;
				if(sd_num1<0){
					sd="0";
				}else if(sd_num1>100){
					sd="100";
				}
				//电量
				int bt = value[6]&0xFF;
				if(bt<0){
					bt=0;
				}else if(bt>100){
					bt=100;
				}
				re=new String[]{value[0]+"",wd,sd,bt+""};
			}
		}
		return re;
	}
	
	//按服务UUID类型取出厂商自定义数据，最后一字节标记类型
	private byte[] ValueByData(byte[] by)
	{
		byte[] value_by=null;
		int index=0;
		// Walks the advertising structures, each a length byte, a type byte and data, stepping by
		// length plus one. The bound keeps by[i+1] in range.
		for (int i = 0; i < by.length-1; i=i+(by[i]&0xFF)+1)
		{
			if((by[i+1]&0xFF)==0x02||(by[i+1]&0xFF)==0x03)
			{
				index=i;
				break;
			}
		}
		// If no type 0x02 or 0x03 structure is found, index stays 0 and the first structure is
		// used. The check below rejects lengths that would give a negative size or read past the
		// record.
		int uuidLen=by[index]&0xFF;
		if(uuidLen<1||index+uuidLen>=by.length)
		{
			return value_by;
		}
		byte[] uuid_by=new byte[uuidLen-1];
		for (int i = 0; i < uuid_by.length; i++)
		{
			uuid_by[i]=by[index+i+2];
		}
		String uuid = Tools.bytesToHexString(uuid_by);
		int type=0;//0无效
		int num=uuid.indexOf("00aa");
		if(num>=0)
		{
			type=1;
		}
		else
		{
			int num2=uuid.indexOf("20aa");
			if(num2>=0)
				type=2;
		}
		
		if(type>0)
		{
			index=index+uuidLen+1;
			boolean bo=false;
			for (int i = index; i < by.length-1; i=i+(by[i]&0xFF)+1)
			{
				if((by[i+1]&0xFF)==0xFF)
				{
					index=i;
					bo=true;
					break;
				}
			}
			int dataLen=bo?(by[index]&0xFF):0;
			if(bo&&dataLen>=1&&index+dataLen<by.length)
			{
				//返回数据
				value_by =new byte[dataLen];
				for (int i = 0; i < value_by.length-1; i++)
				{
					value_by[i]=by[index+i+2];
				}
				if(type==1)
				{
					value_by[value_by.length-1]=0x00;
				}
				else if(type==2)
				{
					value_by[value_by.length-1]=0x01;
				}
				return value_by;
			}
			else
			{
				return value_by;
			}
		}
		else
		{
			return value_by;
		}
	}
	
}
