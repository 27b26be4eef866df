/*
 * Receives JPush system broadcasts and passes custom messages on inside the app. On a
 * custom-message action it plays a prompt, reads the pushed text and rebroadcasts it under
 * ActionList.MESSAGE_RECEIVED_ACTION. When JPush says it is connected, it broadcasts
 * ActionList.CONNECTED_ACTION. Registration, notification and rich-push actions are matched but
 * do nothing.
 */
package com.ixdaria.android.diapers.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdaria.android.diapers.util.Toolz;

public class MyReceiver extends BroadcastReceiver{
	  
    @Override
    public void onReceive(Context context, Intent intent) {
    	Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
        	// The prompt plays before the relay, so it sounds whether or not any listener receives
        	// the broadcast.
        	Toolz.playMessagePrompt(context);
            processCustomMessagex(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
          //用户接收到通知时的广播
            
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //用户打开了通知
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            //richpush的回调信息，当用户选择了按钮时，回调此广播
        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())){
            // 极光推送已连接
            if (bundle != null && bundle.getBoolean("cn.jpush.android.CONNECTION_CHANGE", false)) {
                context.sendBroadcast(new Intent(ActionList.CONNECTED_ACTION));
            }
        }
    }
    
    private void processCustomMessagex(Context context, Bundle bundle) {
		String  message = bundle.getString("cn.jpush.android.MESSAGE");
		processCustomMessage(context, "PatAlarm", message);
	}

    //广播中携带推送的消息
    private void processCustomMessage(Context context, String title, String message) {
        // Listeners find the pushed message under KEY_MESSAGE; the title, always "PatAlarm" here,
        // is not put into the intent.
        Intent msgIntent = new Intent(ActionList.MESSAGE_RECEIVED_ACTION);
        msgIntent.putExtra(ActionList.KEY_MESSAGE, message);
        context.sendBroadcast(msgIntent);
    }

}
