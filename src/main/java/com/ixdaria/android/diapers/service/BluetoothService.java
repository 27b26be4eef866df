/*
 * Runs as a bound Android service that connects to one BLE device over GATT, finds four
 * characteristics by UUID, and relays reads, notifications and write outcomes to a caller-supplied
 * Handler as numbered messages. A caller binds, calls Initialization or initHandler to supply the
 * result Handler, context and adapter, then calls ConnectDevice. The GATT callback then moves the
 * static mConnectionState through 1, 2 and 4, and to 5 once enough characteristics are found.
 * Timer tasks run on Timer threads and post to the internal mHandler, which does the actual GATT
 * read or write, so Send_by, Send_Result and the timer fields are touched from more than one
 * thread. Posted timeout runnables call disconnect(1) when connecting or service discovery stalls.
 */
package com.ixdaria.android.diapers.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixdaria.android.diapers.util.Log;
import com.ixdaria.android.diapers.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothService extends Service{
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Static, so shared by all instances: 0 disconnected, 1 connecting, 2 link up, 4 services
	 * found, 5 characteristics ready. It is also compared with BluetoothProfile constants, whose
	 * DISCONNECTED, CONNECTING and CONNECTED values are 0, 1 and 2.
	 */
	public static int mConnectionState = BLEServiceParameters.STATE_DISCONNECTED;//当前连接状态
	/**
	 * Counts matches for aa21, aa22 and aa23 during discovery and is compared with
	 * BLEServiceParameters.Characteristic_Num; only ConnectDevice resets it.
	 */
	private int readCharacteristicCount = 0;//已扫描的Characteristic
	private Handler ServiceHandler;//Service会用到的Handler
	private Context mContext;
	/**
	 * Set during discovery; each stays null if the device lacks that UUID and, being static, keeps
	 * its value across connections.
	 */
	public static BluetoothGattCharacteristic 
		 mCharacteristic2a19,//电池电量
		 mCharacteristicAA21,//检测结果
		 mCharacteristicAA22,//采集和结果开关
		 mCharacteristicAA23;//采样间隔
	/**
	 * Target of the next write; sendOrder points it at AA22 or AA23, and mHandler case 0 writes
	 * Send_by to it.
	 */
	public static BluetoothGattCharacteristic mSendCharacteristic;//发送用的Characteristic
	private byte[] save_by;

	private final IBinder mBinder = new LocalBinder();
	public class LocalBinder extends Binder {
		public BluetoothService getService() {
			// The static state starts at 0 only while no gatt is open, so a second client binding
			// during a connection leaves its state alone.
			if (mBluetoothGatt == null) {
				mConnectionState = BLEServiceParameters.STATE_DISCONNECTED;
			}
			return BluetoothService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * The adapter is set only while it is still null: a passed adapter wins, otherwise the
	 * manager's adapter is used. Later calls replace only the Handler, context and manager.
	 */
	public void Initialization(Handler handler,Context context,BluetoothManager mmBluetoothManager,BluetoothAdapter mmBluetoothAdapter){
		ServiceHandler = handler;
		mContext = context;
		mBluetoothManager = mmBluetoothManager;
		if (mBluetoothAdapter == null) {
			if (mmBluetoothAdapter != null) {
				mBluetoothAdapter = mmBluetoothAdapter;
			}else if (mBluetoothManager != null) {
				mBluetoothAdapter = mBluetoothManager.getAdapter();
			}
		}
	}
	
	/**存储最后一条指令的Byte数组**/
	private byte[] Send_by = null;
	/**读数据(包括发送确认接收到的指令)异常时时间**/
	private int send_interval = 1000;
	/**读数据(包括发送确认接收到的指令)后自动读设备数据的间隔时间**/
	private int true_interval = 500;
	/**数据是否读完**/
	private int Send_Result = 0;
	
	/**
	 * Swaps the result Handler and context without touching the Bluetooth objects.
	 */
	public void initHandler(Context context,Handler handler){
		this.mContext = context;
		this.ServiceHandler = handler;
	}
	
	/***********************设备连接,断开部分********************************/
	public boolean ConnectDevice(String mac,int time)
	{
		// Returns false with no side effects while state is 1 or no adapter is set. The time
		// argument is in seconds, and the timeout is posted before the lookup so that a stalled
		// connectGatt still ends in disconnect(1).
		if (mConnectionState == BLEServiceParameters.STATE_CONNECTING) {
			return false;
		}
		if (mBluetoothAdapter == null) {
			return false;
		}
		mHandler.postDelayed(connectTimeoutRunnable, time*1000);//建立连接超时之后调用Gatt连接失败
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
		// The timeout just posted is withdrawn so it cannot fire disconnect later.
		if (device == null) {
			mHandler.removeCallbacks(connectTimeoutRunnable);
			return false;
		}
		// Reset so a count from an earlier session cannot satisfy Characteristic_Num early; state
		// 1 makes further attempts return false until a callback or disconnect changes it.
		readCharacteristicCount = 0;
		mConnectionState = BLEServiceParameters.STATE_CONNECTING;
		// With autoConnect false this is a direct attempt; results arrive in mGattCallback.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		return true;
	}
	
	//Gatt连接回调函数
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {//连接状态改变
			String mac = gatt.getDevice().getAddress();
			Log.i("==mac=="+mac+"==status=="+status+"==newState=="+newState);
			// Only a CONNECTED report while state is 0 or 1 starts discovery. It withdraws the
			// connect timeout and posts a discovery timeout counted in seconds.
			if (newState == BluetoothProfile.STATE_CONNECTED && mConnectionState < BluetoothProfile.STATE_CONNECTED) {//连接成功
				mHandler.removeCallbacks(connectTimeoutRunnable);
				mBluetoothGatt.discoverServices();
				mConnectionState = BLEServiceParameters.STATE_CONNECTED;
				mHandler.postDelayed(discoverServicesTimeoutRunnable, BLEServiceParameters.DEFAULT_DISCOVER_SERVICES_TIMEOUT*1000);//扫描服务超时后调用Gatt连接断开
			}else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//连接断开
				// Both timeouts of this attempt are withdrawn, so neither can cut short the next one.
				mHandler.removeCallbacks(connectTimeoutRunnable);
				mHandler.removeCallbacks(discoverServicesTimeoutRunnable);
				// A link lost while connecting or later, with no deliberate disconnect in
				// progress, is reported through disconnect(1). The gatt is then closed and cleared
				// in either case, so the next ConnectDevice starts from a fresh object.
				if (!BLEServiceParameters.disconnectbo && mConnectionState >= BluetoothProfile.STATE_CONNECTING) {//如果有主动断开连接操作，不返回连接断开状态
					disconnect(1);
				}
				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Only success advances to state 4 and cancels the discovery timeout; on any other
			// status the timeout later calls disconnect(1).
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mConnectionState = BLEServiceParameters.STATE_SERVICE_DISCOVERED;
				mHandler.removeCallbacks(discoverServicesTimeoutRunnable);
				getGattServices(getSupportedGattServices());
			}
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {//读特征
			String UUID = characteristic.getUuid().toString();
			byte[] by =  characteristic.getValue();
			// On a successful battery read the 300 ms poll stops and message 10 carries the level in
			// arg2; a failed read leaves the poll running. Masking with 0xFF keeps it in 0 to 255, so
			// byte -1 gives 255.
			if (UUID.equals(BLEServiceParameters.MCharacteristic2a19) && status == BluetoothGatt.GATT_SUCCESS){
				CancelReadTimer();
				int battery = by[0]&0xFF;
				ServiceHandler.obtainMessage(10, 0,battery, 0).sendToTarget();
			}else if(UUID.equals(BLEServiceParameters.MCharacteristicaa23)){
				// A read of aa23 or aa22 marks the pending command as answered, so myTimerTask
				// posts no resend.
				Send_Result = 1;
				// A one-byte value is converted through Tools and sent as obj of message 3 with
				// arg2 0; any other length sends arg2 1 and obj 0.
				if(by != null && by.length == 1){
					String wd_str = Tools.byteToString(by[0]);
					int time = Tools.hexStringToAlgorism(wd_str);
					ServiceHandler.obtainMessage(3, 0, 0, time).sendToTarget();
				}else{
					ServiceHandler.obtainMessage(3, 0, 1, 0).sendToTarget();
				}
			}else if(UUID.equals(BLEServiceParameters.MCharacteristicaa22)){
				Send_Result = 1;
				// Message 2 carries the boxed first byte when exactly two bytes arrive, otherwise
				// 0.
				if(by != null && by.length == 2){
					ServiceHandler.obtainMessage(2, 0, 0,by[0]).sendToTarget();
				}else{
					ServiceHandler.obtainMessage(2, 0, 0,0).sendToTarget();
				}
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {//通知回调函数
			String UUID = characteristic.getUuid().toString();
			byte[] by = characteristic.getValue();
			Log.i("value = "+Tools.bytesToString_y(by));
			// A null value is dropped; any other value sets Send_Result to 1, even for UUIDs not
			// handled below.
			if(by == null || by.length < 0){
				return;
			}
			Send_Result = 1;
			if(UUID.equals(BLEServiceParameters.MCharacteristicaa21)){
				// An all-zero or shorter than five bytes payload sends message 1 with arg1 1 and a
				// null obj. Otherwise bytes 1 and 2 form wd, by[0] equal to 1 adds a minus sign, and
				// byte 4 gives the second string.
				boolean bo = false;
				for(int i = 0;i < by.length;i++){
					if(by[i] != 0){
						bo = true;
						break;
					}
				}
				if(bo && by.length >= 5){
					String wd_str1 = Tools.byteToString(by[1]);
					String wd_str2 = Tools.byteToString(by[2]);
					int num1 = Tools.hexStringToAlgorism(wd_str1);
					int num2 = Tools.hexStringToAlgorism(wd_str2);
					// num2 is not zero-padded: num1 20 and num2 5 give "20.5", or "-20.5" when
					// by[0] is 1.
					String wd = num1+"."+num2;
					if(by[0] == 1){
						wd = "-"+num1+"."+num2;
					}
					String sd_str1 = Tools.byteToString(by[4]);
					int sd_num1 = Tools.hexStringToAlgorism(sd_str1);
					
					// Sent as a String array, wd first, in obj of message 1 with arg1 0.
					String[] re = {wd,""+sd_num1};
					ServiceHandler.obtainMessage(1, 0,0, re).sendToTarget();
				}else{
					ServiceHandler.obtainMessage(1, 1, 0, null).sendToTarget();
				}
			}
		}
		
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		}
		
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}
	};
	
	/**
	 * Retrieves a list of supported GATT services on the connected device. This should be
	 * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	 * 
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		// Null before connectGatt, or after the disconnect callback has cleared the gatt.
		if (mBluetoothGatt == null)
			return null;
		
		return mBluetoothGatt.getServices();
	}
	
	//扫描Characteristic
	private void getGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;

		// Groups characteristics per service; the next method only looks at UUIDs, so the grouping
		// does not affect the result.
		ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				charas.add(gattCharacteristic);
			}
			mGattCharacteristics.add(charas);
		}
		
		setCharacteristicNotificationAndReadValue(mGattCharacteristics);
	}
	
	/**
	 * Keeps the last match for each known UUID across all services. Only aa21 gets notifications
	 * here, and 2a19 is stored but not counted, so readiness depends on aa21, aa22 and aa23.
	 * Reaching Characteristic_Num sets state 5 and sends message 0; falling short leaves state at
	 * 4 with no message.
	 */
	private void setCharacteristicNotificationAndReadValue(ArrayList<ArrayList<BluetoothGattCharacteristic>> mmGattCharacteristics) {
		for (int i = 0; i < mmGattCharacteristics.size(); i++) {
			ArrayList<BluetoothGattCharacteristic> bgclist = mmGattCharacteristics.get(i);
			for (int j = 0; j < bgclist.size(); j++) {
				BluetoothGattCharacteristic characteristic = bgclist.get(j);
				String UUID = characteristic.getUuid().toString();
				if (UUID.equals(BLEServiceParameters.MCharacteristic2a19)) {
					mCharacteristic2a19 = characteristic;
				}else if (UUID.equals(BLEServiceParameters.MCharacteristicaa21)) {//检测结果
					readCharacteristicCount++;
					mCharacteristicAA21 = characteristic;
					setCharacteristicNotification(characteristic, true);
				}else if (UUID.equals(BLEServiceParameters.MCharacteristicaa22)) {//采集和结果开关
					readCharacteristicCount++;
					mCharacteristicAA22 = characteristic;
				}else if (UUID.equals(BLEServiceParameters.MCharacteristicaa23)) {//采样间隔
					readCharacteristicCount++;
					mCharacteristicAA23 = characteristic;
				}
			}
		}
		if (readCharacteristicCount >= BLEServiceParameters.Characteristic_Num) {
			mConnectionState = BLEServiceParameters.STATE_READ_SUCCESS;//Characteristic扫描完毕，允许交互
			ServiceHandler.obtainMessage(0, 0, 0, 0).sendToTarget();
		}
	}
	
	/**
	 * Reads nothing itself: message 2 makes mHandler read AA22, and the value comes back through
	 * onCharacteristicRead as message 2.
	 */
	public void readCharacteristic() {
		if (mBluetoothAdapter != null && mBluetoothGatt != null) {
			mHandler.obtainMessage(2, 0, 0,0).sendToTarget();
		}
	}
	
	public void readDetectionInterval(){
		// The reply arrives as message 3; if AA23 is null the read returns false and no message
		// follows.
		readCharacteristic(mCharacteristicAA23);
	}
	
	/****
	 * 发送指令
	 * @param type		检测结果开关0；采样间隔1；
	 * @param select 	值是否为默认值true;1:false
	 * @param interval	若为采样间隔选择输入的值
	 */
	public void sendOrder(int type,int select,int interval,byte[] by_modify){
		// Builds a one-byte payload. Type 0 sends 0x01 when select is 0 and 0x00 otherwise. Type 1
		// sends interval cast to byte, and only when select is 0: 10 becomes 0x0A, while 300 keeps
		// its low eight bits and becomes 44. Any other combination leaves by null and sends
		// message 101 instead.
		byte[] by = null;
		if (type==0) {//检测结果开关
			if(select == 0){
				by = new byte[]{0x01};
			}else{
				by = new byte[]{0x00};
			}
			mSendCharacteristic = mCharacteristicAA22;
		}else if (type==1) {//采集间隔
			if(select == 0){
				by = new byte[]{(byte) interval};
			}
			mSendCharacteristic = mCharacteristicAA23;
		}
		if (by != null) {
			Send_Order(by);
		}else{
			ServiceHandler.obtainMessage(101, 0, 0, 0).sendToTarget();
		}
	}
	
	/**************************************指令操作**********************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The no-argument Handler constructor ties this to the looper of the thread that
			// created the service; timer tasks post here so that reads and writes are issued from
			// that thread, not from the Timer threads.
			switch (msg.what) {
				case 1://读2a19
					// Case 1 comes from ReadDataTimerTask; if 2a19 is missing, the poll is stopped
					// instead.
					if (mCharacteristic2a19 != null) {
						readCharacteristic(mCharacteristic2a19);
					}else{
						CancelReadTimer();
					}
					break;
				case 2://接受确认
					readCharacteristic(mCharacteristicAA22);
					break;
				case 0://发指令
					// Case 0 writes the stored command, then schedules a follow-up check after 500
					// ms if the write was queued or 1000 ms if not. myTimerTask, the only sender
					// of case 0, has already closed the previous timer. sendResult sets
					// Send_Result to 1 for AA22 and AA23, so that follow-up posts nothing.
					if (Send_by != null) {
						Log.i("发送的数据："+Tools.bytesToHexString_y(Send_by));
						BluetoothGattCharacteristic chara = mSendCharacteristic;
						chara.setValue(Send_by);
						boolean bo = writeDataCharacteristic(chara);
						timer = new Timer();
						mTimerTask = new myTimerTask();
						if (bo) {
							timer.schedule(mTimerTask, true_interval);
						}else{
							timer.schedule(mTimerTask, send_interval);
						}
						sendResult(chara.getUuid().toString(),bo,Send_by);
					}
					break;
			default:
				break;
			}
		}
	};
	
	/*************定时器********************/
	private Timer timer,//发送数据定时器
					rbTimer,//读2a19定时器
					read_timer;//读数据定时器
	private TimerTask mTimerTask;//发送数据定时器
	private RbTimerTask mRbTimerTask;//读2a19定时器
	private TimerTask mReadTimerTask;//读数据定时器

	
	/**
	 * 读取定时器
	 */
	private int intervalTime = 30;
	/**
	 * Polls the battery level: each run sends message 1 and reschedules itself after
	 * intervalTime*10, that is 300 ms, until the 2a19 read calls CancelReadTimer. With no 2a19 it
	 * stops read_timer; with no gatt it stops rescheduling. The reschedule and CancelReadTimer hold
	 * the service's lock, so a battery reply on the callback thread cannot cancel read_timer
	 * between the check and the schedule.
	 */
	private class ReadDataTimerTask extends TimerTask {
		@Override
		public void run() {
			if(mReadTimerTask != null){
				mReadTimerTask.cancel();
				mReadTimerTask = null;
			}
			if(mCharacteristic2a19 != null){
				if (mBluetoothAdapter != null && mBluetoothGatt != null) {
					mHandler.obtainMessage(1, 0, 0,0).sendToTarget();
					mReadTimerTask = new ReadDataTimerTask();
					synchronized (BluetoothService.this) {
						if (read_timer != null) {
							read_timer.schedule(mReadTimerTask, intervalTime*10);
						}
					}
				}
			}else{
				if (read_timer != null) {
					read_timer.cancel();
					read_timer = null;
				}
			}
		}
	}
	/**
	 * 发送指令定时器
	 */
	private class myTimerTask extends TimerTask {
		@Override
		public void run() {
			// Closes its own timer first so case 0 can create a new one, and resends only while
			// Send_Result is still 0.
			closeTimer();
			if (Send_Result == 0) {//未发送或发送失败
				mHandler.obtainMessage(0, 0, 0,0).sendToTarget();
			}
		}
	}
	/**
	 * 读取2a19定时器
	 */
	private class RbTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs once: it starts the battery poll, then cancels its own Timer.
			Read_Battery();
			if(mRbTimerTask != null){
				mRbTimerTask.cancel();
				mRbTimerTask = null;
			}
			if (rbTimer != null) {
				rbTimer.cancel();
				rbTimer = null;
			}
		}
	}
	
	/************************************其他操作*********************************************/
	
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		
		// Enables local delivery, then writes ENABLE_NOTIFICATION_VALUE to the UUID_CCC descriptor
		// if it exists; without that descriptor only the local flag changes.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BLEServiceParameters.UUID_CCC);
		if (clientConfig != null) {
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(clientConfig);
		}
	}
	
	/****
	 * 发送数据
	 * @param data
	 */
	private synchronized void Send_Order(byte[] data){
		// Stores the payload for case 0 and clears Send_Result. The write happens send_interval
		// (1000 ms) later, and any pending send timer is replaced. It shares the service's lock with
		// closeTimer, so a send task closing its timer cannot cancel the new one before it is
		// scheduled.
		Send_by = data;
		if(Send_by != null){
			Send_Result = 0;
			closeTimer();
			timer = new Timer();
			mTimerTask = new myTimerTask();
			timer.schedule(mTimerTask, send_interval);
		}
	}
	
	/**启用定时读电量**/
	public void setNotification2A19(){
		// Does nothing if 2a19 was not found; otherwise the first battery poll starts 500 ms later
		// through RbTimerTask.
		if (mCharacteristic2a19 != null) {
			setCharacteristicNotification(mCharacteristic2a19, true);
			rbTimer = new Timer();
			mRbTimerTask = new RbTimerTask();
			rbTimer.schedule(mRbTimerTask, 500L);
		}
	}
	/**读电量，并开启读取数据定时器**/
	public void Read_Battery() {
		ReadAllocateCharacteristic();
	}
	
	/**停止读取操作**/
	public void StopRead() {
		// Cancels only the send timer; the battery poll is stopped by CancelReadTimer.
		closeTimer();
	}
	
	/***禁止发送指令**/
	public void StopSendOrder(){
		// With Send_by null, a pending case 0 skips the write.
		Send_by = null;
		Send_Result = 0;
		closeTimer();
	}
	
	/**
	 * The null checks let this run when nothing is scheduled.
	 */
	private synchronized void closeTimer(){
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Returns false if the adapter or gatt is unset, otherwise the result of asking BluetoothGatt
	 * to queue the write.
	 */
	private boolean writeDataCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return false;
		}
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}
	
	private void ReadAllocateCharacteristic() {
		// Cancels the previous poll task, then starts a new Timer whose first run comes after 300
		// ms.
		if(mReadTimerTask != null){
			mReadTimerTask.cancel();
			mReadTimerTask = null;
		}
		read_timer = new Timer();
		mReadTimerTask = new ReadDataTimerTask();
		read_timer.schedule(mReadTimerTask, intervalTime*10);
	}
	
	private synchronized void CancelReadTimer(){
		if(mReadTimerTask != null){
			mReadTimerTask.cancel();
			mReadTimerTask = null;
		}
		if (read_timer != null) {
			read_timer.cancel();
			read_timer = null;
		}
	}

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Returns true only when the read was queued; the value then arrives in
		// onCharacteristicRead.
		if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
			return false;
		}
		
		return mBluetoothGatt.readCharacteristic(characteristic);
	}
	
	/**
	 * Reports a write attempt. AA22 sends message 2 with arg2 0 on success or 1 on failure and the
	 * sent byte as obj; AA23 sends message 3 with arg1 1 and obj 0 or 1. Other UUIDs leave
	 * Send_Result unchanged.
	 */
	private void sendResult(String UUID, boolean bo,byte[] by){
		if (UUID.equals(BLEServiceParameters.MCharacteristicaa22)) {//检测结果开关
			Send_Result = 1;
			if(bo){
				ServiceHandler.obtainMessage(2, 0, 0,Integer.valueOf(by[0])).sendToTarget();
			}else{
				ServiceHandler.obtainMessage(2, 0, 1,Integer.valueOf(by[0])).sendToTarget();
			}
		}else if (UUID.equals(BLEServiceParameters.MCharacteristicaa23)) {//采集间隔
			Send_Result = 1;
			if(bo){
				ServiceHandler.obtainMessage(3, 1, 0,0).sendToTarget();
			}else{
				ServiceHandler.obtainMessage(3, 1, 0,1).sendToTarget();
			}
		}
	}
	
	/**断开连接**/
	public void disconnect(int connect){
		// disconnectbo is set during teardown and cleared before returning; the timeout runnables
		// and the disconnect callback check it before calling disconnect(1).
		BLEServiceParameters.disconnectbo = true;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
		closeTimer();
		// The battery poll ends with the link, and its Timer thread with it.
		CancelReadTimer();
		// With connect 1, the caller gets 201 if state is 1 or 202 if state is 2 or more; state 0
		// sends nothing.
		if (connect == 1) {
			if (mConnectionState == BluetoothProfile.STATE_CONNECTING) {
				ServiceHandler.obtainMessage(201, 0, 0,0).sendToTarget();
			}else if (mConnectionState >= BluetoothProfile.STATE_CONNECTED) {
				ServiceHandler.obtainMessage(202, 0, 0,0).sendToTarget();
			}
		}
		// Back to 0, so ConnectDevice accepts a new attempt.
		mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
		BLEServiceParameters.disconnectbo = false;
	}
	
	public void ReadRssiRequest(){
		// Runs only after service discovery, at state 4 or 5.
		if(mBluetoothGatt != null && mConnectionState >= BLEServiceParameters.STATE_SERVICE_DISCOVERED){
			mBluetoothGatt.readRemoteRssi();
		}
	}
	
	/*************连接超时操作*********************/
	Runnable connectTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Fires the given number of seconds after ConnectDevice; if the link never came up,
			// disconnect(1) reports 201 or 202. removeCallbacks also drops any further pending
			// copy.
			if (mConnectionState != BluetoothProfile.STATE_CONNECTED && !BLEServiceParameters.disconnectbo) {
				disconnect(1);
			}
			mHandler.removeCallbacks(connectTimeoutRunnable);
		}
	};
	
	/**************扫描服务超时操作***********************/
	Runnable discoverServicesTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Fires DEFAULT_DISCOVER_SERVICES_TIMEOUT seconds after the link came up; a state
			// still at 2 means discovery never succeeded, and disconnect(1) then reports 202.
			if (mConnectionState != BLEServiceParameters.STATE_SERVICE_DISCOVERED && !BLEServiceParameters.disconnectbo) {
				disconnect(1);
			}
			mHandler.removeCallbacks(discoverServicesTimeoutRunnable);
		}
	};
}
