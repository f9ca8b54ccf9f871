/*
 * Routes the text from a scanned QR code, held by a QrCodeActivity, to one action chosen by the
 * text's prefix, or to device login when the launching intent asks for scan type 2. Most actions
 * call a backend through a service or callback object. They show and hide the activity's progress
 * indicator, then either finish the activity or restart the camera preview so the user can scan
 * again. The current player's mPlayer.Id goes into every request. Text with no known prefix opens
 * a result screen showing the raw string.
 */
package match.scan;

import android.content.Context;
import android.content.Intent;

import app.account.LoginByMigrateCodeRequest;
import app.callback2.LoadingOverListener;
import app.friend.FriendApi;
import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.mine.mymatch.DeviceLoginActivity;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.match.AddSucA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.InfoAction;
import com.caldelio.helper.network.action.PointAction;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeResultActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class QrCodeHandler implements ApiParamKeys {

    /**
     * Owner of the scan; supplies the player, progress display, preview restart and finish used by
     * every handler.
     */
    public final QrCodeActivity activity;
    public final MatchJoinService matchService;

    public QrCodeHandler(QrCodeActivity activity) {
        this.activity = activity;
        this.matchService = MatchJoinService.getInstance();
    }

    /**
     * The scan_type check runs first, so with type 2 any text, including the known prefixes, goes
     * to device login. A missing extra defaults to 0.
     */
    public void handleScanResult(final String scanResult) {
        if (activity.getIntent().getIntExtra("scan_type", 0) == 2) {
            openDeviceLogin(scanResult);
            return;
        }
        if (scanResult.startsWith("add_match:")) {
            handleAddMatch(scanResult);
        } else if (scanResult.startsWith("add_friend:")) {
            handleAddFriendCode(scanResult);
        } else if (scanResult.startsWith("https://m.scanapp.example/appinstall.html?c=")) {
            handleAppInstallCode(scanResult);
        } else if (scanResult.startsWith("https://m.scanapp.example/index.html?f=invite&p=")) {
            try {
                // Takes the text after the first "p=", which ends the prefix. If nothing follows
                // it, split drops the trailing empty string, index 1 throws, and the exception is
                // swallowed, so the scan is ignored.
                String params = scanResult.split("p=")[1];
                handleTeacherInvite(params);
            } catch (Exception ignored) {
            }
        } else if (scanResult.startsWith("scanapp://migrate?c=")) {
            handleMigrate(scanResult);
        } else {
            // Fallback for unrecognised text: the raw string is shown on a result screen and the
            // scanner closes.
            Intent resultIntent = new Intent(activity, QrCodeResultActivity.class);
            resultIntent.putExtra("result", scanResult);
            activity.startActivity(resultIntent);
            activity.finish();
        }
    }

    public final void handleAddMatch(final String scanResult) {
        // replace removes every occurrence of the prefix, not just the leading one.
        final String matchId = scanResult.replace("add_match:", "");
        matchService.joinMatch(activity.mPlayer.Id, matchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The progress indicator appears as soon as the subscription starts,
                        // before the request runs on the io scheduler.
                        activity.showProgress();
                    }

                    @Override
                    public void onNext(@NonNull String responseStr) {
                        // Any response containing "SUC" counts as success. The preference flag is
                        // written with commit, which writes at once, before the activity finishes.
                        if (responseStr.contains("SUC")) {
                            activity
                                    .getSharedPreferences("modifyFileName", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("unfinished_matches_changed", true)
                                    .commit();
                            Intent resultIntent = new Intent(activity, AddSucA.class);
                            resultIntent.putExtra("match_id", matchId);
                            activity.startActivity(resultIntent);
                            activity.finish();
                        } else {
                            // On a non-success response the scanner stays open for another try.
                            // The progress indicator is hidden later in onComplete.
                            activity.restartPreview();
                        }
                    }

                    @Override
                    public void onComplete() {
                        activity.hideProgress();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // RxJava calls either onComplete or onError, not both, so the progress
                        // indicator is hidden here as well.
                        activity.hideProgress();
                        activity.restartPreview();
                    }
                });
    }

    public final void handleAddFriendCode(final String scanResult) {
        final String friendId = scanResult.replace("add_friend:", "");

        // Scanning your own code shows an error and returns before any request. The activity stays
        // open.
        if (activity.mPlayer.Id.equals(friendId)) {
            ToastUtils.showToastText(activity, activity.getString(R.string.add_friends_yourself_error));
            return;
        }

        activity.showProgress();
        FriendApi.getDefault().requestFriend(new NetworkCallback<ResultSuccess>() {

            @Override
            public void onSuccess(ResultSuccess result) {
                if (result != null) {
                    // A non-null result leads to a second request for the friend's details. A null
                    // result lets the user scan again.
                    addFriend(friendId);
                } else {
                    activity.restartPreview();
                }
            }

            @Override
            public void onError(String errorInfo) {
                activity.restartPreview();
            }

            @Override
            public void onFail(Object event) {
                activity.restartPreview();
            }

            @Override
            public void onFinish() {
                // The progress indicator shown before the request is hidden here, whichever
                // outcome callback ran.
                activity.hideProgress();
            }

        }, activity.mPlayer.Id, friendId, "1");
    }

    public final void handleAppInstallCode(final String scanResult) {
        final String invitedPlayerId = scanResult.replace("https://m.scanapp.example/appinstall.html?c=", "");

        // Unlike the self-add check for friends, a self-invite also closes the scanner.
        if (activity.mPlayer.Id.equals(invitedPlayerId)) {
            ToastUtils.showToastText(activity, activity.getString(R.string.scan_error));
            activity.finish();
            return;
        }

        PointAction.newInstance().addPoint(new NetworkCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String str;
                // Only a result containing this exact code string counts as a successful invite.
                // Either way the activity finishes after the toast.
                if (result.contains("R.800120.SUC.01")) {
                    str = activity.getString(R.string.invent_success);
                } else {
                    str = activity.getString(R.string.scan_error);
                }
                ToastUtils.showToastText(activity, str);
                activity.finish();
            }

            @Override
            public void onError(String errorInfo) {
                ToastUtils.showToastText(activity, activity.getString(R.string.scan_error));
                activity.finish();
            }

            @Override
            public void onFail(Object event) {
                // A failure here restarts the preview instead of finishing, unlike onError, which
                // closes the scanner.
                activity.restartPreview();
            }
        }, activity.mPlayer.Id, invitedPlayerId);
    }

    public final void handleTeacherInvite(final String teacherInfo) {
        // teacherInfo is the text after the invite prefix, passed unchanged. No progress is shown,
        // and the activity is neither finished nor restarted, so the scanner stays in its current
        // state.
        InfoAction.getInstance().addTeacher(new NetworkCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.contains("SUC")) {
                    ToastUtils.showToastResId(activity, R.string.add_teacher_sucess);
                } else {
                    ToastUtils.showToastResId(activity, R.string.add_teacher_fail);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                ToastUtils.showToastResId(activity, R.string.add_teacher_fail);
            }
        }, activity.mPlayer.Id, teacherInfo);
    }

    public final void openDeviceLogin(String qrCode) {
        // The scanner activity is not finished, so it stays under the device login screen.
        Intent i = new Intent(activity, DeviceLoginActivity.class);
        i.putExtra("QRCode", qrCode);
        activity.startActivity(i);
    }

    public final void handleMigrate(String scanResult) {
        // Strip the 20-character migrate prefix to get the transfer code
        final String transferCode = scanResult.substring(20);
        activity.showProgress();
        new LoginByMigrateCodeRequest().getMessage(activity, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                activity.hideProgress();
                // A null result logs one event and returns without a toast or a preview restart.
                // The progress indicator is already hidden above.
                if (result == null) {
                    ActionRegistry.getEventLogAction().getMessage(activity, null, "2034.02");
                    return;
                }
                ActionRegistry.getEventLogAction().getMessage(activity, null, "2034.03");

                String message = result.toString();
                // The first matching substring picks the message, so the order matters. Every
                // non-null result, including one matching no listed code, ends in a toast and a
                // restarted preview.
                if (message.contains("ERR.01") || message.contains("ERR.21") || message.contains("ERR.24")) {
                    ToastUtils.showToastResId(activity, R.string.the_migration_code_has_expired);
                } else if (message.contains("ERR.22")) {
                    ToastUtils.showToastResId(activity, R.string.please_back_up_the_data);
                } else if (message.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(activity, R.string.the_network_conection_is_not_available);
                } else if (message.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(activity, R.string.the_network_conection_is_slow);
                } else {
                    ToastUtils.showToastResId(activity, R.string.the_migrate_failed_please_try_again);
                }
                activity.restartPreview();
            }
        }, transferCode, CommonUtils.resetDeviceId(activity), "1");
    }

    public final void addFriend(String friendId) {
        // Only success is handled here. It posts an ImHomeActivity.AddEvent wrapping the returned
        // Friend on the default EventBus for its subscribers, then closes the scanner.
        FriendApi.getDefault().getFriendInfo(new NetworkCallback<Friend>() {
            @Override
            public void onSuccess(Friend result) {
                ToastUtils.showToastText(activity, activity.getString(R.string.invent_success1));
                ImHomeActivity.AddEvent addEvent = new ImHomeActivity.AddEvent(result);
                EventBus.getDefault().post(addEvent);
                activity.finish();
            }
        }, activity.mPlayer.Id, friendId);
    }
}
