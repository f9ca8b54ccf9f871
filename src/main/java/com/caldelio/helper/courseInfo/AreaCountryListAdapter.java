/*
 * Flattens an area dictionary response into one country list for a RecyclerView, with a leading
 * "all" entry, and maps index letters to list positions. The constructor builds countryList once
 * from the Initial groups in their given order. getPositionForLetter walks the same groups to find
 * where a letter's block starts. onBindViewHolder shows each country's name and sends row clicks
 * to the listener, so the listener must be set before rows are bound for those rows to get a click
 * handler.
 */
package com.caldelio.helper.courseInfo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGetAreaDict;
import com.caldelio.helper.bean.ResultGetAreaDict.CountryBean;
import com.caldelio.helper.bean.ResultGetAreaDict.InitialBean;

import java.util.ArrayList;
import java.util.List;

public class AreaCountryListAdapter extends RecyclerView.Adapter<AreaCountryListAdapter.ViewHolder> {

    private Activity activity;
    private final List<InitialBean> initialList;
    /**
     * Index 0 is the "all" entry and the rest follow initialList group by group, which is the
     * layout getPositionForLetter counts on.
     */
    private final List<CountryBean> countryList = new ArrayList<>();

    public interface OnCountryClickListener {
        void onCountryClick(CountryBean countryBean);
    }

    private OnCountryClickListener onCountryClickListener;

    public void setOnCountryClickListener(OnCountryClickListener onCountryClickListener) {
        this.onCountryClickListener = onCountryClickListener;
    }

    public AreaCountryListAdapter(Activity activity, ResultGetAreaDict response) {
        this.activity = activity;
        initialList = response.Initial;
        // The "all" entry carries id "0" and the localized text_all label.
        countryList.add(new CountryBean("0", activity.getString(R.string.text_all)));
        for (InitialBean initialBean : initialList) {
            countryList.addAll(initialBean.Value);
        }
    }

    /**
     * Returns the index of the first country in the group whose Name equals word, or -1 if no
     * group matches. Example: groups A(3), B(2), C(4) give 1 for "A", 1+3+2 = 6 for "C" and -1 for
     * "Z". A null word throws at equals.
     */
    public int getPositionForLetter(String word) {
        // index 0 holds the extra entry added in the constructor
        int position = 1;
        boolean found = false;
        for (InitialBean bean : initialList) {
            if (word.equals(bean.Name)) {
                found = true;
                break;
            } else {
                position += bean.Value.size();
            }
        }
        if (!found) {
            position = -1;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_country_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CountryBean country = countryList.get(position);
        holder.tvContent.setText(country.Name);
        if (onCountryClickListener != null) {
            // Holders are reused, so each bind sets a new click handler that captures this row's
            // own country.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCountryClickListener.onCountryClick(country);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
