/*
 * Base for measuring screens. It looks up the latest saved device for a key through DeviceManager,
 * loads the family member to measure, and runs a retry timer that reposts a task to the UI thread.
 * The member comes either from the current user id or from the id that FamilyGroupActivity
 * returns. It is built on the io scheduler and delivered on the main thread, where subclasses are
 * told through onMemberLoaded. The timer only schedules while the inherited deviceLoaded flag is
 * true. stopMeasuring, onPause and onDestroy reset the timer.
 */
package com.welritor.rhealth.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.rx.RxObservable;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.library.bluetooth.ReconnectHandler;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.activity.HealthMeasureBaseActivity;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.ui.activity.FamilyGroupActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class HealthMeasureActivity extends HealthMeasureBaseActivity implements NotificationCenter.NotificationCenterDelegate {
    private ReconnectHandler timer;
    private FamilyMember currentMember;

    @Override
    protected DeviceEntity loadDevice(String key) {
        return DeviceManager.getInstance().getLatestDevice(key);
    }

    @Override
    protected abstract void onDeviceLoaded(DeviceEntity entity);

    /**
     * Does nothing until deviceLoaded is set. The timer is created once, and its listener keeps
     * the runnable from that first call, so later calls only schedule another retry of the same
     * task. Each retry posts the task to the UI thread after 200 ms.
     */
    protected void runDelayed(Runnable runnable){
        if(deviceLoaded){
            if(null == timer){
                timer = new ReconnectHandler(new ReconnectHandler.ReconnectListener() {
                    @Override
                    public void onRetry() {
                        AndroidUtilities.runOnUIThread(runnable,200);
                    }

                    @Override
                    public void onReset() {

                    }
                });
            }
            timer.scheduleRetry();
        }
    }

    @Override
    protected abstract String getDeviceAddress();

    /**
     * The member is created off the main thread and stored only on the main thread, so
     * getCurrentMember returns null until onMemberLoaded has been called.
     */
    protected void loadMember(String currentUserId) {
        RxObservable.just(currentUserId).observeOn(Schedulers.io()).map(new Func1<String, FamilyMember>() {
            @Override
            public FamilyMember call(String userId) {
                FamilyMember member = new FamilyMember(userId);
                return member;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FamilyMember>() {
            @Override
            public void call(FamilyMember member) {
                currentMember = member;
                onMemberLoaded();
            }
        });
    }

    protected abstract void onMemberLoaded();

    protected FamilyMember getCurrentMember() {
        return currentMember;
    }

    protected void loadCurrentMember() {
        loadMember(CurrentUser.getInstance().getCurrentUserId());
    }

    /**
     * Request code 100 must match the check in onActivityResult, or the picked member is never
     * loaded.
     */
    protected void openFamilyGroupPicker() {
        Intent intent = new Intent(this, FamilyGroupActivity.class);
        intent.putExtra("CHECKOUTUSER", "checkOut");
        startActivityForResult(intent, 100);
    }

    /**
     * Clearing deviceLoaded first stops runDelayed from scheduling new retries after the timer is
     * reset.
     */
    protected void stopMeasuring() {
        deviceLoaded = false;
        if (null != timer) {
            stopTimer();
        }
    }

    protected void stopTimer(){
        if(null != timer){
            timer.reset();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The intent extra is read only for request 100 with RESULT_OK, so a cancelled picker
        // keeps the current member.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadMember(data.getStringExtra("key_user_id"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceLoaded = false;

        stopTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopTimer();
    }
}
