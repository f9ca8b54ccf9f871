/*
 * Supplies province rows to a list, plus a second set of letter views and ids through the
 * ExtendedListAdapter methods. getView and getView2 each inflate a layout only when no recycled
 * view is given, and they keep its TextView in a holder stored as the view's tag. Letter views and
 * ids come from getSortLetter, which turns the province name into pinyin and falls back to "#"
 * when the pinyin does not start with a Latin letter.
 */
package app.province;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.helper.im.beans.ResultGetProvList;
import com.caldelio.helper.utils.PinyinUtils;

import io.rong.imlib.R;

import java.util.ArrayList;
import java.util.List;

import app.wheel.listener.ExtendedListAdapter;

public class ProvinceAdapter extends BaseAdapter implements ExtendedListAdapter {

    public List<ResultGetProvList.ProvListBean> provinces = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, then notifies so the list redraws. provs must
     * not be null, because getCount calls size on it.
     */
    public void setData(List<ResultGetProvList.ProvListBean> provs) {
        this.provinces = provs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int i) {
        return provinces.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ProvinceViewHolder provinceViewHolder;
        View inflate;
        // A null convertView means there is nothing to recycle, so a new row is inflated and its
        // holder attached. Otherwise the holder set as the tag earlier is reused.
        if (convertView == null) {
            provinceViewHolder = new ProvinceViewHolder();
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131493549, viewGroup, false);
            convertView = inflate;
            provinceViewHolder.name = (TextView) inflate.findViewById(2131299124);
            convertView.setTag(provinceViewHolder);
        } else {
            provinceViewHolder = (ProvinceViewHolder) convertView.getTag();
        }

        ResultGetProvList.ProvListBean friend = provinces.get(i);
        provinceViewHolder.name.setText(friend.ProvName);

        return convertView;
    }

    @Override
    public View getView2(int i, View convertView, ViewGroup viewGroup) {
        LetterViewHolder letterViewHolder;
        View inflate;
        if (convertView == null) {
            letterViewHolder = new LetterViewHolder();
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131493248, viewGroup, false);
            convertView = inflate;
            letterViewHolder.letter = (TextView) inflate.findViewById(R.id.text);
            convertView.setTag(letterViewHolder);
        } else {
            letterViewHolder = (LetterViewHolder) convertView.getTag();
        }

        String name = provinces.get(i).ProvName;
        String sortLetter = getSortLetter(name);
        // Only the first character is shown: pinyin "beijing" shows "b", and a name whose pinyin
        // starts with a digit shows "#".
        letterViewHolder.letter.setText(sortLetter.substring(0, 1));

        return convertView;
    }

    @Override
    public long getItemId2(int i) {
        String name = provinces.get(i).ProvName;
        String sortLetter = getSortLetter(name);
        // The id is the code of that first character: "beijing" gives 98 and "#" gives 35. Names
        // that share a first letter share an id, and upper and lower case give different ids.
        return sortLetter.subSequence(0, 1).charAt(0);
    }

    // Pinyin of the name, or "#" when it does not start with a Latin letter
    public final String getSortLetter(String name) {
        String pinyin = PinyinUtils.getInstance().toPinyin(name);
        return !pinyin.substring(0, 1).matches("[A-Za-z]") ? "#" : pinyin;
    }


    public static class LetterViewHolder {
        public TextView letter;
    }

    public static class ProvinceViewHolder {
        public TextView name;
    }
}
