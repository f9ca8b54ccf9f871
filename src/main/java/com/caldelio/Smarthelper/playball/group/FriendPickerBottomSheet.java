/*
 * Shows the user's friend list in a dialog where friends can be picked up to a limit, or added by
 * scanning a QR code, and hands the chosen friends to a callback on confirm. newInstance puts the
 * user id, limit and already-added ids into the arguments and the callback into a static field;
 * onCreate reads the arguments back, and onViewCreated wires the buttons and starts the friend
 * load. friendsList and selectedIds are shared state: the load replaces the list, a scan result
 * prepends a row and selects it, a row tap toggles an id, and confirm resolves the selected ids
 * against the list. The adapter reads both sets by position on every bind, so each change is
 * followed by a notify call.
 */
package com.caldelio.Smarthelper.playball.group;

import app.friend.FriendApi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.im.beans.ResultGetMyFriends;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import io.rong.imlib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择或扫码添加球友
 */
public class FriendPickerBottomSheet extends DialogFragment {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int RC_CAMERA = 200;

    public interface Callback {
        void onFriendsSelected(List<Friend> selectedFriends);
    }

    /**
     * Held in a static field, not in the arguments, so every instance shares whichever callback
     * the last newInstance call set; onDismiss clears it.
     */
    private static Callback sCallback;

    private String userId;
    private int maxSelectable;
    /**
     * Ids already in the caller's list; their rows are drawn dimmed and ignore taps. onCreate
     * replaces this set from the arguments.
     */
    private Set<String> addedFriendIds = new HashSet<>();

    private RecyclerView rvFriends;
    private ProgressBar pbLoading;
    private TextView tvSelectedCount;
    /**
     * The adapter reads rows by position, so each change here (reassigned by the load, prepended
     * by a scan) must be followed by a notify call.
     */
    private List<Friend> friendsList = new ArrayList<>();
    private FriendPickerAdapter adapter;
    /**
     * Selection is kept by id, not by position, so it stays valid when the load reorders or
     * replaces the list.
     */
    private final Set<String> selectedIds = new HashSet<>();

    /**
     * Result follows list order, not selection order: list [A, B, C] with selection {C, A} gives
     * [A, C]; a selected id with no row in the list is dropped.
     */
    private List<Friend> getSelectedFriends() {
        List<Friend> result = new ArrayList<>();
        for (Friend f : friendsList) {
            if (selectedIds.contains(f.FriendId)) result.add(f);
        }
        return result;
    }

