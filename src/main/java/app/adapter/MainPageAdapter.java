/*
 * Builds the home page list from one loaded page result: a header row at position 0, then one row
 * per match, then a single button row, then one row per news item. getItemCount and
 * getItemViewType both derive this layout from mainPage, matches and infoList, so any change to
 * those lists has to go through a method here that notifies the matching adapter positions. While
 * mainPage is null only the header and button rows exist. Small updates, such as the round card or
 * the chat dot, are sent as payloads to notifyItemChanged and applied by the three-argument
 * onBindViewHolder without a full rebind. Header taps are handled by the owning fragment, other
 * rows start screens from it, and the fragment's preferences persist the dot and hint flags per
 * player.
 */
package app.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.MatchInfoRequest;
import app.callback2.LoadingOverListener;
import com.bumptech.glide.Glide;
import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.helper.bean.Info;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.courseInfo.SelectCourseActivity;
import com.caldelio.helper.home.main.NewHomeFragment;
import com.caldelio.helper.home.main.career.CareerCardA;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.module.book.BookActivity;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.module.news.NewsContentA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.view.LabelImageView;

import java.util.List;
import java.util.Locale;

public class MainPageAdapter extends RecyclerView.Adapter implements ApiParamKeys {

    /**
     * Loaded page data. Null means nothing has been loaded yet, which shrinks the list to the
     * header and button rows.
     */
    public ResultLoadMainPage mainPage;
    /**
     * After setMainPage this is the same list object as mainPage.Matches, so removing a match here
     * also changes the page result.
     */
    public List<ResultLoadMainPage.Matches> matches;
    /**
     * After setMainPage this is the same list object as mainPage.InfoList; appendInfos adds to it
     * in place.
     */
    public List<Info> infoList;
    /**
     * Shown in the header's book layout when set. setRoundMatch and clearRoundMatch change it and
     * send a payload update to row 0.
     */
    public RoundMatch roundMatch;

    /**
     * View type ids returned by getItemViewType and switched on by onCreateViewHolder and both
     * bind methods.
     */
    public final int viewTypeHeader = 1;
    public final int viewTypeMatch = 2;
    public final int viewTypeButton = 3;
    public final int viewTypeNews = 4;

    public NewHomeFragment fragment;

