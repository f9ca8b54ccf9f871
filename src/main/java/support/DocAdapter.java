/*
 * Feeds a list view one row per published post, reading the content, the publish time and a
 * likes/comments line from the bean at that position.
 */
package support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.bean.MyDocBean;

import java.util.List;

/**
 * 我的发布列表：每行显示内容、发布时间、点赞与评论数
 */
public class DocAdapter extends BaseAdapter {
    private final Context context;
    private final List<MyDocBean> docs;

    public DocAdapter(Context context, List<MyDocBean> docs) {
        this.context = context;
        this.docs = docs;
    }

    @Override
    public int getCount() {
        return docs.size();
    }

    @Override
    public Object getItem(int position) {
        return docs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when the list has none to recycle; a recycled row gets every text
        // reset below, so no old post shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_doc, parent, false);
        }
        // The counts line is the doc_counts string formatted with likes first and comments second.
        MyDocBean doc = docs.get(position);
        ((TextView) convertView.findViewById(R.id.tv_doc_content)).setText(doc.Content);
        ((TextView) convertView.findViewById(R.id.tv_doc_time)).setText(doc.PublishTime);
        ((TextView) convertView.findViewById(R.id.tv_doc_counts)).setText(
                context.getString(R.string.doc_counts, doc.Likes, doc.Comments));
        return convertView;
    }
}
