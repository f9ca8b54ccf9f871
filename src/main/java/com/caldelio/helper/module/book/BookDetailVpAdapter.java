/*
 * Supplies the picture pages for the product pager, one ImageView per page with its image loaded
 * through Glide. With more than one picture it reports Integer.MAX_VALUE pages and maps every
 * position back onto the list by remainder, so the pager seems endless; with one picture it
 * reports one page.
 */
package com.caldelio.helper.module.book;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldelio.helper.R;
import com.caldelio.helper.bean.Pic;

import java.util.List;

import com.bumptech.glide.Glide;

public class BookDetailVpAdapter extends PagerAdapter {

    public final List<Pic> pics;

    public BookDetailVpAdapter(List<Pic> pics) {
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // More than one picture makes the pager endless
        return pics.size()>1?Integer.MAX_VALUE:pics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example with four pictures: position 1073741825 becomes 1. The negative branch moves a
        // negative remainder back into range.
        position%=pics.size();
        if (position<0){
            position=pics.size()+position;
        }

        ImageView iv = new ImageView(container.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        Pic pic = pics.get(position);
        Glide.with(container.getContext()).load(pic.Oss).placeholder(R.drawable.shape_default).centerCrop().into(iv);
        container.addView(iv);

        return iv;
    }
}
