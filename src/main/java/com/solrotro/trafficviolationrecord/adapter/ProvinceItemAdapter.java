package com.solrotro.trafficviolationrecord.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ddpaisdk.demo.R;

/**
 * The provinces' one-character plate prefixes, one cell each; a tap hands the prefix on.
 */
public class ProvinceItemAdapter extends RecyclerView.Adapter<ProvinceItemAdapter.ProvinceViewHolder> {
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    private final LayoutInflater inflater;
    private OnProvinceItemClickListener itemClickListener;

    public ProvinceItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnProvinceItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ProvinceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProvinceViewHolder(inflater.inflate(R.layout.item_province, parent, false));
    }

    @Override
    public void onBindViewHolder(ProvinceViewHolder holder, int position) {
        final String province = String.valueOf(PROVINCES.charAt(position));
        holder.province.setText(province);
        holder.province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(province);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return PROVINCES.length();
    }

    static class ProvinceViewHolder extends RecyclerView.ViewHolder {
        TextView province;

        ProvinceViewHolder(View itemView) {
            super(itemView);
            province = (TextView) itemView.findViewById(R.id.province_tv);
        }
    }

    public interface OnProvinceItemClickListener {
        void onItemClick(String province);
    }
}
