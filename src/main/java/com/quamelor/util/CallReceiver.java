/*
 * Turns phone-call broadcasts into call-state changes, but only while the current trip is being
 * tracked. onReceive reads the broadcast's "state" extra and passes a TelephonyManager CALL_STATE
 * value to handleCallState. handleCallState compares it with the previous state in the static
 * callState and posts a sticky "1" on the default EventBus when a call is answered or ends. A call
 * that rings and stops without being answered posts nothing.
 */
package com.quamelor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

import app.util.DriveConfig;

public class CallReceiver extends BroadcastReceiver{

	

	/**
	 * Monitors the state of an incoming or outgoing call.
	 */

	  
	public static int callState;
	  
	/**
	 * Set while a call rings and cleared once it is answered; like callState it is static, so
	 * every receiver instance shares the same record of the previous call.
	 */
	public static boolean ringing;
	  
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while no trip is tracked are dropped and change no state.
		if(DriveConfig.currentTrip.tracking){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					String state = intent.getStringExtra("state");
					String incomingNumber = intent.getStringExtra("incoming_number");
					intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
					// Any exception here is printed, and the string mapping below still runs for
					// the same intent.
					handleCallState(Integer.parseInt(state), incomingNumber);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
	        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
	            //Outgoing call
	        	String outgoingNumber=intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
	        } else {
	            //Incoming call
	        	int state=TelephonyManager.CALL_STATE_IDLE;
	        	String stateExtra=intent.getExtras().getString("state");
	        	String incomingNumber=intent.getExtras().getString("incoming_number");
	        	// A state string matching none of the three constants keeps the IDLE default.
	        	if (stateExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)){
	        		state=TelephonyManager.CALL_STATE_IDLE;
		        } else if (stateExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
		        	state=TelephonyManager.CALL_STATE_OFFHOOK;
		        } else if (stateExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)){
		        	state=TelephonyManager.CALL_STATE_RINGING;
		        }
	        	handleCallState(state, incomingNumber);
	        }
		}
	}
	
	public void handleCallState(int state, String incomingNumber) {
	    // callState starts at 0, the value of CALL_STATE_IDLE, so an idle broadcast before any
	    // other state is dropped; the same state delivered twice by onReceive is dropped too.
	    if (callState == state) {
	        //No change
	        return;
	    }
	    switch (state) {
	        case TelephonyManager.CALL_STATE_RINGING:
	            ringing = true;
	            new Date();
	            break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	            ringing = false;
	            
	            new Date();
	            EventBus.getDefault().postSticky("1");
	            break;
	        case TelephonyManager.CALL_STATE_IDLE:
	            // Trace: RINGING then IDLE is a missed call and posts nothing; RINGING then
	            // OFFHOOK posts "1" and clears ringing, and the later IDLE reaches the last branch
	            // and posts "1" again.
	            if (callState == TelephonyManager.CALL_STATE_RINGING) {
	                incomingNumber = DriveConfig.lastAddress;
	            }
	            else if (ringing) {
	                EventBus.getDefault().postSticky("1");
	            }
	            else {
	            	EventBus.getDefault().postSticky("1");
	            }
	            break;
	    }
	    // Recorded last, so the IDLE case above can still see the previous state.
	    callState = state;
	}
	
}
