/*
 * Shows search results as rows with a title, a date and up to four thumbnails, built from a list
 * of DetailEntity or ReportEntity. The source entities are kept as given, and convert turns them
 * into matching Struct rows. getItem returns the entity and getView binds the Struct at the same
 * index. addAll appends to both lists and rebinds.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.DetailEntity;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.DateUtils;
import com.zalvono.androidclient.tdtuku.widget.SeveralImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchResultAdapterImage<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * One Struct per source entity, in the same order as mSourceData.
     */
    private List<Struct> mData;
    /**
     * 原始数据
     */
    private List<T> mSourceData;

    public SearchResultAdapterImage(Context context, List<T> data) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSourceData = data;
        mData = convert(data);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mSourceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.search_result_adapter_image_item, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        Struct bean = mData.get(position);
        holder.title.setText(bean.title);
        holder.date.setText(bean.date);
        holder.severalImageView.setImageUrls(bean.imageUrls);
        return v;
    }

    /**
     * The entities are appended to the source list, which is the caller's own list, and their
     * converted rows to mData, so indexes keep matching.
     */
    public void addAll(List<T> entitys) {
        mSourceData.addAll(entitys);
        List<Struct> structList = convert(entitys);
        mData.addAll(structList);
        notifyDataSetChanged();
    }

    private List<Struct> convert(List<T> entitys) {
        List<Struct> structList;
        // Null or empty input gives an empty list; any element of neither entity type throws, so a
        // list must hold only those two kinds.
        if (entitys != null && entitys.size() != 0) {
            structList = new ArrayList<Struct>(entitys.size());
            for (T t : entitys) {
                if (t instanceof DetailEntity) {
                    structList.add(convert((DetailEntity) t));
                } else if (t instanceof ReportEntity) {
                    structList.add(convert((ReportEntity) t));
                } else {
                    throw new IllegalArgumentException("目前只支持DetailEntity和ReportEntity的泛型");
                }
            }
        } else {
            structList = new ArrayList<Struct>(0);
        }
        return structList;
    }

    private Struct convert(DetailEntity entity) {
        Struct struct = new Struct();
        struct.title = entity.getTitle();
        struct.date = DateUtils.DateToString(new Date(entity.getReleaseTime()));
        // Keeps at most four URLs, so six pictures give four and two give two; the release time is
        // read as milliseconds for the date.
        int minLength = Math.min(4, entity.getDatas().size());
        String[] arys = new String[minLength];
        for (int i = 0; i < arys.length; i++) {
            //这里使用B尺寸
            arys[i] = entity.getDatas().get(i).getPicUrlB();
        }
        struct.imageUrls = arys;
        return struct;
    }

    private Struct convert(ReportEntity entity) {
        Struct struct = new Struct();
        struct.title = entity.getTitle();
        struct.date = DateUtils.DateToString(new Date(entity.getDate()));
        int minLength = Math.min(4, entity.getUploadFiles().size());
        String[] arys = new String[minLength];
        for (int i = 0; i < arys.length; i++) {
            arys[i] = "file://" + entity.getUploadFiles().get(i).getImgFile().getPath();
        }
        struct.imageUrls = arys;
        return struct;
    }

    /**
     * Display-ready row holding the title, the formatted date and the thumbnail URLs.
     */
    private class Struct {
        public String title;
        public String date;
        public String[] imageUrls;
    }

    /**
     * Holds the three child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView date;
        private SeveralImageView severalImageView;

        public ViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.image_title);
            date = (TextView) v.findViewById(R.id.image_date);
            severalImageView = (SeveralImageView) v.findViewById(R.id.several_imageview);
        }
    }
}
