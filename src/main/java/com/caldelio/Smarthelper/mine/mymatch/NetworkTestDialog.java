/*
 * Shows a modal dialog that reads and writes the simulated network settings kept by
 * NetworkTestHelper. show() initialises the helper, inflates the layout, fills the view fields in
 * bindViews, paints them in refreshUi and wires the buttons. bindViews must therefore run before
 * the other two, or they hit null fields. Applying a preset writes delay, failure rate or
 * always-fail through the helper and then calls refreshUi. refreshUi works out the checked radio
 * from the stored values, not from the click. The heartbeat buttons toggle a separate failure flag
 * and refresh only the heartbeat line.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelio.Smarthelper.R;

/**
 * 网络测试配置弹窗
 * 功能：
 * - 展示当前配置与统计信息
 * - 提供网络条件快捷设置（正常/2G/3G/断网/自定义）
 * - 提供心跳故障模拟（中断/恢复）
 */
public class NetworkTestDialog {

    public Context context;
    /**
     * Null until show() runs, which is why dismiss() checks it before use.
     */
    public AlertDialog dialog;

    // UI 组件
    public TextView configText;
    public TextView statsText;
    public TextView heartbeatStatusText;
    public RadioGroup modeGroup;
    public RadioButton normalRadio;
    public RadioButton radio2G;
    public RadioButton radio3G;
    public RadioButton offlineRadio;
    public RadioButton customRadio;
    public Button simulateFailButton;
    public Button recoverButton;
    public Button applyButton;
    public Button closeButton;

    /**
     * Only stores the context; the helper, views and dialog are not set up until show() is called.
     */
    public NetworkTestDialog(Context context) {
        this.context = context;
    }

