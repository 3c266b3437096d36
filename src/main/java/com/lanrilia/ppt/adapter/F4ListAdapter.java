/*
 * Shows one settings-style row per title in list, with an icon from the matching iconList entry
 * and an extra text that only the "清除缓存" row fills with the cache string. A click passes the row's
 * title and its extra TextView to the listener, so the caller can change that text in place.
 */
package com.lanrilia.ppt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.R;

import java.util.List;

//第四页Item点击事件
public class F4ListAdapter extends RecyclerView.Adapter<F4ListAdapter.MyViewHolder> {

    private Context context;
    private List<String> list;
    /**
     * Parallel to list; every entry must be an Integer drawable resource id, because
     * onBindViewHolder casts it to Integer.
     */
    private List iconList;
    private View itemView;
    private String cache,paySwitch;
    private int[] iconArray;
    private OnItemClickListener mOnItemClickListener;

    public F4ListAdapter(Context context, List<String> list, List iconList, String cache) {
        this.context = context;
        this.list = list;
        this.iconList = iconList;
        this.cache = cache;
        this.paySwitch = paySwitch;
    }

    @Override
    public F4ListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //绑定布局
        itemView = LayoutInflater.from(context).inflate(R.layout.recy_me_list,viewGroup,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(F4ListAdapter.MyViewHolder holder, final int i) {
        holder.title.setText(list.get(i));
        holder.icon.setImageResource((Integer) iconList.get(i));
        holder.itemView.setTag(i);
        // Only the row titled "清除缓存" shows the cache text. Other rows show none, even in a
        // recycled holder.
        if (list.get(i).equals("清除缓存")) {
            holder.text.setText(cache);
        } else {
            holder.text.setText("");
        }
        holder.itemView.setOnClickListener(v -> {
            // Reports the title at the bound position i; the listener must be set before the first
            // click.
            mOnItemClickListener.onItemClick(list.get(i),holder.text);
        });
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String title, TextView text);
    }

    @Override
    public int getItemCount() {
        // The row count follows list alone, so iconList must be at least as long.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView text;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.img_start);
        }
    }
}
