/*
 * Drives one Android progress dialog for an activity, keeping it in a single field that the show
 * methods replace, the update and increment methods change, and dismissProgress clears. Every
 * dialog operation is moved to the main thread, through runOnUiThread or a main-looper Handler, so
 * callers may use it from worker threads. A show call should come before updates or increments,
 * which do nothing while the field is null. Any exception inside the posted work is printed and
 * swallowed.
 */
package com.jalbevex.speechtotext;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

public class ProgressHelper {
    /**
     * Read and written only inside the posted runnables, so all access happens on the main thread.
     */
    private ProgressDialog progressDialog = null;
    private Activity activity = null;

    /**
     * With a null activity every method except dismissProgress returns without doing anything.
     */
    public ProgressHelper(Activity activity) { this.activity = activity; }

    /**
     * 진행 팝업 표시
     */
    public void showProgress(String title, String message) {
        if (activity == null) return;

        // 초기화
        if (title == null) title = "처리 중입니다(Processing)...";
        if (message == null) message = "잠시만 기다려주세요(Please wait)...";

        // Final copies are needed because the anonymous Runnable can only capture variables that
        // are not reassigned, and title and message may have been.
        final String shownTitle = title;
        final String shownMessage = message;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtil appUtil = AppUtil.getInstance();
                    // Built on AppUtil's context, not on the activity as in
                    // showProgressWithMax. A dialog the field already held is dismissed first.
                    if (progressDialog != null) progressDialog.dismiss();
                    progressDialog = ProgressDialog.show(appUtil.context, shownTitle, shownMessage);
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
    }


    /**
     * 진행 팝업 표시, 총 갯수 입력
     */
    public void showProgressWithMax(String title, String message, final int max) {
        if (activity == null) return;

        // 초기화
        if (title == null) title = "처리 중입니다(Processing)...";
        if (message == null) message = "잠시만 기다려주세요(Please wait)...";

        final String shownTitle = title;
        final String shownMessage = message;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A horizontal bar running from 0 to max that the user can cancel. It also
                    // dismisses an earlier dialog before it replaces the field.
                    if (progressDialog != null) progressDialog.dismiss();
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(shownTitle);
                    progressDialog.setMessage(shownMessage);
                    progressDialog.setCancelable(true);
                    // incrementProgress adds to the bar against this limit; with max 10, ten calls
                    // of incrementProgress(1) fill it.
                    progressDialog.setMax(max);
                    progressDialog.show();
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * 제목 업데이트
     */
    public void updateTitle(final String title) {
        try {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null) progressDialog.setTitle(title);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Message 업데이트
     */
    public void updateMessage(final String message) {
        try {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null) progressDialog.setMessage(message);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * 진행 카운트 증가
     */
    public void incrementProgress(final int value) {
        try {
            // Posted like the updates, so it runs after a show posted before it.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null) progressDialog.incrementProgressBy(value);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * 진행 팝업 dismiss
     */
    public void dismissProgress() {
        // A zero-delay post is still queued even when called on the main thread, unlike
        // runOnUiThread, which runs at once there, so this runs after work already posted, such as
        // a pending show.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing to dismiss; waiting here on the main thread would never end
                    if (progressDialog == null) return;
                    progressDialog.dismiss();
                    // Clearing the field makes later updates and increments skip, and keeps a
                    // later show from dismissing this dialog again.
                    progressDialog = null;
                } catch (Exception e) { e.printStackTrace(); }
            }
        }, 0);
    }
}