    /**
     * A null id list becomes an empty one, and it is copied into an ArrayList because
     * putStringArrayList takes that type.
     */
    public static FriendPickerBottomSheet newInstance(
            String userId, int maxSelectable, List<String> addedFriendIds, Callback callback) {
        sCallback = callback;
        FriendPickerBottomSheet sheet = new FriendPickerBottomSheet();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putInt("maxSelectable", maxSelectable);
        args.putStringArrayList("addedFriendIds",
                new ArrayList<>(addedFriendIds != null ? addedFriendIds : new ArrayList<>()));
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_friend_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvSelectedCount = view.findViewById(R.id.tvSelectedCount);
        // Starts at zero to match the empty selection; taps and scans rewrite it with the current
        // count.
        tvSelectedCount.setText("已选 0 人");

        // Confirm reports the selection even when it is empty, and calls the callback before
        // dismiss because onDismiss clears it.
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            if (sCallback != null) sCallback.onFriendsSelected(getSelectedFriends());
            dismiss();
        });

        view.findViewById(R.id.btnScan).setOnClickListener(v -> showScanTipDialog());

        pbLoading = view.findViewById(R.id.pbLoading);
        rvFriends = view.findViewById(R.id.rvFriends);
        rvFriends.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new FriendPickerAdapter();
        rvFriends.setAdapter(adapter);

        // Runs after the adapter is attached, so the notify in onSuccess has an adapter to
        // refresh.
        loadFriends();
    }

    private void loadFriends() {
        pbLoading.setVisibility(View.VISIBLE);
        rvFriends.setVisibility(View.GONE);
        FriendApi.getDefault().getMyFriends(new NetworkCallback<ResultGetMyFriends>() {
            @Override
            public void onSuccess(ResultGetMyFriends result) {
                // The response can arrive after the fragment is removed; then its views are no
                // longer shown and nothing is touched.
                if (!isAdded()) return;
                pbLoading.setVisibility(View.GONE);
                rvFriends.setVisibility(View.VISIBLE);
                // Selected rows, including friends added by scanning before the load finished,
                // are kept at the top.
                List<Friend> kept = new ArrayList<>();
                Set<String> keptIds = new HashSet<>();
                for (Friend f : friendsList) {
                    // keptIds.add returns false for a repeated id, so each selected friend is kept
                    // once; e.g. list [Q scanned and selected, X unselected] with response [X, Q,
                    // Y] becomes [Q, X, Y].
                    if (selectedIds.contains(f.FriendId) && keptIds.add(f.FriendId)) kept.add(f);
                }
                if (result != null && result.FriendList != null && !result.FriendList.isEmpty()) {
                    // The response's friends follow the kept rows, without duplicates.
                    for (Friend f : result.FriendList) {
                        if (!keptIds.contains(f.FriendId)) kept.add(f);
                    }
                    friendsList = kept;
                } else {
                    // An empty or missing response keeps only the selected rows, not old ones.
                    friendsList = kept;
                }
                // A full refresh, since rows may have moved, appeared or gone.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Restores the same visibility as onSuccess but leaves the list as it is, so the
                // spinner is cleared on whatever path reaches onFinish.
                if (!isAdded()) return;
                pbLoading.setVisibility(View.GONE);
                rvFriends.setVisibility(View.VISIBLE);
            }
        }, userId, "1");
    }

    private void showScanTipDialog() {
        // The dialog needs a context, which is null once the fragment is detached; then the tap
        // does nothing.
        if (getContext() == null) return;
        new AlertDialog.Builder(getContext())
                .setTitle("添加球友")
                .setMessage("请让球友打开 Example APP，点击\"我的\" → \"我的二维码\"，出示二维码名片后扫描。")
                .setPositiveButton("开始扫描", (d, w) -> { d.dismiss(); startScan(); })
                .setNegativeButton("取消", null)
                .show();
    }

    private void startScan() {
        // Same limit as a row tap: with maxSelectable 3 and three ids selected, the scan does not
        // start and a toast is shown.
        if (selectedIds.size() >= maxSelectable) {
            ToastUtils.showToastText(getContext(), "名额已满");
            return;
        }
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
            // Started without a request code; this class takes a scanned friend only through
            // onQrCodeResult.
            startActivity(new Intent(getContext(), QrCodeActivity.class));
        } else {
            // A non-cancelable explanation comes first, and the system request is made only if the
            // user presses confirm.
            new android.app.AlertDialog.Builder(getContext())
                    .setTitle(R.string.apply_jurisdiction)
                    .setMessage(R.string.apply_jurisdiction_message)
                    .setPositiveButton("确定", (d, w) -> requestPermissions(
                            new String[]{Manifest.permission.CAMERA}, RC_CAMERA))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only CAMERA is requested; on a grant startScan
        // runs again, rechecking the limit and the permission, and a denial does nothing.
        if (requestCode == RC_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    /**
     * Priority 1 puts this ahead of default-priority subscribers, and main-thread delivery lets it
     * touch views; flagged is set even when the event is then ignored.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onQrCodeResult(ImHomeActivity.AddEvent event) {
        event.flagged = true;
        Friend f = event.friend;
        if (f == null || TextUtils.isEmpty(f.FriendId)) return;
        // A friend already in the list is skipped without being selected.
        for (Friend existing : friendsList) {
            if (existing.FriendId.equals(f.FriendId)) return;  // 已在列表中，静默跳过
        }
        // The new row goes to the top and is selected at once; notifyItemInserted(0) shifts the
        // other rows instead of rebinding all of them.
        friendsList.add(0, f);
        selectedIds.add(f.FriendId);
        adapter.notifyItemInserted(0);
        tvSelectedCount.setText("已选 " + selectedIds.size() + " 人");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so the size is set here: full screen width and
        // 70% of the height, e.g. 1400 px on a 2000 px tall screen.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(
                    getResources().getDisplayMetrics().widthPixels,
                    (int) (getResources().getDisplayMetrics().heightPixels * 0.7)
            );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created. A missing limit defaults to 3, and
        // missing ids leave the added set empty.
        setStyle(STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            maxSelectable = getArguments().getInt("maxSelectable", 3);
            ArrayList<String> ids = getArguments().getStringArrayList("addedFriendIds");
            if (ids != null) addedFriendIds = new HashSet<>(ids);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册实例方法订阅者，确保 ImHomeActivity.AddEvent 在页面存活期间可被接收
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal, confirm or cancel, so a later confirm cannot reach the old
        // caller.
        sCallback = null;
    }

    /**
     * An inner class that reads the fragment's friendsList, selectedIds, addedFriendIds and
     * maxSelectable directly.
     */
    public class FriendPickerAdapter extends RecyclerView.Adapter<FriendPickerAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_simple_friend, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Friend f = friendsList.get(position);
            // The remark is shown instead of the name when it is not empty.
            String name = TextUtils.isEmpty(f.Remark) ? f.Name : f.Remark;
            holder.tvUsername.setText(name);
            if (!TextUtils.isEmpty(f.AvgScores)) holder.tvAvg.setText(f.AvgScores + "杆");
            else holder.tvAvg.setText("");
            holder.tvCourse.setText(f.LastCourseName != null ? f.LastCourseName : "");
            CommonUtils.loadIcon(getContext(), f.Icon, holder.ivPhoto);
            CommonUtils.setLogoByIndex(holder.ivUserGrand, f.Grade);

            // Colours are ARGB and set on every bind; alpha 0xB3 is 179 of 255, about 70%.
            holder.tvUsername.setTextColor(0xFFFFFFFF);
            holder.tvText.setTextColor(0xB3FFFFFF);
            holder.tvAvg.setTextColor(0xCCFFFFFF);
            holder.tvCourse.setTextColor(0xB3FFFFFF);

            // This local means the friend is already in the caller's list, not the fragment's
            // attach state.
            boolean isAdded = addedFriendIds.contains(f.FriendId);
            final boolean isSelected = selectedIds.contains(f.FriendId);

            holder.itemView.setAlpha(isAdded ? 0.4f : 1.0f);
            // The listener reads selectedIds again rather than the isSelected value captured at
            // bind, because the set can change between bind and tap; adding at the limit shows a
            // toast and changes nothing.
            holder.itemView.setOnClickListener(v -> {
                if (isAdded) return;
                if (selectedIds.contains(f.FriendId)) {
                    selectedIds.remove(f.FriendId);
                } else {
                    if (selectedIds.size() >= maxSelectable) {
                        ToastUtils.showToastText(getContext(), "已达名额上限");
                        return;
                    }
                    selectedIds.add(f.FriendId);
                }
                tvSelectedCount.setText("已选 " + selectedIds.size() + " 人");
                // getAdapterPosition gives the row's current position even after scans have
                // prepended rows; the rebind repaints the highlight.
                notifyItemChanged(holder.getAdapterPosition());
            });
            // Selected rows get a white tint at alpha 0x33 (about 20%); others are transparent.
            holder.itemView.setBackgroundColor(isSelected ? 0x33FFFFFF : 0x00000000);
        }

        @Override
        public int getItemCount() { return friendsList.size(); }

        public class VH extends RecyclerView.ViewHolder {
            ImageView ivPhoto;
            ImageView ivUserGrand;
            TextView tvUsername;
            TextView tvText;
            TextView tvAvg;
            TextView tvCourse;

            public VH(@NonNull View itemView) {
                super(itemView);
                ivPhoto = itemView.findViewById(R.id.iv_photo);
                ivUserGrand = itemView.findViewById(R.id.iv_user_grand);
                tvUsername = itemView.findViewById(R.id.tv_username);
                tvText = itemView.findViewById(R.id.text);
                tvAvg = itemView.findViewById(R.id.tv_avg);
                tvCourse = itemView.findViewById(R.id.tv_course);
            }
        }
    }
}
