package com.lanrilia.ppt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.R;

import java.util.ArrayList;

//选集垂直列表适配器
public class AnthologyVerticalAdapder extends RecyclerView.Adapter<AnthologyVerticalAdapder.ButViewHolder> {

    private Context context;
    private ArrayList<String> materialIds;
    private ArrayList<String> numList;
    private View butView;
    private OnItemClickListener mOnItemClickListener;
    private String paySwitch;
    public String mid;

    /**
     * numList and materialIds are parallel lists. Row n shows numList[n] as its label and
     * reports materialIds[n] on click. mid is the material id to highlight.
     */
    public AnthologyVerticalAdapder(Context context, ArrayList numList, ArrayList materialIds, String paySwitch, String mid) {
        this.context = context;
        this.materialIds = materialIds;
        this.numList = numList;
        this.paySwitch = paySwitch;
        this.mid = mid;
    }

    @Override
    public ButViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //绑定布局
        butView = LayoutInflater.from(context).inflate(R.layout.recy_xj,viewGroup,false);
        return new ButViewHolder(butView);
    }

    @Override
    public void onBindViewHolder(ButViewHolder h, final int position) {
        // Captured at bind time so the click reports the material this row was bound to.
        final String materialId = materialIds.get(position);
        h.text.setText(numList.get(position));
        // The colour is reset to grey first because holders are recycled, so a highlight must not
        // carry over to another row.
        h.text.setTextColor(Color.parseColor("#666666"));
        if (mid.equals(materialIds.get(position))){
            h.text.setTextColor(Color.parseColor("#419DE4"));
        }
        h.itemView.setTag(position);
        // setOnItemClickListener must be called before any row is clicked. The full refresh
        // re-checks every row against mid as it stands once the listener returns.
        h.itemView.setOnClickListener(v -> {
            mOnItemClickListener.onItemClick(materialId,position);
            notifyDataSetChanged();
        });
        // When paySwitch is "1", every row after the first shows the vip badge; the others hide
        // it, as a recycled holder may still show it.
        if (position>0 && paySwitch.equals("1")) {
            h.img.setVisibility(View.VISIBLE);
        } else {
            h.img.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows numList, so materialIds must be at least as long.
        return numList.size();
    }


    public class ButViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout layout;
        TextView text;
        ImageView img;

        public ButViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            text = itemView.findViewById(R.id.text);
            img = itemView.findViewById(R.id.vip);
        }
    }

    //对外提供的接口
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String materialId, int position);
    }
}
