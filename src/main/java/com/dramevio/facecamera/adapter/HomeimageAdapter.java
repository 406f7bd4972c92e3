/*
 * Shows one category's poster images in a RecyclerView. setDatas replaces the list and redraws it.
 * Each row loads its url through Glide with a shared rounded center-crop transform and shows its
 * title. A tap passes the row's bean to the registered listener. A static helper separately reads
 * a bundled asset image named after the last path segment of a link.
 */
package com.dramevio.facecamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.entity.Posterentity;
import com.dramevio.facecamera.weight.CenterCropRoundCornerTransform;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类图片
 */
public class HomeimageAdapter extends RecyclerView.Adapter<HomeimageAdapter.ViewHolder> {
    private Context context;
    private List<Posterentity.InfoBean> datas = new ArrayList<>();
    /**
     * Built once and reused for every bound row, so each load applies the same corner radius of 20
     * with a center crop.
     */
    private RequestOptions options = RequestOptions.bitmapTransform(new CenterCropRoundCornerTransform(20));
    private OnItemClickListener listener;

    public HomeimageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list show
     * only after another setDatas call; a null list throws from addAll.
     */
    public void setDatas(List<Posterentity.InfoBean> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_homeimage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bean is final so the listener built below captures this row's item. The listener is
        // set again on every bind, since a recycled holder would otherwise keep an earlier row's
        // item.
        final Posterentity.InfoBean bean = datas.get(position);
        Glide.with(context).load(bean.getUrl()).apply(options).into(holder.homeimage);
        holder.hometitle.setText(bean.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps are ignored.
                if (listener != null) {
                    listener.onClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * 按链接的文件名读取 assets 中自带的图片，没有则返回 null
     */
    public static Bitmap getLocalBitmapByAssets(Context c, String url) {
        // Example: url x/y/cat.png opens the asset cat.png. A url with no slash uses the whole
        // string, since lastIndexOf returns -1 and the substring starts at 0. A missing asset
        // throws IOException and yields null.
        try {
            InputStream is = c.getAssets().open(url.substring(url.lastIndexOf("/") + 1));
            // decodeStream returns null for data it cannot decode, so the result can be null even
            // when the asset exists.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public interface OnItemClickListener {
        void onClick(Posterentity.InfoBean bean);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView homeimage;
        TextView hometitle;

        ViewHolder(View itemView) {
            super(itemView);
            homeimage = itemView.findViewById(R.id.homeimage);
            hometitle = itemView.findViewById(R.id.hometitle);
        }
    }
}
