/*
 * Shows the current nurse's patients in a list and lets the user refresh that list from the
 * server. On every resume the rows are read from the local database. A refresh click builds a
 * request from the nurse number and starts a worker thread with mHandler. The handler merges the
 * returned list into the database by patient user id, then re-reads the rows and shows them again.
 * View sizes are derived once from the screen size. Tapping a row or pressing back hands control
 * to the main menu activity through messages.
 */
package com.ixdaria.android.diapers.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.R;
import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.thread.GetPatientListThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.SendHttpData;
import com.ixdaria.android.diapers.util.Toolz;

import java.util.List;

/**
 * 入院管理
 */
public class PatientManageActivity extends Activity {

	/**
	 * Screen size in pixels, captured in onCreate; the adapter also reads it when sizing each new
	 * row.
	 */
	private static int width,height;
	/**
	 * Top bar height, used as the base unit for the buttons, the title, the list height and the
	 * row height.
	 */
	private int top_height;

	private PatientManageActivity mActivity;
	private Context mContext;
	private LayoutInflater inflater;
	
	private LinearLayout manage_patient_top_lin, manage_patient_re_lin,
			manage_patient_list_lin;
	private Button manage_patient_back_bt, manage_patient_re_bt;
	private ProgressBar manage_patient_re_pb;
	private TextView manage_patient_title_tv;
	
	private ListView manage_patient_list;
	
 	private ReplaceOnclick mReplaceOnclick;
 	private SelectOnclick mSelectOnclick;

