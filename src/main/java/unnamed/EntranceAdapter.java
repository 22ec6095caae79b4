/*
 * Backs a list view with entrance entries and shows each entry's name in a row inflated from one
 * layout. getView reuses a recycled row and the ViewHolder cached on it, so findViewById runs only
 * when a row is first inflated. getCount, getItem and getView all read the list that the
 * constructor stored by reference.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moor.imkf.model.entity.ScheduleConfig;

import java.util.List;

/**
 * Adapter class for entrance list
 */
public class EntranceAdapter extends BaseAdapter {
    public static class ViewHolder{
        public TextView nameView;
    }

    public List<ScheduleConfig.EntranceNodeBean.EntrancesBean> entrances;
    public Context context;

    public EntranceAdapter(Context context, List<ScheduleConfig.EntranceNodeBean.EntrancesBean> entrances) {
        this.context=context;
        this.entrances = entrances;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no row can be recycled, so a row is inflated with no parent and its
        // holder is stored as the tag; otherwise the tag set here earlier is read back.
        if (view == null) {
            view= LayoutInflater.from(context).inflate(LayoutIds.kf_investigate_list, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(ViewIds.investigate_list_tv_name);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        ScheduleConfig.EntranceNodeBean.EntrancesBean item = entrances.get(i);
        holder.nameView.setText(item.getName());
        return view;
    }

    @Override
    public int getCount() {
        return entrances.size();
    }

    @Override
    public Object getItem(int position) {
        return entrances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position in the list.
        return position;
    }
}
