/*
 * Flattens an area dictionary into one country list for a RecyclerView. The list starts with an
 * "all" entry, followed by each initial group's countries in dictionary order. positionForLetter
 * maps an initial letter to the adapter position of that group's first country and depends on that
 * same ordering. Each bound row reports a click on its country to the listener given through
 * setListener.
 */
package com.caldelio.helper.match.searchCourse;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表 Adapter
 */

public class AreaCountryListAdapter extends RecyclerView.Adapter<AreaCountryListAdapter.ViewHolder> {

    /**
     * Kept only for positionForLetter, whose position arithmetic assumes countries was built from
     * these groups in this same order.
     */
    public final List<ResultGetAreaDict.InitialBean> initials;
    public final List<ResultGetAreaDict.CountryBean> countries = new ArrayList<>();
    public Activity activity;
    public OnCountryClickListener listener;

    public AreaCountryListAdapter(Activity activity, ResultGetAreaDict areaDict) {
        this.activity = activity;
        initials = areaDict.Initial;
        // Position 0 is a synthetic entry with Id "0" and the "all" text, which is why
        // positionForLetter starts counting at 1.
        countries.add(new ResultGetAreaDict.CountryBean("0", activity.getString(R.string.text_all)));
        for (ResultGetAreaDict.InitialBean initialBean : initials) {
            countries.addAll(initialBean.Value);
        }
    }

    public int positionForLetter(String letter) {
        boolean found = false;
        // Walks the groups and adds each skipped group's size. With groups A (3 countries) and B
        // (2), letter "B" gives 1 + 3 = 4, and a letter matching no group returns -1. The letter
        // must not be null, because equals is called on it.
        int pos = 1;
        for (ResultGetAreaDict.InitialBean initial : initials) {
            if (letter.equals(initial.Name)) {
                found = true;
                break;
            }
            pos += initial.Value.size();
        }
        return !found ? -1 : pos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_country_list_adapter, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ResultGetAreaDict.CountryBean country = countries.get(position);
        holder.tvContent.setText(country.Name);
        // The listener is read at bind time, so rows bound while it is null get no click handler
        // until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCountryClicked(country);
                }
            });
        }
    }

    public void setListener(OnCountryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnCountryClickListener {
        void onCountryClicked(ResultGetAreaDict.CountryBean country);
    }
}