    /**
     * 显示弹窗
     */
    public void show() {
        // Initialised first because refreshUi below reads the helper's current state.
        NetworkTestHelper.init(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("🔧 网络测试工具");

        // 加载弹窗布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the builder attaches it as the dialog's content.
        View view = inflater.inflate(R.layout.dialog_network_test_config, null);
        builder.setView(view);

        // 初始化控件
        bindViews(view);

        // 初始化数据
        refreshUi();

        // 注册事件
        bindListeners();

        // 创建弹窗
        dialog = builder.create();
        // Taps outside the dialog do not close it; the close button calls dismiss() instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 绑定控件
     */
    public final void bindViews(View view) {
        configText = view.findViewById(R.id.config_text);
        statsText = view.findViewById(R.id.stats_text);
        modeGroup = view.findViewById(R.id.mode_group);
        normalRadio = view.findViewById(R.id.normal_radio);
        radio2G = view.findViewById(R.id.radio_2g);
        radio3G = view.findViewById(R.id.radio_3g);
        offlineRadio = view.findViewById(R.id.offline_radio);
        customRadio = view.findViewById(R.id.custom_radio);
        applyButton = view.findViewById(R.id.apply_button);
        closeButton = view.findViewById(R.id.close_button);
        simulateFailButton = view.findViewById(R.id.simulate_fail_button);
        recoverButton = view.findViewById(R.id.recover_button);
        heartbeatStatusText = view.findViewById(R.id.heartbeat_status_text);
    }

    /**
     * 刷新 UI
     */
    public final void refreshUi() {
        // 更新配置显示
        configText.setText(NetworkTestHelper.getCurrentConfig());
        statsText.setText(NetworkTestHelper.getStats());
        updateHeartbeatStatus();

        // 根据当前状态选中对应的 RadioButton
        if (!NetworkTestHelper.isTestModeEnabled()) {
            // With test mode off, the stored delay and rate are ignored, so turning test mode off
            // is enough to show Normal.
            normalRadio.setChecked(true);
        } else if (NetworkTestHelper.getCurrentFailureRate() < 100 && (NetworkTestHelper.getCurrentDelay() >= 3000 || NetworkTestHelper.getCurrentFailureRate() >= 80)) {
            // Checked before 3G because every 2G case would also pass the 3G test; e.g. delay 2000
            // with rate 90 lands here through the rate test, and the 2G preset of 3000 ms and 80%
            // matches both.
            radio2G.setChecked(true);
        } else if (NetworkTestHelper.getCurrentFailureRate() < 100 && (NetworkTestHelper.getCurrentDelay() >= 1000 || NetworkTestHelper.getCurrentFailureRate() >= 50)) {
            // Reached for delay 1000-2999 or rate 50-79 while the rate is below 100; the 3G preset
            // of 1000 ms and 50% lands here.
            radio3G.setChecked(true);
        } else if (NetworkTestHelper.getCurrentFailureRate() == 100 && NetworkTestHelper.getCurrentDelay() < 5000) {
            // Always-fail (rate 100) is offline, unless it comes with the custom mode's 5 s delay.
            offlineRadio.setChecked(true);
        } else {
            // Catches everything else, e.g. rate 100 with delay 5000 from the custom preset, or
            // test mode on with low values such as 500 ms and 20%.
            customRadio.setChecked(true);
        }
    }

    /**
     * 绑定监听器
     */
    public final void bindListeners() {
        // 应用按钮
        applyButton.setOnClickListener(v -> applyNetworkSelection());

        // 关闭按钮
        closeButton.setOnClickListener(v -> dismiss());

        // 模拟心跳失败
        simulateFailButton.setOnClickListener(v -> onSimulateFailClick(v));

        // 恢复正常
        recoverButton.setOnClickListener(v -> onRecoverClick(v));
    }
  
    /**
     * 应用网络模式（根据用户选择）
     */
    public final void applyNetworkSelection() {
        // Returns -1 when no radio is checked, which falls to the default branch.
        int checkedId = modeGroup.getCheckedRadioButtonId();

        switch (checkedId) {
            case R.id.normal_radio:
                // Only turns test mode off and leaves the stored delay and rate as they are.
                NetworkTestHelper.disableTestMode(context);
                showToast("已切换到：正常网络");
                break;

            case R.id.radio_2g:
                NetworkTestHelper.enableTestMode(context);
                NetworkTestHelper.setNetworkDelay(context, 3000);
                NetworkTestHelper.setFailureRate(context, 80);
                showToast("已切换到：2G网络（3s延迟，80%失败）");
                break;

            case R.id.radio_3g:
                NetworkTestHelper.enableTestMode(context);
                NetworkTestHelper.setNetworkDelay(context, 1000);
                NetworkTestHelper.setFailureRate(context, 50);
                showToast("已切换到：3G网络（1s延迟，50%失败）");
                break;

            case R.id.offline_radio:
                NetworkTestHelper.enableTestMode(context);
                NetworkTestHelper.setAlwaysFail(context, true);
                showToast("已切换到：完全断网（100%失败）");
                break;

            case R.id.custom_radio:
                NetworkTestHelper.enableTestMode(context);
                NetworkTestHelper.setNetworkDelay(context, 5000);
                NetworkTestHelper.setAlwaysFail(context, true);
                showToast("已切换到：自定义（5s延迟，100%失败）");
                break;

            default:
                showToast("请选择网络条件");
                // Returns before refreshUi because no setting was changed.
                return;
        }

        refreshUi();
    }

    /**
     * Turns on the heartbeat failure flag, turning on test mode first when it was off.
     */
    private void onSimulateFailClick(View view) {
        // 确保测试模式已启用
        if (!NetworkTestHelper.isTestModeEnabled()) {
            NetworkTestHelper.enableTestMode(context);
            showToast("已启用测试模式");
        }

        // 启用心跳模拟失败
        NetworkTestHelper.setSimulateHeartbeatFailure(context, true);

        showToast("心跳模拟：已中断（每30秒心跳将失败）");
        // Refreshes only the heartbeat line and its buttons, not the config text or the radio
        // selection.
        updateHeartbeatStatus();
    }

    private void onRecoverClick(View view) {
        // 关闭心跳模拟失败
        NetworkTestHelper.setSimulateHeartbeatFailure(context, false);

        showToast("心跳模拟：已恢复（心跳将正常）");
        updateHeartbeatStatus();
    }

    /**
     * 显示提示
     */
    public final void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        Dialog dialog = this.dialog;
        // Guards calls made before show() or after the dialog has already closed.
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * 更新心跳状态显示
     */
    public final void updateHeartbeatStatus() {
        if (NetworkTestHelper.isSimulatingHeartbeatFailure()) {
            heartbeatStatusText.setText("❌ 心跳状态：模拟中断中（失败次数：" +
                    NetworkTestHelper.getHeartbeatFailureCount() + "）");
            // ARGB value; the 0xFF top byte makes the colour fully opaque.
            heartbeatStatusText.setTextColor(0xFFFF5722);  // 红色警告色
            // Only one of the two heartbeat buttons is enabled at a time, matching the current
            // flag.
            simulateFailButton.setEnabled(false);
            recoverButton.setEnabled(true);
        } else {
            heartbeatStatusText.setText("✅ 心跳状态：正常");
            heartbeatStatusText.setTextColor(0xFF4CAF50);  // 绿色正常色
            simulateFailButton.setEnabled(true);
            recoverButton.setEnabled(false);
        }
    }
}
