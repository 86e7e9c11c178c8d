/*
 * request answers at once with true below API 23 or when every permission is already held, and
 * with false when the context is not a FragmentActivity. Otherwise it finds or adds a UI-less
 * PermissionsFragment under a fixed tag. That fragment asks the system and completes a
 * PublishSubject from onRequestPermissionsResult.
 */
package com.welritor.android.rx.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Runtime permission requests as an Observable that emits once: true when every permission is
 * granted. The request runs through a headless fragment of the calling activity.
 */
public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(String... permissions) {
        if (Build.VERSION.SDK_INT < 23 || isGranted(context, permissions)) {
            return Observable.just(true);
        }
        if (!(context instanceof FragmentActivity)) {
            return Observable.just(false);
        }
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow adds the fragment synchronously so requestPermissions can run right away;
            // allowing state loss lets it run even after onSaveInstanceState.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment.request(permissions);
    }

    private static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class PermissionsFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        private PublishSubject<Boolean> subject;

        Observable<Boolean> request(String[] permissions) {
            // A still-pending request is answered false and completed before the new one replaces
            // it, so no earlier subscriber is left waiting.
            if (subject != null) {
                subject.onNext(false);
                subject.onCompleted();
            }
            subject = PublishSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            // A PublishSubject reaches only those who subscribed before the result arrives.
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            // An empty result, which the system sends when the request is interrupted, counts as
            // denied; otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> current = subject;
            // The subject is cleared before emitting, so a request started by a subscriber inside
            // onNext gets its own fresh subject.
            subject = null;
            current.onNext(granted);
            current.onCompleted();
        }
    }
}