	/**
	 * Local database rows for the current nurse. The adapter indexes straight into it, so it must
	 * be non-null before the adapter is attached. The merge in mHandler treats it as the "before"
	 * state.
	 */
	private List<PatientInfo> pat_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏当前Activity的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置Activity的屏幕方向，不随传感器转屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_patient_manage);

		// 获取屏幕物理大小
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		manage_patient_top_lin = (LinearLayout) findViewById(R.id.manage_patient_top_lin);
		manage_patient_back_bt = (Button) findViewById(R.id.manage_patient_back_bt);
		manage_patient_title_tv = (TextView) findViewById(R.id.manage_patient_title_tv);
		
		manage_patient_re_lin = (LinearLayout) findViewById(R.id.manage_patient_replace_lin);
		manage_patient_re_pb = (ProgressBar) findViewById(R.id.manage_patient_replace_pb);
		manage_patient_re_bt = (Button) findViewById(R.id.manage_patient_replace_bt);
		
		manage_patient_list_lin=(LinearLayout)findViewById(R.id.manage_patient_list_lin);
		manage_patient_list=(ListView)findViewById(R.id.manage_patient_list);

		mActivity = this;
		mContext = this;

		inflater=LayoutInflater.from(mContext);
		
		// Every size below is built from width and top_height, so this value must be known before
		// any layout params are set.
		top_height = Toolz.setHeightLine(height);

		// 设置 top 布局大小
		LayoutParams top_lin_ip = manage_patient_top_lin.getLayoutParams();
		top_lin_ip.width = width;
		top_lin_ip.height = top_height;
		manage_patient_top_lin.setLayoutParams(top_lin_ip);

		// 返回按钮
		LayoutParams back_bt_ip = manage_patient_back_bt.getLayoutParams();
		// Integer math, e.g. width 720 and top_height 100: back 144+50=194, title
		// 720/5*3-100-20=312, refresh button 720/5=144.
		back_bt_ip.width = width / 5 + top_height / 2;
		back_bt_ip.height = top_height - 4;
		manage_patient_back_bt.setLayoutParams(back_bt_ip);
		// 标题
		LayoutParams top_title_tv_ip = manage_patient_title_tv.getLayoutParams();
		top_title_tv_ip.width = width / 5 * 3 - top_height - 20;
		top_title_tv_ip.height = top_height - 4;
		manage_patient_title_tv.setLayoutParams(top_title_tv_ip);
		// 刷新按钮
		LayoutParams re_lin_ip = manage_patient_re_lin.getLayoutParams();
		re_lin_ip.width = top_height / 2;
		re_lin_ip.height = top_height - 4;
		manage_patient_re_lin.setLayoutParams(re_lin_ip);
		LayoutParams progressbar_ip = manage_patient_re_pb.getLayoutParams();
		progressbar_ip.width = top_height / 2;
		progressbar_ip.height = top_height / 2;
		manage_patient_re_pb.setLayoutParams(progressbar_ip);
		LayoutParams top_re_ip = manage_patient_re_bt.getLayoutParams();
		top_re_ip.width = width / 5;
		top_re_ip.height = top_height - 4;
		manage_patient_re_bt.setLayoutParams(top_re_ip);
		
		// LinearLayout
	 	LayoutParams manage_patient_list_lin_ip = manage_patient_list_lin.getLayoutParams();
	 	manage_patient_list_lin_ip.width=width;
	 	// The list gets the screen height minus one and a half top bars, with the halving done
	 	// first: height 1280 and top_height 101 give 1280-50*3=1130.
	 	manage_patient_list_lin_ip.height=height-top_height/2*3;
	 	manage_patient_list_lin.setLayoutParams(manage_patient_list_lin_ip);
	 	// ListView
	 	LayoutParams manage_patient_list_ip = manage_patient_list.getLayoutParams();
	 	manage_patient_list_ip.width=width;
	 	manage_patient_list_ip.height=height-top_height/2*3;
	 	manage_patient_list.setLayoutParams(manage_patient_list_ip);
	 	
	 	// 新建监听对象
	 	mReplaceOnclick=new ReplaceOnclick();
	 	mSelectOnclick=new SelectOnclick();
	 	
	 	// 监听器
	 	manage_patient_re_bt.setOnClickListener(mReplaceOnclick);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The helper is shared through AppTools and created lazily, so the query that follows
		// always has a database to read from.
		if (AppTools.mDBOpenHelper == null) {
			AppTools.mDBOpenHelper = new DBOpenHelper(mContext);
		}

		// 获取数据
		pat_list = AppTools.mDBOpenHelper
				.queryAllPatientInfo(AppTools.mNurseInfo.getNurseId());
		
		// 展示信息
		showList();
	}

	/**
	 * The handler handles only what==1, the result of a refresh. arg1 is a result code and obj is
	 * the patient list sent back by the worker thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 收到数据
				String nr;
				int re=msg.arg1;
				// Only code 0 is handled as success; any other code shows the user_manage_msg_12
				// toast. A success code with a null list shows user_manage_msg_20 instead.
				if(re==0) {
					// 数据库更新数据
					@SuppressWarnings("unchecked")
					List<PatientInfo> list=(List<PatientInfo>)msg.obj;
					if(list!=null) {
						
						boolean b;
						
						// 数据库更新数据
						if(pat_list!=null) {
							// 先新增或更新
							for(int i=0;i<list.size();i++) {
								
								PatientInfo pat=list.get(i);
								// Each server record is stamped with the current nurse id, so
								// queryAllPatientInfo for that nurse returns it after the merge.
								pat.setPatientNurseId(AppTools.mNurseInfo.getNurseId());
								
								b=false;
								// 先判断列表中是否有
								for(int j=0;j<pat_list.size();j++) {
									// Matching is by patient user id. Copying the local row id
									// onto the server record lets upPatientInfo target the
									// existing row instead of adding a duplicate.
									if(pat_list.get(j).getPatientUserId().equals(pat.getPatientUserId())) {
										// 存在,则更新id
										pat.setPatientId(pat_list.get(j).getPatientId());
										b=true;
										break;
									}
								}

								// 调用更新或新增
								if(b) {
									// 更新
									AppTools.mDBOpenHelper.upPatientInfo(pat);
								} else {
									// 新增
									AppTools.mDBOpenHelper.insertPatientInfo(pat);
								}
							}
							// 再删除
							for(int j=0;j<pat_list.size();j++) {
								// This second pass deletes local rows whose user id is absent from
								// the reply. Example: local {A,B} and server {B,C} give B updated,
								// C inserted, A deleted.
								b=false;
								for(int i=0;i<list.size();i++) {
									if(pat_list.get(j).getPatientUserId().equals(list.get(i).getPatientUserId())) {
										b=true;
										break;
									}
								}
								if(!b) {
									// 不存在,则删除
									AppTools.mDBOpenHelper.deletePatientByPat(pat_list.get(j));
								}
							}
						} else {
							// 数据库里无数据
							for(int i=0;i<list.size();i++) {
								
								// With no local snapshot, every server record is inserted without
								// any lookup.
								PatientInfo pat=list.get(i);
								pat.setPatientNurseId(AppTools.mNurseInfo.getNurseId());
								
								AppTools.mDBOpenHelper.insertPatientInfo(pat);
							}
						}

						// 获取数据库中的数据
						pat_list = AppTools.mDBOpenHelper
								.queryAllPatientInfo(AppTools.mNurseInfo.getNurseId());
						// 展示信息
						showList();
					} else {
						nr = getResources().getString(R.string.user_manage_msg_20);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
					}
				} else {
					nr = getResources().getString(R.string.user_manage_msg_12);
					Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	// 展示列表
	private void showList() {
		// The scroll resets to the top, and the same adapter is re-attached, so the rows are
		// rebuilt from the current pat_list.
		manage_patient_list.setSelection(0);
		manage_patient_list.setAdapter(mBaseAdapters);
	}

	// 适配器
	BaseAdapter mBaseAdapters = new BaseAdapter() {

		@Override
		public int getCount() {
			return pat_list.size();
		}

		@Override
		public Object getItem(int i) {
			return pat_list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {

			PatientInfo patient = pat_list.get(i);

			ViewHolder holder;
			// Only newly inflated rows are sized and given a holder. Recycled rows reuse the
			// TextView cached in their tag.
			if (view == null) {
				view = inflater.inflate(R.layout.device_list_item, null);

				holder = new ViewHolder();

				holder.text_tv = (TextView) view
						.findViewById(R.id.item_device_info_tv);

				LayoutParams tv_ip = holder.text_tv.getLayoutParams();
				tv_ip.width = width - 10;
				// Each row is twice the top bar height, e.g. top_height 100 gives 200 pixels.
				tv_ip.height = top_height * 2;
				holder.text_tv.setLayoutParams(tv_ip);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String status=getResources().getString(R.string.status_tv)+" ";
			
			// 状态
			if(patient.getPatientStatus()==1) {
				status+=getResources().getString(R.string.leave_hospital);
			}else{
				status+=getResources().getString(R.string.be_in_hospital)+"  &nbsp;&nbsp;"; // 在院
				status+=getResources().getString(R.string.bed_number)+" "+patient.getPatientNum(); // 床台号
			}
			
			String device_msg=getResources().getString(R.string.bound_device)+": ";
			
			String alarm_msg="";
			
			// 绑定与否
			if(patient.getPatDeviceMac()!=null&&patient.getPatDeviceMac().length()>0) {
				device_msg+=patient.getPatDeviceMac();
				
				alarm_msg=getResources().getString(R.string.alarm_status)+": ";
				
				// 报警状态
				if(patient.getPatientAlarmStatus()==0) {
					alarm_msg+=getResources().getString(R.string.normal);
				}else {
					alarm_msg+="<font color=\"red\">"+getResources().getString(R.string.alarm)+"</font>";
				}
			}else {
				device_msg+=getResources().getString(R.string.unbound);
			}
			
			String sex=getResources().getString(R.string.sex)+" ";
			
			// 性别
			if(patient.getPatientSex()==1) {
				sex+=getResources().getString(R.string.sex_1);
			}else {
				sex+=getResources().getString(R.string.sex_0);
			}
			
			sex+="  &nbsp;&nbsp;"+getResources().getString(R.string.age)+" "+patient.getPatientAge(); // 年龄

			// The row is HTML with four lines: name with alarm, sex with age, status, and device.
			// The &nbsp; entities keep the spacing inside a line.
			String info = "" + getResources().getString(R.string.full_name)+" "
					+ patient.getPatientName()
					+ "  &nbsp;&nbsp;"
					+ alarm_msg
					+ "<br/>"
					+ sex
					+ "<br/>"
					+ status
					+ "<br/>"
					+ device_msg;
			
			holder.text_tv.setText(Html.fromHtml(info));
			// The row position is stored as text so SelectOnclick can parse it back into an index.
			// It only points at the right patient while pat_list is the list that was rendered.
			holder.text_tv.setContentDescription("" + i);
			holder.text_tv.setOnClickListener(mSelectOnclick);
			
			return view;
		}
	};
	
    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    public static class ViewHolder{
    	TextView text_tv;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 直接返回主界面
			MainMenuActivity.me.lets_get_start.obtainMessage(1).sendToTarget();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 点击监听
	 * */
	
	// 刷新
	private class ReplaceOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {

			// 向服务器发送消息
			if(AppTools.mNurseInfo!=null) {
				String send=SendHttpData.GetPatientListData(AppTools.mNurseInfo.getNurseNum());
				GetPatientListThread mThread = new GetPatientListThread();
				mThread.InitThread(mHandler,send);
				mThread.start();
			}
		}
	}
	// 选择一个病人
	private class SelectOnclick  implements OnClickListener {
		@Override
		public void onClick(View v) {
			TextView tv=(TextView)v;
			// This reads back the position text written in getView.
			String sid=tv.getContentDescription().toString();
			if(sid!=null&&sid.length()>0) {
				int fid=Integer.parseInt(sid);
				PatientInfo pat=pat_list.get(fid);

				if(pat!=null) {
					// The patient is published through AppTools.patientInfo before message 10 is
					// sent, so the receiving screen can read it.
					AppTools.patientInfo=pat;
					
			        MainMenuActivity.me.lets_get_start.obtainMessage(10).sendToTarget();
				}
			}
		}
		
	}
}
