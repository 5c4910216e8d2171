/*
 * Backs a grid page of apps with an optional trailing "add" cell, shown only when the page holds
 * fewer than six apps. Each app cell has a marker view that is visible only in delete mode. Taps
 * on it report the position and the marker to an ItemDeleteClickListener. pagePosi is only stored
 * and returned here for the caller.
 */
package com.neusoft.ssp.intlqdriveassistant.adapter.fragapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;
import com.neusoft.ssp.intlqdriveassistant.widget.MImageView;

import java.util.List;

public class AppAdapter extends BaseAdapter {
    private List<APPEntity> datas;
    private Context context;
    private int pagePosi = 0;
    /**
     * Read on each getView, so a change shows only once the grid redraws its cells.
     */
    private boolean deleteMode = false;
    private ItemDeleteClickListener deleteClickListener;

    public int getPagePosi() {
        return pagePosi;
    }

    public void setPagePosi(int pagePosi) {
        this.pagePosi = pagePosi;
    }

    public AppAdapter(List<APPEntity> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public List<APPEntity> getDatas() {
        return datas;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setDeleteClickListener(ItemDeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    public void setDatas(List<APPEntity> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // Example: 4 apps give 5 cells, the fifth being the add cell; 6 or more apps give exactly
        // that many cells and no add cell.
        if (datas == null) return 0;
        if (datas.size() < 6) {
            return datas.size() + 1;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        if (datas == null) return null;
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated once and its child views are cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.qd_item_app, null);
            holder.tv = convertView.findViewById(R.id.qd_item_add_app_tv);
            holder.iv = convertView.findViewById(R.id.qd_item_add_app_iv);
            holder.bg = convertView.findViewById(R.id.bg);
            holder.selectIv = convertView.findViewById(R.id.qd_item_app_select_iv);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Visibility is set on every call because a recycled row may still show the other mode's
        // state.
        if (!isDeleteMode()) {
            holder.selectIv.setVisibility(View.INVISIBLE);
        } else {
            holder.selectIv.setVisibility(View.VISIBLE);
        }
        // Only reached for the extra cell that getCount adds; it gets the add background and a
        // blank icon and label. Its marker stays hidden even in delete mode.
        if (position == datas.size()) {
            holder.bg.setBackgroundResource(R.drawable.qd_selector_btn_add);
            holder.iv.setImageResource(R.drawable.shape_translate);
            holder.tv.setText("");
            holder.selectIv.setVisibility(View.INVISIBLE);
        } else {
            // The normal background is set again because this recycled row may have been the add
            // cell before.
            holder.bg.setBackgroundResource(R.drawable.selector_help_bt_bg);
            holder.tv.setText(datas.get(position).getAppName());
            holder.iv.setImageDrawable(datas.get(position).getDrawable());
        }
        final ViewHolder finalHolder = holder;
        // A new listener is attached on every bind so that it captures the current position, not
        // the one a recycled row was first made for.
        holder.selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.onItemDeleteClick(position, finalHolder.selectIv);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tv;
        MImageView iv;
        View bg;
        ImageView selectIv;
    }

    /**
     * Receives the tapped cell's position and the marker view that was tapped.
     */
    public interface ItemDeleteClickListener {
        void onItemDeleteClick(int position, View v);
    }


}
