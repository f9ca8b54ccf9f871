/*
 * Binds a list of message beans to list rows in two layouts chosen by Status. Status "3" rows use
 * a text layout whose content is prefixed with an app-operator label. Other rows use a system
 * layout with an operator icon, an operator name and a blue-colored prefix. Both kinds load the
 * avatar through ImageCacheManager and show a short time from formatTime. The constructor builds
 * the image options that every later loadImage call reads.
 */
package app.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.caldelio.helper.config.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.bean.NewMsgBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.ImageCacheManager;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.transform.CircleCropTransform;
import com.bumptech.glide.Glide;

/**
 * 消息适配器
 */
public class NewMsgAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list itself, so changes the caller makes show on the next
     * redraw after notifyDataSetChanged.
     */
    public List<NewMsgBean> messages;
    public Context context;
    public ImageCacheManager imageLoader;
    public DisplayImageOptions displayOptions;

    public NewMsgAdapter(List<NewMsgBean> messages, Context context) {
        this.messages = messages;
        this.context = context;
        //初始化ImageLoader的一些配置
        initImageLoader();
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public NewMsgBean getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Types returned by getItemViewType must lie below this count, so 3 is needed to allow the
        // values 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        String status = messages.get(position).Status;
        // Constant-first equals keeps a null Status from throwing, and any value other than "3",
        // null included, gives type 1.
        if (!"3".equals(status)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // ListView only hands back a recycled view of the same type, so an existing holder always
        // matches the layout for this position.
        if (convertView == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_system_new_msg, null);
                    holder.operIcon = (ImageView) convertView.findViewById(R.id.iv_oper_icon);
                    holder.operView = (TextView) convertView.findViewById(R.id.tv_operator);

                    holder.avatarView = (ImageView) convertView.findViewById(R.id.detailcontent_userImgIcon);
                    holder.contentView = (TextView) convertView.findViewById(R.id.detailcontent_text);
                    holder.timeView = (TextView) convertView.findViewById(R.id.detailcontent_time);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_txt_new_msg, null);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.detailcontent_userImgIcon);
                    holder.contentView = (TextView) convertView.findViewById(R.id.detailcontent_text);
                    holder.timeView = (TextView) convertView.findViewById(R.id.detailcontent_time);
                    break;
            }
            // The tag keeps the holder so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewMsgBean bean = getItem(position);
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 1:
                if (holder.operIcon != null && !"".equals(holder.operIcon)) {
                    String icon = bean.OperIcon;
                    loadIcon(icon, holder.operIcon);
                }
                String Oper = bean.Oper;
                // A null or empty operator name falls back to the app_oper_name string.
                if (Oper != null && !"".equals(Oper)) {
                    holder.operView.setText(bean.Oper);
                } else {
                    holder.operView.setText(R.string.app_oper_name);
                }
                String LOper = bean.LOper;
                // A null LOper shows the bare content, while an empty one is replaced by the app
                // name and still gets the colored prefix.
                if (LOper != null) {
                    if ("".equals(LOper)) {
                        LOper = context.getResources().getString(R.string.app_oper_name);
                    }
                    String htmlStr = context.getResources().getString(R.string.Notification_System)
                            + LOper;
                    // start is the prefix length, and the span covers [0, start), so only the
                    // label and operator are colored. With a 7-character label and operator "Ops",
                    // start is 10 and characters 0 to 9 turn blue.
                    int start = htmlStr.length();
                    String htmlLocalContent = htmlStr + bean.Content;
                    SpannableStringBuilder builder = new SpannableStringBuilder(htmlLocalContent);
                    // Despite the variable name, rgb(73, 172, 253) is a light blue.
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(73, 172, 253));
                    builder.setSpan(redSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentView.setText(builder);
                } else {
                    holder.contentView.setText(bean.Content);
                }

                break;
            case 2:
                // Type 2 rows get a plain prefixed text with no span.
                holder.contentView.setText(context.getResources().getString(R.string.Notification_APP_Oper) + bean.Content);
                break;
        }

        // Avatar and time are bound after the switch, because both layouts contain these views.
        String portraitUrl = bean.Img1sUrl;
        loadImage(portraitUrl, holder.avatarView);
        String time = formatTime(bean.OperTime);
        holder.timeView.setText(time);
        return convertView;
    }

    /**
     * Memory caching is off and disk caching on, EXIF orientation is applied and images are
     * downsampled by whole-number factors.
     */
    public final void initImageLoader() {
        //初始化加载图片工具
        imageLoader = ImageCacheManager.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public void loadImage(String url, final ImageView imageView) {
        // The url is appended to the image host's prefix as given. The same drawable shows while loading
        // and after a failure.
        imageLoader.displayImage(AppConfig.getImageBaseUrl("https://oss.media-host.example/") + "img" + url, imageView, displayOptions,
                new ImageLoadingListener() {
                    // The placeholder is set at start so a recycled row does not show the previous
                    // row's image while the new one loads.
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        imageView.setImageResource(R.drawable.news_fail_bg2);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageView.setImageResource(R.drawable.news_fail_bg2);
                    }

                    // On success the loader itself puts the bitmap into the view, so nothing more
                    // is needed here.
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
    }

    /**
     * 加载操作者图标
     */
    public final void loadIcon(String url, ImageView IconView) {
        // The icon URL uses the "icon" path where avatars use "img". The result is cropped to a
        // circle and cached on disk, and animation is off so reused rows switch without a fade.
        Glide.with(context).load(AppConfig.getImageBaseUrl("https://oss.media-host.example/") + "icon" + url)
                .placeholder(R.drawable.ic_user_photo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new CircleCropTransform(context.getApplicationContext()))
                .dontAnimate()
                .into(IconView);
    }

    /**
     * The input must be non-null and start with yyyy-MM-dd. On today's date with a time after a
     * space it returns the time's first five characters (HH:mm). Other days, and today without a
     * time, give month and day with the leading zero removed. For example -03-05 gives 3, the
     * month label, 5 and the day label.
     */
    public final String formatTime(String orignTime) {
        String returnTime;
        StringBuffer sb = new StringBuffer();
        //获取当前时间
        Date d = new Date();
        // Today's date is formatted in the device's default time zone on each call, and compared
        // as a plain string with the input's date part.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = sf.format(d);
        //yyyy-MM-dd HH:mm
        String[] timeArr = orignTime.split(" ");
        String dts = timeArr[0];
        if (nowTime.equals(dts) && timeArr.length > 1) {
            // Needs at least five characters after the space, or substring throws.
            String mins = timeArr[1].substring(0, 5);
            sb.append(mins);
        } else {
            String[] dSlice = dts.split("-");
            String month = dSlice[1];
            //判断月份
            if (month.contains("0")) {
                if (!month.equals("10")) {
                    month = month.substring(1);
                }
            }
            //判断日期
            String day = dSlice[2];
            if (day.contains("0")) {
                // A day of "05" becomes "5", while "10", "20" and "30" keep their trailing zero
                // and other days have no zero.
                if (!day.equals("10") && !day.equals("20") && !day.equals("30")) {
                    day = day.substring(1);
                }
            }
            sb.append(month);
            sb.append(context.getResources().getString(R.string.time_month));
            sb.append(day);
            sb.append(context.getResources().getString(R.string.time_day));
        }
        returnTime = sb.toString();
        return returnTime;
    }

    /**
     * Fields stay null unless the row's layout has the view, and operIcon and operView exist only
     * in type 1 rows.
     */
    public static class ViewHolder {
        public ImageView operIcon;
        public ImageView avatarView;
        public TextView operView;
        public TextView contentView;
        public TextView timeView;
    }
}
