/*
 * Shows a scrollable list of apps the user can pick for adding, and tracks the picks by package
 * name. A tap on a row goes from the view holder to the adapter's internal listener. That listener
 * toggles the row's selected state and the chooseMap entry, then passes the tap on to the caller's
 * listener. Apps already in the application-wide chosen list are drawn with a marker instead of
 * the selection button, and taps on them are ignored. Callers read the current picks through
 * getChoosedApp.
 */
package com.neusoft.ssp.intlqdriveassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;
import com.neusoft.ssp.intlqdriveassistant.widget.MImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragAddAppAdapter extends RecyclerView.Adapter<FragAddAppAdapter.MyViewHolder> {
    /**
     * Caller's listener, told about a tap only after the selection has been updated; may be null.
     */
    private  MRVListener mlistener;
    private List<APPEntity > mDatas;
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * Picks made in this adapter, keyed by package name, so at most one entry exists per package;
     * kept apart from the application-wide chosen list.
     */
    private Map<String,APPEntity> chooseMap;
    /**
     * Shared by every view holder; it applies the selection toggle before any caller code sees the
     * tap.
     */
    MRVListener listener=new MRVListener() {
        @Override
        public void onItemClick(View view, int position,APPEntity apps) {
            // Apps already in the global list are locked: the tap changes nothing and the caller's
            // listener is not told.
            if (MApplication.getInstance().getChoosedAppList().containsKey(mDatas.get(position).getPackageName()))return;
            // The view's selected flag decides the toggle direction; onBindViewHolder rebuilds
            // that flag from chooseMap, so the two stay in step when rows are recycled.
            if (view.isSelected()){
                chooseMap.remove(apps.getPackageName());
                view.setSelected(false);
            }else {
                chooseMap.put(apps.getPackageName(),apps);
                view.setSelected(true);
            }
            // Forwarded last, so the caller sees the updated view state and map.
            if (mlistener!=null)mlistener.onItemClick(view,position,apps);


        }

        // Long presses do nothing here and are not forwarded.
        @Override
        public void onItemLongClick(View view, int position,APPEntity apps) {

        }
    };

    /**
     * The caller's listener is only forwarded to; clicks are first handled by the internal
     * listener above. The list is held by reference, so the caller's later changes show up after a
     * notify.
     */
    public FragAddAppAdapter(List<APPEntity> mDatas, Context ctx, MRVListener listener) {
        this.mDatas = mDatas;
        this.ctx = ctx;
        inflater=LayoutInflater.from(ctx);
        chooseMap=new HashMap<>();
        this.mlistener=listener;

    }

    public void setMRListener(MRVListener mlistener){
        this.mlistener=mlistener;
    }

    @Override
    public FragAddAppAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // attachToRoot is false because RecyclerView attaches the row itself.
       View  view=inflater.inflate(R.layout.item_frag_add_app,parent,false);
       return new MyViewHolder(view,listener,mDatas);
    }

    @Override
    public void onBindViewHolder(FragAddAppAdapter.MyViewHolder holder, int position) {
       holder.tv.setText(mDatas.get(position).getAppName());
        holder.iv.setImageDrawable(mDatas.get(position).getDrawable());
        // Already-added apps show the vtv marker and hide the selection button.
        if (MApplication.getInstance().getChoosedAppList().containsKey(mDatas.get(position).getPackageName())){
            holder.vtv.setVisibility(View.VISIBLE);
            holder.selectedbt.setVisibility(View.INVISIBLE);
        }else {
            holder.vtv.setVisibility(View.GONE);
            holder.selectedbt.setVisibility(View.VISIBLE);
            // Recycled row views may still carry another row's selected flag, so it is set from
            // chooseMap on every bind.
            if (chooseMap.containsKey(mDatas.get(position).getPackageName()))
                holder.view.setSelected(true);
          else holder.view.setSelected(false);
        }


    }

    /**
     * Returns the live map, not a copy, so changes made by callers change this adapter's
     * selection.
     */
    public Map<String,APPEntity> getChoosedApp(){
        if (chooseMap==null) chooseMap=new HashMap<>();
        return chooseMap;

    }

    @Override
    public int getItemCount() {
        // A null list yields an empty list view rather than an exception.
        if (mDatas==null) return  0;
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        TextView tv;
        MImageView iv;
        View view,vbg,vtv,selectedbt;
        MRVListener mrListener;
        List<APPEntity> mDatas;

        public MyViewHolder(View view,MRVListener listener,List<APPEntity> mDatas) {
            super(view);
            this.view=view;
            mrListener=listener;
            this.mDatas=mDatas;
            tv=view.findViewById(R.id.qd_item_add_app_tv);
            iv=view.findViewById(R.id.qd_item_add_app_iv);
            vbg=view.findViewById(R.id.qd_item_add_app_bg);
            vtv=view.findViewById(R.id.qd_item_add_app_tvac);
            selectedbt=view.findViewById(R.id.qd_item_add_app_selected_iv);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is -1 (NO_POSITION) while the holder is unbound or being
            // removed, which would make mDatas.get fail.
            if (mrListener!=null&&getAdapterPosition()>-1){
                mrListener.onItemClick(view,getAdapterPosition(),mDatas.get(getAdapterPosition()));
            }

        }

        @Override
        public boolean onLongClick(View view) {
            if (mrListener!=null&&getAdapterPosition()>-1){
                mrListener.onItemLongClick(view,getAdapterPosition(),mDatas.get(getAdapterPosition()));
            }
            // Returning true consumes the long press, so no click is also fired for it.
            return true;
        }
    }

    public interface MRVListener {
        void onItemClick(View view, int position, APPEntity apps);

        void onItemLongClick(View view, int position, APPEntity apps);
    }
}
