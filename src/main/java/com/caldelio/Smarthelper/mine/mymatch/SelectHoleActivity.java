/*
 * Screen where the player picks the starting hole for the cached match, showing one or two
 * nine-hole sections (out and in). onCreate loads the match from MyMatchCache and binds the views;
 * once the write-storage permission is held, it runs loadHoleData and then loadHoles. loadHoles
 * either fetches the course's branches over the network and turns the matching ones into HoleInfo
 * lists through parseHoleData, or builds default nine-hole lists with generateMockHoles.
 * renderHoleData lays each non-empty list into a 3x3 grid whose cells carry their HoleInfo as tag,
 * and taps go through onClick to highlightHole, which keeps selectedHole current. Confirm writes
 * the chosen hole name into the cached match as StartHole and opens the scoring screen for that
 * match.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.mine.mymatch.bean.HoleInfo;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;

import java.util.ArrayList;
import java.util.List;

import app.mymatch.MyMatchCache;

/**
 * 选择出发洞页面
 * 支持单场和双场（A场+B场）
 */
public class SelectHoleActivity extends BaseA {

    public LinearLayout headerLayout;
    public LinearLayout outHoleLayout;  // A场
    public LinearLayout inHoleLayout;   // B场
    public TextView outLabel;           // A场标签
    public TextView inLabel;            // B场标签
    public Button confirmButton;
    /**
     * Match read from MyMatchCache in onCreate; its OutId, InId, CourseId and names drive which
     * sections appear and how holes are named.
     */
    public MyMatchItem currentMatch;
    /**
     * Set only by highlightHole; the first rendered grid's first cell sets it by default, and
     * confirm refuses to proceed while it is null.
     */
    public HoleInfo selectedHole;       // 当前选中的洞
    public Typeface bebasTypeface;
    /**
     * Every hole column added by fillHoleGrid, so highlightHole can reset all of them before
     * marking one; each entry is a LinearLayout from item_hole.
     */
    public List<View> holeViews = new ArrayList<>();
    /**
     * Both lists are replaced or cleared by the loaders; an empty list makes renderHoleData hide
     * that section and its label.
     */
    public List<HoleInfo> outHoles = new ArrayList<>();  // A场洞列表
    public List<HoleInfo> inHoles = new ArrayList<>();   // B场洞列表
    /**
     * Set to true at the end of parseHoleData.
     */
    public boolean holesParsed = false;  // 标记接口洞数据是否已解析

    /**
     * Each setup step sits in its own try so a failure in one does not stop the rest; a failed
     * step leaves its field null or at its default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置布局
        try {
            this.setContentView(R.layout.activity_select_hole);
        } catch (Exception e) {
        }
        
        try {
            // 设置标题栏
            title(R.string.title_select_hole);
            backWord(R.string.back);
        } catch (Exception e) {
        }
        
        try {
            // 加载字体
            bebasTypeface = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue-Regular.ttf");
        } catch (Exception e) {
            bebasTypeface = null;
        }
        
        // 获取当前比赛数据
        try {
            // Must run before initViews, which reads currentMatch to fill the section labels.
            currentMatch = MyMatchCache.getInstance().load(mContext);
        } catch (Exception e) {
        }
        
        // 初始化界面
        try {
            // If this throws, the view fields stay null and later rendering errors are caught and
            // logged in renderHoleData.
            initViews();
        } catch (Exception e) {
        }
        
        // 检测存储权限
        if (!checkStoragePermission()) {
            // Without the permission, loading waits for the dialog; both of its buttons finish
            // this screen.
            return; // 权限检测失败则不继续执行
        }
        
        // 加载洞数据
        loadHoleData();
    }

    /**
     * 初始化界面视图
     */
    public final void initViews() {
        // 获取布局组件
        headerLayout = (LinearLayout) findViewById(R.id.selecthole_header);
        outHoleLayout = (LinearLayout) findViewById(R.id.selecthole_out_holes);
        inHoleLayout = (LinearLayout) findViewById(R.id.selecthole_in_holes);
        outLabel = (TextView) findViewById(R.id.selecthole_out_label);
        inLabel = (TextView) findViewById(R.id.selecthole_in_label);
        confirmButton = (Button) findViewById(R.id.selecthole_btn_confirm);
        
        // 设置场区名称
        if (currentMatch != null) {
            // Falls back to the fixed labels when a name is null; an empty name is still shown as
            // empty.
            outLabel.setText(currentMatch.OutName != null ? currentMatch.OutName : "A场");
            inLabel.setText(currentMatch.InName != null ? currentMatch.InName : "B场");
        }
        
        // 绑定事件
        confirmButton.setOnClickListener(this);
    }

