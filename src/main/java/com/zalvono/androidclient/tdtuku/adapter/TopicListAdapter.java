/*
 * Binds DataEntity topics into list rows that show a title, a banner image, a picture count and a
 * description, reusing row views through a ViewHolder in the tag. Banner loading reports its
 * progress through UpdateProgress. That class finds the row's ProgressBar because getView stores
 * the bar as the image view's tag before starting the load. addAll appends to the same list that
 * was given to the constructor and refreshes the list.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.DataEntity;
import com.zalvono.androidclient.tdtuku.utils.ImageLoadingListenerImpl;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DataEntity> dataList;

    public TopicListAdapter(Context context, ArrayList<DataEntity> items) {
        this.context = context;
        this.dataList = items;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_topic_list_item,
                    null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DataEntity d = dataList.get(position);

        // A null entry leaves the reused row showing whatever it last held.
        if (d != null) {
            viewHolder.name.setText(d.getTitle());

            // This must come before displayImage, because UpdateProgress reads this tag to find
            // the bar.
            viewHolder.imageView.setTag(viewHolder.mProgressBar);
            viewHolder.imageView.displayImage(d.getBannerPhoneUrl(), null,
                    new ImageLoadingListenerImpl(viewHolder.mProgressBar),
                    new UpdateProgress());

            // Writes the count followed by the pic string; for example, 12 is followed by that
            // resource's text.
            viewHolder.pivcNum
                    .setText(new StringBuilder(String.valueOf(d.getPicNum())).append(
                            context.getResources().getString(R.string.pic)).toString());
            viewHolder.des.setText(d.getDescription());
        }

        return convertView;
    }

    class UpdateProgress implements ImageLoadingProgressListener {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // The loaded view is expected to carry the ProgressBar tag set in getView.
            ProgressBar mProgressBar = (ProgressBar) view.getTag();
            mProgressBar.setProgress(current);
            mProgressBar.setMax(total);

        }

    }

    private class ViewHolder {
        TextView name;
        UILImageView imageView;
        TextView pivcNum;
        TextView des;
        ProgressBar mProgressBar;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.topic_name);
            imageView = (UILImageView) view.findViewById(R.id.topic_image);
            pivcNum = (TextView) view.findViewById(R.id.picNum);
            des = (TextView) view.findViewById(R.id.des);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar01);

        }

    }

    public void addAll(ArrayList<DataEntity> items) {
        this.dataList.addAll(items);
        notifyDataSetChanged();
    }
}
