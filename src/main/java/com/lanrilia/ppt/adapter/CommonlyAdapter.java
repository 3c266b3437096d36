/*
 * Binds a map of parallel string lists to RecyclerView rows inflated from a layout the caller
 * supplies, optionally preceded by one header view. The "id" list sets the row count and supplies
 * the value passed to the click listener, while "title", "picture", "number", "num" and "time"
 * fill their views only when that key is present. With a header, adapter position 0 is the header
 * and getRealPosition shifts every item down by one; onAttachedToRecyclerView makes the header
 * span a full grid row.
 */
package com.lanrilia.ppt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

//默认样式适配器
public class CommonlyAdapter extends RecyclerView.Adapter<CommonlyAdapter.Holder> {

    private Context context;
    /**
     * Each present list is read by item index, so it must be at least as long as the "id" list
     * that getItemCount follows.
     */
    private HashMap<String, ArrayList<String>> map;
    private int resource;
    private View itemView;
    private OnItemClickListener mOnItemClickListener;
    private View mHeaderView;
    public String mid;

    public static final int ITEM = 0;
    public static final int HEAD = 1;

    /**
     * Notifies an insert at 0 because the count grows by one and every item moves down one
     * position.
     */
    public void setHeaderView(View v){
        mHeaderView = v;
        notifyItemInserted(0);
    }

    public CommonlyAdapter(Context context, HashMap<String, ArrayList<String>> map, int resource) {
        this.context = context;
        this.map = map;
        this.resource = resource;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //绑定布局
       if (mHeaderView!=null && i == HEAD)
            return new Holder(mHeaderView);
        itemView = LayoutInflater.from(context).inflate(resource, viewGroup, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder h, int i) {
        // With a header, layout position 3 gives data index 2; without one, the index equals the
        // position.
        int holderPosition = getRealPosition(h);
        if (getItemViewType(i)==HEAD){
            return;
        }
        if (map.containsKey("title")) {
            h.title.setText(map.get("title").get(holderPosition));
        }
        if (map.containsKey("picture")) {
            Picasso.get().load(map.get("picture").get(holderPosition)).into(h.img);
            h.img.requestLayout();
        }
        // "number" gets the view-count suffix, while "num" is shown as is and, being written after
        // it, wins if both keys are present.
        if (map.containsKey("number")) {
            h.volume.setText(map.get("number").get(holderPosition) + "次观看");
        }
        if (map.containsKey("num")) {
            h.volume.setText(map.get("num").get(holderPosition));
        }
        if (map.containsKey("time")) {
            h.time.setText(map.get("time").get(holderPosition));
        }
        // The id is looked up in the current map at click time, using the index captured at bind
        // time; a listener must be set before any row is clicked.
        h.itemView.setOnClickListener(v -> {
            mOnItemClickListener.onItemClick(map.get("id").get(holderPosition));
        });
    }

    @Override
    public int getItemCount() {
        return mHeaderView==null? map.get("id").size():map.get("id").size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView==null)return ITEM;
        if (position == 0)return HEAD;
        return ITEM;
    }

    class Holder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView title;
        TextView volume;
        ImageView img;
        TextView time;

        public Holder(View itemView) {
            super(itemView);
            // The header view is built by the caller, so its child lookups are skipped and these
            // fields stay null.
            if (itemView==mHeaderView)return;
            layout = itemView.findViewById(R.id.layout);
            title = itemView.findViewById(R.id.title);
            volume = itemView.findViewById(R.id.volume);
            img = itemView.findViewById(R.id.img);
            time = itemView.findViewById(R.id.time);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a 3-column grid the header returns 3 and takes a whole row, while each
                    // item takes one column.
                    return getItemViewType(position)==HEAD? gridManager.getSpanCount():1;
                }
            });
        }
    }

    public void addDatas(HashMap map) {
        this.map = map;
        notifyDataSetChanged();
    }

    public int getRealPosition(RecyclerView.ViewHolder holder){
        int position = holder.getLayoutPosition();
        return mHeaderView==null?position:position-1;
    }

    //对外提供的接口
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String materialId);
    }
}