    /**
     * 检测存储权限，未授权时弹出提示对话框
     */
    public final boolean checkStoragePermission() {
        // Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it shows the
        // dialog and returns false without requesting anything itself.
        if (ContextCompat.checkSelfPermission(this, 
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showStoragePermissionDialog();
            return false;
        }
        return true;
    }

    /**
     * 显示存储权限请求对话框
     */
    public final void showStoragePermissionDialog() {
        // The dialog cannot be cancelled, so the user must pick one of the two buttons, and each
        // of them ends this activity.
        new AlertDialog.Builder(this)
                .setTitle("需要存储权限")
                .setMessage("读取比赛数据需要存储权限，请在设置中允许访问设备存储")
                .setPositiveButton("去设置", (dialog, which) -> {
                    openAppSettings(dialog, which);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    Toast.makeText(SelectHoleActivity.this, 
                            "未授权存储权限，无法读取比赛数据", Toast.LENGTH_LONG).show();
                    // Closes the screen because hole data is not loaded without the permission.
                    finish();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 打开应用权限设置页面
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens this app's system details page, identified by a package: URI built from this
        // package name, then finishes so a return starts the screen fresh.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 1001: a grant loads the holes, while a denial or an empty
        // result shows a toast and closes the screen.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadHoleData();
            } else {
                Toast.makeText(this, "未授权存储权限，无法读取比赛数据", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * 加载洞数据
     * 根据OutId/InId判断要显示的场区
     */
    public final void loadHoleData() {
        // No cached match means there is nothing to pick holes for, so the screen closes.
        if (currentMatch == null) {
            Log.e("SelectHole", "[DEBUG] loadHoleData: currentMatch 为 null");
            Toast.makeText(this, "比赛数据加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A zero id counts as no section; for example OutId=12 and InId=0 shows only the out
        // section.
        boolean hasOut = currentMatch.OutId != 0;
        boolean hasIn = currentMatch.InId != 0;

        Log.d("SelectHole", "[DEBUG] loadHoleData: OutId=" + currentMatch.OutId + ", InId=" + currentMatch.InId);
        Log.d("SelectHole", "[DEBUG] loadHoleData: hasOut=" + hasOut + ", hasIn=" + hasIn);

        // 加载洞数据
        loadHoles(hasOut, hasIn);
    }

    /**
     * 加载洞数据（调用接口或使用模拟数据）
     */
    public final void loadHoles(boolean showOut, boolean showIn) {
        // Reads currentMatch directly, so callers must have passed the null check in loadHoleData;
        // a CourseId of zero or less skips the network and uses generated holes.
        boolean useApiData = (currentMatch.CourseId > 0);  // CourseId > 0 时才调用接口
        
        if (useApiData) {
            // 尝试从接口加载洞数据
            loadHolesFromAPI(showOut, showIn);
        } else {
            // 使用模拟数据（CourseId<=0时）
            String outLetter = "";
            String inLetter = "";
            boolean usePrefix = false;
            // Same prefix rule as parseHoleData and applyMockHoles: with both names set, each must
            // be at most three characters and their first characters must differ; for example "A场"
            // and "B场" give prefixes "A" and "B".
            if (currentMatch != null) {
                String outName = currentMatch.OutName;
                String inName = currentMatch.InName;
                // Names "A场" and "A区" share the first character, so usePrefix stays false and
                // holes show as 1 to 9.
                if (outName != null && inName != null && !outName.isEmpty() && !inName.isEmpty()) {
                    String outChar = outName.substring(0, Math.min(1, outName.length()));
                    String inChar = inName.substring(0, Math.min(1, inName.length()));
                    boolean allLengthOk = outName.length() <= 3 && inName.length() <= 3;
                    if (allLengthOk && !outChar.equals(inChar)) {
                        outLetter = outChar;
                        inLetter = inChar;
                        usePrefix = true;
                    }
                } else if (outName != null && !outName.isEmpty()) {
                    if (outName.length() <= 3) {
                        outLetter = outName.substring(0, Math.min(1, outName.length()));
                        usePrefix = true;
                    }
                } else if (inName != null && !inName.isEmpty()) {
                    if (inName.length() <= 3) {
                        inLetter = inName.substring(0, Math.min(1, inName.length()));
                        usePrefix = true;
                    }
                }
            }
            // With neither section shown both lists keep their current contents, which start
            // empty, and renderHoleData hides both sections.
            if (showOut && !showIn) {
                outHoles = generateMockHoles(usePrefix ? outLetter : "");
            } else if (!showOut && showIn) {
                inHoles = generateMockHoles(usePrefix ? inLetter : "");
            } else if (showOut && showIn) {
                outHoles = generateMockHoles(usePrefix ? outLetter : "");
                inHoles = generateMockHoles(usePrefix ? inLetter : "");
            }
            renderHoleData();
        }
    }

    /**
     * 从接口加载洞数据，失败或无数据时使用模拟数据
     */
    private void loadHolesFromAPI(boolean showOut, boolean showIn) {
        // Sends "0" as the user id when no player is set on the base activity.
        String userId = (mPlayer != null) ? mPlayer.Id : "0";
        Log.d("SelectHole", "[DEBUG] loadHolesFromAPI: 调用getNewHoleList, userId=" + userId + ", courseId=" + currentMatch.CourseId);

        // 调用接口获取洞组列表
        VooTourAction.getInstance()
                .getNewHoleList(new NetworkCallback<ResultBranchList>() {
                    @Override
                    public void onSuccess(ResultBranchList data) {
                        // Branches are parsed only when the response has a non-empty Holes list;
                        // null data or an empty list goes to generated holes.
                        if (data != null && data.Holes != null && !data.Holes.isEmpty()) {
                            Log.d("SelectHole", "[DEBUG] loadHolesFromAPI: 获取球洞数据成功, Branch数量=" + data.Holes.size());
                            parseHoleData(data.Holes, showOut, showIn);
                            // Generated holes are used only when parsing matched nothing on either
                            // side; if one side matched, the other side stays empty and hidden.
                            if (outHoles.isEmpty() && inHoles.isEmpty()) {
                                applyMockHoles(showOut, showIn);
                            }
                            renderHoleData();
                        } else {
                            // The error and fail callbacks do the same, so the screen always ends
                            // up rendered with either parsed or generated holes.
                            applyMockHoles(showOut, showIn);
                            renderHoleData();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        applyMockHoles(showOut, showIn);
                        renderHoleData();
                    }

                    @Override
                    public void onFail(Object data) {
                        applyMockHoles(showOut, showIn);
                        renderHoleData();
                    }
                }, userId, String.valueOf(currentMatch.CourseId));
    }

    /**
     * 解析接口返回的洞数据
     * 根据currentMatch.OutId和InId分别取对应Branch的Hole数据
     */
    public final void parseHoleData(List<Branch> branches, boolean showOut, boolean showIn) {
        // Cleared first so repeated calls do not append to earlier results.
        outHoles.clear();
        inHoles.clear();

        // 根据OutName/InName首字母决定是否使用字母前缀
        // 如果OutName和InName首字母相同，则使用纯数字显示
        String outLetter = "";
        String inLetter = "";
        boolean usePrefix = false;

        if (currentMatch != null) {
            String outName = currentMatch.OutName;
            String inName = currentMatch.InName;

            // Only when both names are non-empty are first characters compared; otherwise the
            // single present name, if at most three characters, supplies its own prefix.
            if (outName != null && inName != null && !outName.isEmpty() && !inName.isEmpty()) {
                // 取OutName首字母
                String outChar = outName.substring(0, Math.min(1, outName.length()));
                // 取InName首字母
                String inChar = inName.substring(0, Math.min(1, inName.length()));

                // 只有场名长度≤3且首字母不同时才使用字母前缀
                boolean allLengthOk = (outName.length() <= 3) && (inName.length() <= 3);

                if (allLengthOk && !outChar.equals(inChar)) {
                    outLetter = outChar;
                    inLetter = inChar;
                    usePrefix = true;
                }
            } else if (outName != null && !outName.isEmpty()) {
                // 只有OutName，长度≤3才使用首字母
                if (outName.length() <= 3) {
                    outLetter = outName.substring(0, Math.min(1, outName.length()));
                    usePrefix = true;
                }
            } else if (inName != null && !inName.isEmpty()) {
                // 只有InName，长度≤3才使用首字母
                if (inName.length() <= 3) {
                    inLetter = inName.substring(0, Math.min(1, inName.length()));
                    usePrefix = true;
                }
            }
        }

        Log.d("SelectHole", "[DEBUG] parseHoleData: usePrefix=" + usePrefix + ", outPrefix=" + outLetter + ", inPrefix=" + inLetter);

        // 按BranchId过滤（OutId和InId是BranchId）
        String outBranchIdStr = String.valueOf(currentMatch.OutId);
        // OutId and InId are compared as strings against each branch's BranchId, so a branch with
        // a null BranchId never matches.
        String inBranchIdStr = String.valueOf(currentMatch.InId);

        Log.d("SelectHole", "[DEBUG] parseHoleData: 按BranchId过滤, OutId=" + outBranchIdStr + ", InId=" + inBranchIdStr);

        int outCounter = 0;
        int inCounter = 0;

        // A branch can match both ids when OutId equals InId; then its holes go to the out list
        // because the out check comes first.
        for (Branch branch : branches) {
            // 按BranchId判断是A场还是B场的球场
            boolean isOutBranch = showOut && branch.BranchId != null && branch.BranchId.equals(outBranchIdStr);
            boolean isInBranch = showIn && branch.BranchId != null && branch.BranchId.equals(inBranchIdStr);

            // 只显示A场时，BranchId与InId匹配的也归入A场
            if (!showIn && !isOutBranch && showOut && branch.BranchId != null && branch.BranchId.equals(inBranchIdStr)) {
                // Applies only when the in section is hidden, which from loadHoleData means InId
                // is 0, so a branch whose id is the string "0" also feeds the out list.
                isOutBranch = true;
            }

            // 取对应的Branch数据
            if ((isOutBranch || isInBranch) && branch.Hole != null) {
                // Holes are added in the order the branch lists them, and a second matching branch
                // keeps counting from where the first stopped.
                for (Hole hole : branch.Hole) {
                    HoleInfo holeInfo = new HoleInfo();
                    // HoleSerial and HolePar must be numeric strings; a NumberFormatException here
                    // is not caught in this method or in the network callback.
                    holeInfo.HoleNo = Integer.parseInt(hole.HoleSerial);
                    holeInfo.Par = Integer.parseInt(hole.HolePar);

                    // Display names come from a running counter, not the serial: a branch with
                    // serials 10 to 18 and prefix "B" yields names B1 to B9 while HoleNo keeps 10
                    // to 18.
                    if (isOutBranch) {
                        // 从1开始编号
                        outCounter++;
                        // A prefix is used only when the rule allowed it and this side has a
                        // letter; for example only InName given leaves outLetter empty, so out
                        // holes show plain numbers.
                        if (usePrefix && !outLetter.isEmpty()) {
                            holeInfo.HoleName = outLetter + outCounter;
                        } else {
                            holeInfo.HoleName = String.valueOf(outCounter);
                        }
                        outHoles.add(holeInfo);
                    } else if (isInBranch) {
                        inCounter++;
                        if (usePrefix && !inLetter.isEmpty()) {
                            holeInfo.HoleName = inLetter + inCounter;
                        } else {
                            holeInfo.HoleName = String.valueOf(inCounter);
                        }
                        inHoles.add(holeInfo);
                    }
                }
            }
        }

        Log.d("SelectHole", "[DEBUG] parseHoleData: realOutHoles.size=" + outHoles.size() + ", realInHoles.size=" + inHoles.size());
        // Marks that parsing ran, even if it produced no holes.
        holesParsed = true;
    }

    /**
     * 渲染洞数据到界面
     */
    public final void renderHoleData() {
        Log.d("SelectHole", "[DEBUG] renderHoleData: 开始渲染, outHoles.size=" + outHoles.size() + ", inHoles.size=" + inHoles.size());

        // 渲染A场（如果有）
        try {
            // Each section has its own try so a failure rendering A still lets B render.
            if (!outHoles.isEmpty()) {
                outHoleLayout.setVisibility(View.VISIBLE);
                outLabel.setVisibility(View.VISIBLE);
                fillHoleGrid(outHoleLayout, outHoles, "A");
            } else {
                outHoleLayout.setVisibility(View.GONE);
                outLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("SelectHole", "[DEBUG] renderHoleData: A场渲染失败", e);
        }

        // 渲染B场（如果有）
        try {
            if (!inHoles.isEmpty()) {
                inHoleLayout.setVisibility(View.VISIBLE);
                inLabel.setVisibility(View.VISIBLE);
                fillHoleGrid(inHoleLayout, inHoles, "B");
            } else {
                inHoleLayout.setVisibility(View.GONE);
                inLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("SelectHole", "[DEBUG] renderHoleData: B场渲染失败", e);
        }
    }

    /**
     * 填充洞按钮网格
     * 每行3个洞，9洞分3行
     * @param layout 填充容器
     * @param holes 洞数据列表
     * @param zoneName 场区名称（A/B）
     */
    public final void fillHoleGrid(LinearLayout layout, List<HoleInfo> holes, String zoneName) {
        // Clears old rows so a second render replaces the grid instead of adding to it.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        
        // 3行，每行3个洞
        for (int row = 0; row < 3; row++) {
            // Always builds exactly three rows; only the first nine holes are shown and cells past
            // the end of a shorter list keep the layout's defaults.
            View rowView = inflater.inflate(R.layout.item_hole, layout, false);
            
            for (int col = 0; col < 3; col++) {
                // Row-major index: row 1, col 2 maps to index 5, the sixth hole.
                int holeIndex = row * 3 + col;
                // For a list of 7 holes, indexes 7 and 8 in the last row are skipped.
                if (holeIndex < holes.size()) {
                    HoleInfo hole = holes.get(holeIndex);
                    
                    // 获取该列的视图
                    LinearLayout holeColumn = (LinearLayout) rowView.findViewById(getColumnLayoutId(col + 1));
                    TextView tvHoleNum = (TextView) rowView.findViewById(getHoleNameViewId(col + 1));
                    TextView tvHolePar = (TextView) rowView.findViewById(getHoleParViewId(col + 1));
                    
                    // 设置洞信息
                    tvHoleNum.setText(hole.HoleName);
                    tvHolePar.setText(String.valueOf(hole.Par));
                    
                    // 设置字体（洞名和Par都用Bebas）
                    if (bebasTypeface != null) {
                        tvHoleNum.setTypeface(bebasTypeface);
                        tvHolePar.setTypeface(bebasTypeface);
                    }
                    
                    // 绑定点击事件
                    holeColumn.setTag(hole);
                    // The HoleInfo tag is what onClick reads to know which hole was tapped.
                    holeColumn.setOnClickListener(this);
                    
                    // Never cleared here, so columns from earlier renders also stay in the list
                    // that highlightHole resets.
                    holeViews.add(holeColumn);
                    
                    // 尚未选择时默认选中第一个洞
                    if (row == 0 && col == 0 && selectedHole == null) {
                        // Only the first cell of the first grid filled while nothing is selected
                        // gets the default, so on a two-section screen the A section's first hole
                        // starts selected.
                        highlightHole(hole, holeColumn);
                    }
                }
            }
            
            layout.addView(rowView);
        }
    }
    
    /**
     * 获取列布局ID
     */
    public final int getColumnLayoutId(int col) {
        // Maps the 1-based column to the matching view id in item_hole; any other value falls back
        // to column 1, as do the two id helpers below.
        switch (col) {
            case 1:
                return R.id.item_hole_column1;
            case 2:
                return R.id.item_hole_column2;
            case 3:
                return R.id.item_hole_column3;
            default:
                return R.id.item_hole_column1;
        }
    }
    
    /**
     * 获取洞名称视图ID
     */
    public final int getHoleNameViewId(int col) {
        switch (col) {
            case 1:
                return R.id.item_hole_num1;
            case 2:
                return R.id.item_hole_num2;
            case 3:
                return R.id.item_hole_num3;
            default:
                return R.id.item_hole_num1;
        }
    }
    
    /**
     * 获取杆数视图ID
     */
    public final int getHoleParViewId(int col) {
        switch (col) {
            case 1:
                return R.id.item_hole_par1;
            case 2:
                return R.id.item_hole_par2;
            case 3:
                return R.id.item_hole_par3;
            default:
                return R.id.item_hole_par1;
        }
    }

    /**
     * 高亮显示选中的洞
     * @param hole 洞信息
     * @param holeView 洞的视图
     */
    public final void highlightHole(HoleInfo hole, View holeView) {
        // Recorded before restyling so confirm uses this hole even if a view lookup below fails.
        selectedHole = hole;
        
        // 取消之前选中的洞样式
        for (View view : holeViews) {
            // Every registered column is reset first so at most one hole looks selected.
            view.setBackgroundResource(R.drawable.bg_hole_unselected);
            LinearLayout column = (LinearLayout) view;
            for (int i = 0; i < column.getChildCount(); i++) {
                View child = column.getChildAt(i);
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    if (i == 1) {
                        // 第二个子视图 - 灰色
                        tv.setTextColor(0xFF999999);
                    } else {
                        // 其余 - 半透明深灰
                        tv.setTextColor(0x80504E49);
                    }
                }
            }
        }
        
        // 设置选中洞的样式
        holeView.setBackgroundResource(R.drawable.bg_hole_selected);
        // Marks only the tapped column; the child at index 1 keeps the same gray as when
        // unselected, and the other text views switch from the semi-transparent shade to the solid
        // one.
        LinearLayout column = (LinearLayout) holeView;
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if (i == 1) {
                    // 第二个子视图 - 灰色
                    tv.setTextColor(0xFF999999);
                } else {
                    // 其余 - 深灰
                    tv.setTextColor(0xFF504E49);
                }
            }
        }
    }

    /**
     * 接口失败或无数据时加载模拟洞数据
     * 根据场区命名规则决定是否使用字母前缀：
     * OutName和InName首字母相同 → 纯数字；不同 → 字母前缀
     */
    public final void applyMockHoles(boolean showOut, boolean showIn) {
        // Same prefix rule as parseHoleData; for example OutName "东场" with no InName gives out
        // holes 东1 to 东9.
        String outLetter = "";
        String inLetter = "";
        boolean usePrefix = false;

        if (currentMatch != null) {
            String outName = currentMatch.OutName;
            String inName = currentMatch.InName;

            if (outName != null && inName != null && !outName.isEmpty() && !inName.isEmpty()) {
                // 取OutName首字母
                String outChar = outName.substring(0, Math.min(1, outName.length()));
                // 取InName首字母
                String inChar = inName.substring(0, Math.min(1, inName.length()));

                // 只有场名长度≤3且首字母不同时才使用字母前缀
                boolean allLengthOk = (outName.length() <= 3) && (inName.length() <= 3);

                if (allLengthOk && !outChar.equals(inChar)) {
                    outLetter = outChar;
                    inLetter = inChar;
                    usePrefix = true;
                }
            } else if (outName != null && !outName.isEmpty()) {
                if (outName.length() <= 3) {
                    outLetter = outName.substring(0, Math.min(1, outName.length()));
                    usePrefix = true;
                }
            } else if (inName != null && !inName.isEmpty()) {
                if (inName.length() <= 3) {
                    inLetter = inName.substring(0, Math.min(1, inName.length()));
                    usePrefix = true;
                }
            }
        }

        // Only the shown sides are replaced, so a hidden side keeps whatever parseHoleData left in
        // it, which is empty after clearing.
        if (showOut && !showIn) {
            outHoles = generateMockHoles(usePrefix ? outLetter : "");
        } else if (!showOut && showIn) {
            inHoles = generateMockHoles(usePrefix ? inLetter : "");
        } else if (showOut && showIn) {
            outHoles = generateMockHoles(usePrefix ? outLetter : "");
            inHoles = generateMockHoles(usePrefix ? inLetter : "");
        }
    }

    public final List<HoleInfo> generateMockHoles(String prefix) {
        Log.d("SelectHole", "[DEBUG] generateMockHoles: 使用模拟数据（兜底方案）, prefix=" + prefix);
        List<HoleInfo> holes = new ArrayList<>();
        // Par for hole i is pars[i - 1], so hole 5 gets 3.
        int[] pars = {4, 4, 5, 4, 3, 4, 3, 5, 4}; // 默认Par值

        // Always produces nine holes numbered 1 to 9; with prefix "B" the names are B1 to B9, and
        // with an empty prefix just 1 to 9.
        for (int i = 1; i <= 9; i++) {
            HoleInfo hole = new HoleInfo();
            hole.HoleNo = i;
            hole.Par = pars[i - 1];
            // 有前缀就用字母+数字，没有就直接用数字
            hole.HoleName = prefix + i;
            holes.add(hole);
        }
        return holes;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        // The confirm button and hole columns share this listener; any view that is not the
        // confirm button is treated as a hole cell.
        if (v.getId() == R.id.selecthole_btn_confirm) {
            // 确认选择，保存出发洞到缓存
            if (selectedHole != null) {
                // 保存到缓存
                MyMatchItem match = MyMatchCache.getInstance().load(mContext);
                // Reloads the match from the cache instead of using currentMatch, then stores the
                // chosen display name such as "A1" as StartHole.
                if (match != null) {
                    match.StartHole = selectedHole.HoleName;
                    MyMatchCache.getInstance().save(mContext, match);
                    Log.d("SelectHole", "[SelectHole] 用户选择=" + selectedHole.HoleName + ", MatchId=" + match.MatchId);

                    // 跳转到对应计分页面
                    Class<?> cls = com.caldelio.Smarthelper.mine.mymatch.ScorerCardScoreActivity.getScoreActivityClass(match);
                    // The target scoring class is chosen per match by
                    // ScorerCardScoreActivity.getScoreActivityClass.
                    Intent intent = new Intent(SelectHoleActivity.this, cls);

                    // 传递newStartHole参数
                    intent.putExtra("newStartHole", selectedHole.HoleName);
                    intent.putExtra("matchId", match.MatchId);

                    // CLEAR_TOP with SINGLE_TOP returns to an existing scoring screen in the task
                    // and hands it this intent instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                // Closes this screen even when the cache returned no match, in which case nothing
                // is saved or opened.
                finish();
            } else {
                Toast.makeText(this, "请选择出发球洞", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 点击某个洞
            HoleInfo hole = (HoleInfo) v.getTag();
            // Views without a HoleInfo tag, such as ones the base class handles, are ignored here.
            if (hole != null) {
                highlightHole(hole, v);
            }
        }
    }

}
