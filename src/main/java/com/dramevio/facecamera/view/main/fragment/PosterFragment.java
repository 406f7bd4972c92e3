/*
 * Shows a two-column grid of images for one category term and opens a full-size view when an item
 * is tapped. newInstance stores the term in the arguments, and onCreateView builds the grid and
 * adapter and then starts the request. The response arrives as a JSON string, which is parsed with
 * Gson and handed to the adapter only when the code is 1.
 */
package com.dramevio.facecamera.view.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.adapter.HomeimageAdapter;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Posterentity;
import com.dramevio.facecamera.view.sonview.home.HaibaodetailsActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页某一分类的图片
 */
public class PosterFragment extends Fragment {
    /**
     * The adapter is created in onCreateView before the request starts, so the response callback
     * always has an adapter to fill.
     */
    private HomeimageAdapter adapter;

    /**
     * The term goes into the arguments instead of a field, so it is still there when the framework
     * recreates the fragment, and onCreateView reads it from there.
     */
    public static PosterFragment newInstance(String term) {
        PosterFragment fragment = new PosterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("term", term);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster, container, false);
        RecyclerView posterrl = view.findViewById(R.id.posterrl);
        // The grid has two columns.
        posterrl.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new HomeimageAdapter(getActivity());
        adapter.setOnItemClickListener(new HomeimageAdapter.OnItemClickListener() {
            @Override
            public void onClick(Posterentity.InfoBean bean) {
                Intent intent = new Intent(getActivity(), HaibaodetailsActivity.class);
                intent.putExtra("imageurl", bean.getUrl());
                // The detail screen's header gets a single space, and the item's title is sent as
                // "titlems" to fill the second text line.
                intent.putExtra("title", " ");
                intent.putExtra("titlems", bean.getTitle());
                startActivity(intent);
            }
        });
        posterrl.setAdapter(adapter);
        // The request starts after the adapter is attached, so the data it sets goes straight into
        // the visible list.
        getimages(getArguments().getString("term"));
        return view;
    }

    public void getimages(String term) {
        // The service returns a raw String, which onNext parses itself.
        ApiRetrofit.getInstance().getApiService().getHomeImgs(getString(R.string.joinType), term).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the error is only printed, and the grid stays empty.
                System.out.println(e);
            }

            @Override
            public void onNext(String s) {
                Log.d("print", getClass().getSimpleName() + ">>>>-----" + term + "-------->" + s);
                Posterentity posterentity = new Gson().fromJson(s, Posterentity.class);
                // A code other than 1 is ignored, and the adapter keeps whatever data it had.
                if (posterentity.getCode() == 1) {
                    adapter.setDatas(posterentity.getInfo());
                }
            }
        });
    }
}
