/*
 * Base fragment that loads the cached player in onActivityCreated and shows a loading dialog on
 * demand. Permission results go to EasyPermissions, and a denial opens the app settings.
 */
package com.caldelio.helper.config;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.VooCache;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.account.PlayerStore;

public abstract class BaseF extends Fragment implements EasyPermissions.PermissionCallbacks {

    public VooCache vooCache;
    public Player player;
    public LoadingDialog progressDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // vooCache and player are set only here, so they are still null in onCreate and
        // onCreateView, which run earlier.
        vooCache = VooCache.get(getActivity());
        player = PlayerStore.loadFrom(vooCache);
    }

    /**
     * 开启loading
     */
    public void showProgressDialog(int resid) {
        showProgress(getResources().getString(resid));
    }

    /**
     * 加载progress对话框的方法
     */
    public void showProgress(String message) {
        // The dialog is created on the first call and reused by later ones.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * 关闭loading
     */
    public void dismissProgressDialog() {
        // Does nothing until showProgress has created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the framework call, results go to EasyPermissions, which calls
        // onPermissionsGranted or onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial, for any request code, opens the app settings dialog built from this
        // fragment.
        new AppSettingsDialog.Builder(this).build().show();
    }
}
