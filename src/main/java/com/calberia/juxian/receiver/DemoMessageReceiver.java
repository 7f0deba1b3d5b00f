/*
 * Builds a timestamped, localized log line for each push message callback and records the topic or
 * alias the message carried. It then posts that text as the obj of a Message to the application
 * handler. onCommandResult does the same for register, alias, account, topic and accept-time
 * results, keeping the returned arguments in this receiver's fields. A notification click also
 * reads the message extras and starts a topic or task detail screen, or HomeActivity when no task
 * id is present.
 */
package com.calberia.juxian.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calberia.juxian.MyApplication;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.mycenter.TaskDescActivity;
import com.calberia.juxian.activity.mycenter.XuantiDescActivity;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.LoginUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Handles Xiaomi push callbacks: logs them, forwards them to the application handler
 * and opens the matching screen when a notification is clicked.
 */
public class DemoMessageReceiver extends PushMessageReceiver {
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v("MyApplication","onReceivePassThroughMessage is called. " + message.toString());
		String log = context.getString(R.string.juxian_recv_passthrough_message, message.getContent());
		// Inserting at index 0 keeps HomeActivity.logList newest first.
		HomeActivity.logList.add(0, getSimpleDate() + " " + log);
		// A non-empty topic wins; the alias is recorded only when the topic is empty.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}

		// Only obj is set, so what stays 0 and every message this receiver posts differs only in
		// its obj text.
		Message msg = Message.obtain();
		msg.obj = log;
		
		MyApplication.getHandler().sendMessage(msg);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.e("MyApplication","onNotificationMessageClicked is called. " + message.toString());
		String log = context.getString(R.string.juxian_click_notification_message, message.getContent());
		HomeActivity.logList.add(0, getSimpleDate() + " " + log);
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		
		Message msg = Message.obtain();
	    
		// When the message was not notified, obj stays null, yet the message is still sent below.
		if (message.isNotified()) {  
			msg.obj = log;
		} 
	
		
		// The task id, publisher id and content are all read from the extras map sent with the
		// push.
		Map<String,String> taskmap = message.getExtra();
		String taskid = taskmap.get("task_id");
		String pubid = taskmap.get("task_pub_id");
		String content = taskmap.get("content");
		MyApplication.getHandler().sendMessage(msg);	
			
			// A missing or empty task id skips both detail screens and opens HomeActivity instead.
			if(taskid!=null&&!taskid.equals("")){
				// Content containing "选题" opens XuantiDescActivity; any other content opens
				// TaskDescActivity.
				if(content.contains("选题")){
					Intent intent = new Intent(context, XuantiDescActivity.class);
					intent.putExtra("id", taskid);
					// The two detail screens get type in different forms: XuantiDescActivity an
					// int 1 or 0, TaskDescActivity a String "1" or "2", so each reader must use
					// the matching getter.
					if(pubid.equals(LoginUtils.getUserId(context))){
						intent.putExtra("type", 1);
					}else{
						intent.putExtra("type", 0);
					}		
					// The context here is not an Activity, and Android requires
					// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, TaskDescActivity.class);
					intent.putExtra("id", taskid);
					if(pubid.equals(LoginUtils.getUserId(context))){
						intent.putExtra("type", "1");
					}else{
						intent.putExtra("type", "2");
					}
					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				
			}else{
		// HomeActivity gets xiaomi 1 when the ActivitiesManager stack is empty and 2 otherwise;
		// the two intents differ in nothing else.
		if(ActivitiesManager.getInstance().stackSize()==0){
			 Intent intent = new Intent(context, HomeActivity.class);
			 intent.putExtra("xiaomi", 1);
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 context.startActivity(intent);
		}else{
			 Intent intent = new Intent(context, HomeActivity.class);
			 intent.putExtra("xiaomi", 2);
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 context.startActivity(intent);
		}
			}
		
		
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v("MyApplication","onNotificationMessageArrived is called. " + message.toString());
		String log = context.getString(R.string.juxian_arrive_notification_message, message.getContent());
		HomeActivity.logList.add(0, getSimpleDate() + " " + log);
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		
		Message msg = Message.obtain();
		msg.obj = log;
		
		MyApplication.getHandler().sendMessage(msg);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v("MyApplication","onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list yields null here rather than throwing; for example, a
		// register result with one argument gives cmdArg1 the registration id and cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		String log;
		// Comparing against the literal means a null command falls through to the final else
		// without throwing.
		if ("register".equals(command)) {
			// Result code 0 takes the success branch and stores the argument; any other code logs
			// the failure, usually with getReason.
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				log = context.getString(R.string.juxian_register_success);
			} else {
				log = context.getString(R.string.juxian_register_fail);
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
				log = context.getString(R.string.juxian_set_alias_success, mAlias);
			} else {
				log = context.getString(R.string.juxian_set_alias_fail, message.getReason());
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
				log = context.getString(R.string.juxian_unset_alias_success, mAlias);
			} else {
				log = context.getString(R.string.juxian_unset_alias_fail, message.getReason());
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0) {
				mAccount = cmdArg1;
				log = context.getString(R.string.juxian_set_account_success, mAccount);
			} else {
				log = context.getString(R.string.juxian_set_account_fail, message.getReason());
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0) {
				mAccount = cmdArg1;
				log = context.getString(R.string.juxian_unset_account_success, mAccount);
			} else {
				log = context.getString(R.string.juxian_unset_account_fail, message.getReason());
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
				log = context.getString(R.string.juxian_subscribe_topic_success, mTopic);
			} else {
				log = context.getString(R.string.juxian_subscribe_topic_fail, message.getReason());
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
				log = context.getString(R.string.juxian_unsubscribe_topic_success, mTopic);
			} else {
				log = context.getString(R.string.juxian_unsubscribe_topic_fail, message.getReason());
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
				log = context.getString(R.string.juxian_set_accept_time_success, mStartTime, mEndTime);
			} else {
				log = context.getString(R.string.juxian_set_accept_time_fail, message.getReason());
			}
		} else {
			// Unrecognized commands log only the reason text, which may itself be null.
			log = message.getReason();
		}
		// Command results use four spaces after the timestamp, where message callbacks use one.
		HomeActivity.logList.add(0, getSimpleDate() + "    " + log);
		Message msg = Message.obtain();
		msg.obj = log;
		MyApplication.getHandler().sendMessage(msg);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.v("MyApplication","onReceiveRegisterResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String log;
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				log = context.getString(R.string.juxian_register_success);
			} else {
				log = context.getString(R.string.juxian_register_fail);
			}
		} else {
			log = message.getReason();
		}

		Message msg = Message.obtain();
		msg.obj = log;
		MyApplication.getHandler().sendMessage(msg);
	}

	/**
	 * These hold the latest values reported by the callbacks; within this class they are only
	 * written and formatted into log text.
	 */
	private String mRegId;
	private String mAlias;
	private String mAccount;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;
	

	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		// A new formatter per call avoids sharing a SimpleDateFormat across threads; hh is the
		// 12-hour clock with no AM/PM marker, so morning and afternoon times look alike.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}

}
