/*
 * Lists the user's saved works. Each row's image comes not from the record but from SharedUtil,
 * using the link stored under the record's openUid; the row also shows the title. A tap on the row
 * and a tap on its delete icon go to the two listener methods with the row's bean. setDatas
 * replaces the list and refresh empties it.
 */
package com.dramevio.facecamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.entity.Myimageentity;
import com.dramevio.facecamera.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品：图片取本地按 openUid 保存的链接
 */
public class MyimageAdapter extends RecyclerView.Adapter<MyimageAdapter.ViewHolder> {
    private Context context;
    private List<Myimageentity.InfoBean> datas = new ArrayList<>();
    private OnItemClickListener listener;

    public MyimageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces rather than appends: the old rows are cleared first.
     */
    public void setDatas(List<Myimageentity.InfoBean> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list, so the view shows no rows until setDatas is called again.
     */
    public void refresh() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_myimage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Myimageentity.InfoBean bean = datas.get(position);
        // The link must have been stored earlier with SharedUtil.putString under this openUid.
        // Otherwise getString returns null and that null is what Glide receives.
        Glide.with(context).load(SharedUtil.getString(bean.getOpenUid())).into(holder.myimage);
        holder.mytitle.setText(bean.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(bean);
            }
        });
        // The delete icon is its own touch target inside the row, so tapping it calls
        // onClickdelete instead of onClick.
        holder.mydelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickdelete(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public interface OnItemClickListener {
        void onClick(Myimageentity.InfoBean bean);

        void onClickdelete(Myimageentity.InfoBean bean);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView myimage, mydelete;
        TextView mytitle;

        ViewHolder(View itemView) {
            super(itemView);
            myimage = itemView.findViewById(R.id.myimage);
            mydelete = itemView.findViewById(R.id.mydelete);
            mytitle = itemView.findViewById(R.id.mytitle);
        }
    }
}