    public MainPageAdapter(NewHomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Setting Free to 2 makes the header's VIP hint check (Free == 1) fail, so the full rebind
     * hides the hint. Needs mainPage to be non-null.
     */
    public void resetFreeStatus() {
        mainPage.Free = 2;
        notifyDataSetChanged();
    }

    /**
     * Payload false reaches the header branch of the payload bind, which hides the book layout
     * without rebinding the rest of the header.
     */
    public void clearRoundMatch() {
        this.roundMatch = null;
        notifyItemChanged(0, false);
    }

    /**
     * Adapter positions are list index plus one because the header sits at 0. Removing match 2
     * notifies a removal at 3 and then rebinds every row from 3 to the end, so later match rows
     * pick up their new index in their click and long-press listeners.
     */
    public void removeMatch(int position) {
        matches.remove(position);
        notifyItemRemoved(position + 1);
        notifyItemRangeChanged(position + 1, getItemCount() - (position + 1));
    }

    // 获取我的页面数据后，更新Adapter
    public void setMainPage(ResultLoadMainPage mainPage) {
        // The list fields are pointed at the page's own lists. A null page keeps the previous
        // matches and infoList values, but getItemCount ignores them while mainPage is null.
        this.mainPage = mainPage;
        if (mainPage != null) {
            this.matches = mainPage.Matches;
            infoList = mainPage.InfoList;
        }
        notifyDataSetChanged();
    }

    // 获取最新我的页面数据后，更新Adapter
    public void appendInfos(List<Info> infoList) {
        // News rows come last, so the old item count is the adapter position of the first new row.
        // With 2 matches and 3 news the count is 7, and appending 4 items inserts at positions 7
        // to 10. Needs infoList to be non-null, which holds once a page with an info list has been
        // set.
        int positionStart = getItemCount();
        this.infoList.addAll(infoList);
        notifyItemRangeInserted(positionStart, infoList.size());
    }

    @Override
    public int getItemCount() {
        // The header and button rows always count. For example, 3 matches and 5 news items give 2
        // + 3 + 5 = 10 rows.
        int size = 0;
        if(mainPage != null) {  //已经联网获取数据情况
            size = 2; //头布局 + 按钮布局
            if(matches != null) {
                size += matches.size();
            }
            if(infoList != null) {
                size += infoList.size();
            }
        }else {  //无网络
            size = 2;   //头布局 + 按钮布局
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // With m matches: position 0 is the header, 1 to m are matches, m + 1 is the button row
        // and later positions are news. With m = 2 that gives 0 header, 1 and 2 matches, 3
        // buttons, 4 and up news; with null matches the button row sits at 1.
        int viewType = 0;
        if (mainPage != null) { //联网情况
            if (position == 0)  //头布局
                viewType = viewTypeHeader;
            else if (matches != null && position <= matches.size())
                viewType = viewTypeMatch;
            else if (position == (matches != null ? matches.size() + 1 : 1))
                viewType = viewTypeButton;
            else
                viewType = viewTypeNews;
        } else {  //无网络
            if (position == 0)   //头布局
                viewType = viewTypeHeader;
            else     //按钮布局
                viewType = viewTypeButton;
        }
        return viewType;
    }

    public void setImDotVisible(boolean show) {
        // Targets the button row at the same position getItemViewType gives it. The Boolean
        // payload only toggles the dot, and the same value is stored per player so that a later
        // full rebind shows the same state.
        notifyItemChanged(matches != null ? matches.size() + 1 : 1, show);
        fragment.preferences.edit().putBoolean("HomeImDot" + fragment.player.Id, show).apply();
    }

    public void setRoundMatch(RoundMatch roundMatch) {
        this.roundMatch = roundMatch;
        // Payload true makes the payload bind show the book layout with the new course and date.
        notifyItemChanged(0, true);
    }

    public void dismissCardHint() {
        // Clearing the flag hides the card hint image on the next header bind; the full refresh
        // triggers that bind.
        fragment.preferences.edit().putBoolean("first_enter_card", false).apply();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {
        // Full bind path. The payload bind also calls it when the payload list is empty.
        switch (getItemViewType(listPosition)) {
            case viewTypeHeader: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // VIP提示
                if (mainPage != null && mainPage.Free == 1 && mainPage.LastDays > 0) {
                    String vipHintStr = fragment.getString(R.string.text_main_page_adapter);
                    String fpStr = String.format(Locale.CHINA, vipHintStr, mainPage.LastDays);
                    SpannableString spannableString = new SpannableString(fpStr);
                    // The span covers the day count inside the formatted text: it starts where %d
                    // sits in the template and is as long as the digits of LastDays. With LastDays
                    // 15 the two digits at the %d index are drawn 1.5 times larger. This holds
                    // only while no text before %d changes length when formatted.
                    int fpStart = vipHintStr.indexOf("%d");
                    int fpEnd = fpStart + String.valueOf(mainPage.LastDays).length();
                    RelativeSizeSpan relativeSizeSpan4 = new RelativeSizeSpan(1.5f);
                    spannableString.setSpan(relativeSizeSpan4, fpStart, fpEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    headerViewHolder.getVipHint().setText(spannableString);
                    headerViewHolder.getVipHint().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.startActivity(new Intent(fragment.getActivity(), PayVipActivity.class));
                        }
                    });
                    headerViewHolder.getVipHint().setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.getVipHint().setVisibility(View.GONE);
                }
                // 监听事件
                headerViewHolder.getEntryLayout().setOnClickListener(fragment);
                headerViewHolder.getImLayout().setOnClickListener(fragment);
                headerViewHolder.getRoundLayout().setOnClickListener(fragment);
                headerViewHolder.getBookLayout().setOnClickListener(fragment);
                headerViewHolder.getBookLayout().setOnLongClickListener(fragment);
                // ui设置
                if (mainPage != null) {
                    headerViewHolder.getAvgScore().setText(mainPage.Career.AvgScore);
                    headerViewHolder.getFullMatches().setText(mainPage.Career.FullMatches);
                    headerViewHolder.getLeastScore().setText(mainPage.Career.LeastScore);
                }
                // 开球记录
                if (roundMatch != null) {
                    headerViewHolder.getBookLayout().setVisibility(View.VISIBLE);
                    headerViewHolder.getRoundCourse().setText(roundMatch.courseName);
                    // Round dates arrive as yyyyMMdd and are shown with slashes between year,
                    // month and day.
                    headerViewHolder.getRoundDate().setText(CommonUtils.convertDateFormat(roundMatch.Date, "yyyyMMdd", "yyyy / MM / dd"));
                }
                // 卡片教学提示
                if (fragment.preferences.getBoolean("first_enter_card", true))
                    headerViewHolder.getCardImage().setVisibility(View.VISIBLE);
                else
                    headerViewHolder.getCardImage().setVisibility(View.GONE);
                break;
            }
            case viewTypeButton: {
                final ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                // 生涯
                buttonViewHolder.getCareerButton().setLabelWidth(14);
                buttonViewHolder.getCareerButton().setLabelHeight(14);
                buttonViewHolder.getCareerButton().setLabelPosition(3, 0, 0, 0, 0);
                buttonViewHolder.getCareerButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button logs an event code through the event log action before
                        // opening its screen.
                        ActionRegistry.getEventLogAction().getMessage(fragment.getActivity(), null, "2015");
                        Intent intent = new Intent(fragment.getActivity(), CareerCardA.class);
                        fragment.startActivity(intent);
                    }
                });
                // im红点
                buttonViewHolder.getImButton().setLabelPosition(3, 0, 0, 0, 0);
                buttonViewHolder.getImButton().setLabelHeight(14);
                buttonViewHolder.getImButton().setLabelWidth(14);
                buttonViewHolder.getImButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2025");
                        Intent chatIntent = new Intent(fragment.getActivity(), ImHomeActivity.class);
                        fragment.startActivity(chatIntent);
                    }
                });
                // The chat dot state is stored per player id and is hidden by default.
                boolean shouldShowDot = fragment.preferences.getBoolean("HomeImDot" + fragment.player.Id, false);
                buttonViewHolder.getImDot().setVisibility(shouldShowDot ? View.VISIBLE : View.GONE);
                // 预约红点
                buttonViewHolder.getBookButton().setLabelPosition(3, 0, 0, 0, 0);
                buttonViewHolder.getBookButton().setLabelHeight(14);
                buttonViewHolder.getBookButton().setLabelWidth(14);
                buttonViewHolder.getBookButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRegistry.getEventLogAction().getMessage(fragment.getActivity(), null, "2019");
                        Intent bookIntent = new Intent(fragment.getActivity(), BookActivity.class);
                        fragment.getActivity().startActivity(bookIntent);
                        // Tapping booking records per player, with a synchronous commit, that the
                        // booking screen was opened, and hides its dot at once without a rebind.
                        fragment.preferences.edit().putBoolean("order" + fragment.player.Id, true).commit();
                        buttonViewHolder.getOrderDot().setVisibility(View.GONE);
                    }
                });
                // The stored flag is inverted for display: the order dot shows until the booking
                // screen has been opened once, because the flag becomes true only on that tap.
                boolean shouldOrderDotShow = fragment.preferences.getBoolean("order" + fragment.player.Id, false);
                buttonViewHolder.getOrderDot().setVisibility(shouldOrderDotShow ? View.GONE : View.VISIBLE);
                // 选择球场
                buttonViewHolder.getCourseButton().setLabelPosition(3, 0, 0, 0, 0);
                buttonViewHolder.getCourseButton().setLabelHeight(14);
                buttonViewHolder.getCourseButton().setLabelWidth(14);
                buttonViewHolder.getCourseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2030");
                        Intent courseIntent = new Intent(fragment.getActivity(), SelectCourseActivity.class);
                        fragment.startActivity(courseIntent);
                    }
                });
                break;
            }
            case viewTypeMatch: {
                // Match rows start at adapter position 1, so the list index is the position minus
                // one; the final copy is captured by both the click and the long-press listener.
                final int matchesPosition = listPosition - 1;
                ResultLoadMainPage.Matches matchItem = matches.get(matchesPosition);
                MatchViewHolder matchViewHolder = ((MatchViewHolder) holder);
                matchViewHolder.getCourseName().setText(matchItem.CourseName);
                // Match times arrive as yyyy-MM-dd HH:mm:ss and only the date part is shown, with
                // slashes.
                matchViewHolder.getCreateTime().setText(CommonUtils.convertDateFormat(matchItem.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy / MM / dd"));
                matchViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { //事件响应;
                        // Only a result that is not a ResultGroupMatch hides the loading here. A
                        // group match result is passed to the fragment together with the match
                        // list and index.
                        fragment.showLoading();
                        MatchInfoRequest request = MatchInfoRequest.getInstance();
                        request.fetchMatchInfo(new LoadingOverListener() {
                            @Override
                            public void loadingOver(Object obj) {
                                if (obj instanceof ResultGroupMatch) {
                                    ResultGroupMatch result = (ResultGroupMatch) obj;
                                    fragment.loadHoleList(result, matches, matchesPosition);
                                } else {
                                    fragment.hideLoading();
                                }
                            }
                        }, fragment.player.Id, matches.get(matchesPosition).Id, "");
                    }
                });
                // A long press opens the option dialog for this match index.
                matchViewHolder.itemView.setOnLongClickListener(new MatchLongClickListener(this, matchesPosition));
                break;
            }
            default: {
                // The news index skips the header, the match rows and the button row. With 2
                // matches, adapter position 5 gives 5 - 2 - 2 = 1.
                int newsPosition = listPosition - 2;
                if (matches != null)
                    newsPosition -= matches.size();
                final Info info = infoList.get(newsPosition);
                NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
                newsViewHolder.getTitle().setText(info.Title);
                newsViewHolder.getSummary().setText(info.Summary);
                // The placeholder drawable is shown until the picture has loaded.
                Glide.with(fragment.getActivity()).load(info.PicUrl).placeholder(R.drawable.news_fail_bg).into(newsViewHolder.getPicture());
                newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(fragment.getActivity(), NewsContentA.class);
                        // Only the doc id is passed to the content screen, under the key "docid".
                        intent.putExtra("docid", info.DocId);
                        fragment.getActivity().startActivity(intent);
                    }
                });
                break;
            }
        }
    }

    // 创建 view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the four known ids leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case viewTypeHeader:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_adapter, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case viewTypeMatch:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_adapter_2, parent, false);
                holder = new MatchViewHolder(view);
                break;
            case viewTypeButton:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_adapter_4, parent, false);
                holder = new ButtonViewHolder(view);
                break;
            case viewTypeNews:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_adapter_3, parent, false);
                holder = new NewsViewHolder(view);
                break;

        }
        return holder;
    }

    /**
     * Header and button rows apply only the latest payload, and an empty payload list means a full
     * rebind. Match and news rows always rebind fully.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case viewTypeHeader: {
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, position);
                } else {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    // The payload is cast to boolean, so header payloads must be Booleans. True
                    // with a round match shows the card; false, or true while roundMatch is null,
                    // hides it.
                    if ((boolean) payloads.get(payloads.size() - 1) && roundMatch != null) { //确定更新界面
                        headerViewHolder.getBookLayout().setVisibility(View.VISIBLE);
                        headerViewHolder.getRoundCourse().setText(roundMatch.courseName);
                        headerViewHolder.getRoundDate().setText(CommonUtils.convertDateFormat(roundMatch.Date, "yyyyMMdd", "yyyy / MM / dd"));
                    } else { //取消更新界面
                        headerViewHolder.getBookLayout().setVisibility(View.GONE);
                    }
                }
                break;
            }
            case viewTypeButton: {
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, position);
                } else {
                    ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                    // A payload that is not a Boolean is ignored here and the row is left as it
                    // is.
                    if (payloads.get(payloads.size() - 1) instanceof Boolean) {
                        if ((Boolean) payloads.get(payloads.size() - 1)) {
                            buttonViewHolder.getImDot().setVisibility(View.VISIBLE);
                        } else {
                            buttonViewHolder.getImDot().setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            default: {
                onBindViewHolder(holder, position);
                break;
            }
        }
    }

    /**
     * Non-static because its constructor reads the adapter's fragment to set the left button's
     * click listener.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView vipHint;
        public RelativeLayout entryLayout;
        public ImageView cardImage;
        public RelativeLayout imLayout;
        public RelativeLayout roundLayout;
        public TextView avgScore;
        public TextView fullMatches;
        public TextView leastScore;
        public RelativeLayout bookLayout;
        public TextView roundCourse;
        public TextView roundDate;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            vipHint = (TextView) itemView.findViewById(R.id.vip_hint);
            entryLayout = (RelativeLayout) itemView.findViewById(R.id.entry_layout);
            cardImage = (ImageView) itemView.findViewById(R.id.card_image);
            imLayout = (RelativeLayout) itemView.findViewById(R.id.im_layout);
            roundLayout = (RelativeLayout) itemView.findViewById(R.id.round_layout);
            avgScore = (TextView) itemView.findViewById(R.id.avg_score);
            fullMatches = (TextView) itemView.findViewById(R.id.full_matches);
            leastScore = (TextView) itemView.findViewById(R.id.least_score);
            bookLayout = (RelativeLayout) itemView.findViewById(R.id.book_layout);
            roundCourse = (TextView) itemView.findViewById(R.id.round_course);
            roundDate = (TextView) itemView.findViewById(R.id.round_date);

            //设置监听事件;
            View mIBtnLeft = itemView.findViewById(R.id.i_btn_left);
            // Set once when the holder is created, not on every bind.
            mIBtnLeft.setOnClickListener(fragment);
        }

        public TextView getVipHint() {
            return vipHint;
        }

        public RelativeLayout getEntryLayout() {
            return entryLayout;
        }

        public ImageView getCardImage() {
            return cardImage;
        }

        public RelativeLayout getImLayout() {
            return imLayout;
        }

        public RelativeLayout getRoundLayout() {
            return roundLayout;
        }

        public TextView getAvgScore() {
            return avgScore;
        }

        public TextView getFullMatches() {
            return fullMatches;
        }

        public TextView getLeastScore() {
            return leastScore;
        }

        public RelativeLayout getBookLayout() {
            return bookLayout;
        }

        public TextView getRoundCourse() {
            return roundCourse;
        }

        public TextView getRoundDate() {
            return roundDate;
        }
    }

    /**
     * Match rows use the round_course and round_date views for the course name and the creation
     * date.
     */
    public class MatchViewHolder extends RecyclerView.ViewHolder {
        public TextView courseName;
        public TextView createTime;

        public MatchViewHolder(View itemView) {
            super(itemView);
            courseName = (TextView) itemView.findViewById(R.id.round_course);
            createTime = (TextView) itemView.findViewById(R.id.round_date);
        }

        public TextView getCourseName() {
            return courseName;
        }

        public TextView getCreateTime() {
            return createTime;
        }
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {

        /**
         * Button row views. The dots are plain views whose visibility is set by the full bind, the
         * payload bind and the booking click.
         */
        public final LabelImageView imButton;
        public final TextView imDot;
        public final LabelImageView bookButton;
        public final ImageView orderDot;
        public final LabelImageView courseButton;
        public final LabelImageView careerButton;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            careerButton = (LabelImageView) itemView.findViewById(R.id.career_button);
            imButton = (LabelImageView) itemView.findViewById(R.id.im_button);
            imDot = (TextView) itemView.findViewById(R.id.im_dot);
            bookButton = (LabelImageView) itemView.findViewById(R.id.book_button);
            orderDot = (ImageView) itemView.findViewById(R.id.order_dot);
            courseButton = (LabelImageView) itemView.findViewById(R.id.course_button);
        }

        public LabelImageView getImButton() {
            return imButton;
        }

        public LabelImageView getCourseButton() {
            return courseButton;
        }

        public LabelImageView getBookButton() {
            return bookButton;
        }

        public LabelImageView getCareerButton() {
            return careerButton;
        }

        public ImageView getOrderDot() {
            return orderDot;
        }

        public TextView getImDot() {
            return imDot;
        }
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView picture;
        public TextView summary;

        public NewsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(io.rong.imkit.R.id.tv_title);
            summary = (TextView) itemView.findViewById(R.id.summary);
            picture = (ImageView) itemView.findViewById(R.id.picture);
        }

        public ImageView getPicture() {
            return picture;
        }

        public TextView getSummary() {
            return summary;
        }

        public TextView getTitle() {
            return title;
        }
    }
}
