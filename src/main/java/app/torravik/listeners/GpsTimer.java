/*
 * A countdown that advances idle counters on every tick and announces its end through the default
 * EventBus.
 */
package app.torravik.listeners;

import android.os.CountDownTimer;

import com.quamelor.onetouchUAT.torravik.GpsServices;

import org.greenrobot.eventbus.EventBus;
import app.util.DriveConfig;

public class GpsTimer extends CountDownTimer {

    public final GpsServices services;

    public GpsTimer(GpsServices services, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.services = services;
    }

    @Override
    public void onFinish() {
        // Posting it as sticky keeps the "2" event available to subscribers that register after
        // the timer ends.
        EventBus.getDefault().postSticky("2");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Runs once for each countDownInterval tick, advancing both the service counter and the
        // shared DriveConfig.idleSeconds.
        services.stillCount++;
        DriveConfig.idleSeconds++;

    }
}
