/*
 * Lists saved drafts with title, formatted date, up to four image thumbnails and two delete
 * controls. The row delete button appears only when a click listener is passed and carries its
 * position as a tag for that shared listener. The delete-mode button appears while mIsDel is set
 * and reports to the listener given to addMutlClickListener. Rows read their data from mEntities,
 * filled through setListDatas in the constructor.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.common.MutlClickAdapter;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.DateUtils;
import com.zalvono.androidclient.tdtuku.widget.SeveralImageView;

import java.util.Date;
import java.util.List;

public class DraftAdapter extends BBaseAdapter<ReportEntity> {

    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener mClickListener;
    /** DraftActivity's delete mode: each row shows R.id.publish_del, reported to mMutlListener. */
    private MutlClickAdapter.onMutlClickListener mMutlListener;
    /**
     * Delete-mode flag, read on each bind; setmIsDel does not rebind, so the list must be
     * refreshed for a change to show.
     */
    private boolean mIsDel;

    public DraftAdapter(Context context, List<ReportEntity> datas) {
        // Passes no listener, which hides the per-row delete button.
        this(context, datas, null);
    }

    public DraftAdapter(Context context, List<ReportEntity> datas, View.OnClickListener l) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mClickListener = l;
        setListDatas(datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the row layout's own size
            // params.
            v = mInflater.inflate(R.layout.draft_adapter_item, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        ReportEntity bean = mEntities.get(position);
        holder.title.setText(bean.getTitle());
        holder.date.setText(DateUtils.DateToString(new Date(bean.getDate())));
        // The shared listener reads this Integer tag to learn which draft was tapped.
        holder.mDeleteBtn.setTag(Integer.valueOf(position));
        holder.mDeleteBtn.setOnClickListener(mClickListener);
        // Without a listener (DraftActivity) the row's delete shows only in delete mode, as publish_del.
        holder.mDeleteBtn.setVisibility(mClickListener != null ? View.VISIBLE : View.GONE);
        holder.mDelBtn.setVisibility(mIsDel ? View.VISIBLE : View.GONE);
        holder.mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addMutlClickListener must have been called before any delete-mode tap, as the
                // listener is used without a null check.
                mMutlListener.onViewClick(view, position);
            }
        });
        // At most four thumbnails: a draft with six files shows the first four, and one with none
        // passes an empty array.
        int size = Math.min(4, bean.getUploadFiles().size());
        String[] arys = new String[size];
        for (int i = 0; i < arys.length; i++) {
            arys[i] = "file://" + bean.getUploadFiles().get(i).getImgFile().getPath();
        }
        holder.severalImageView.setImageUrls(arys);
        return v;
    }

    public void addMutlClickListener(MutlClickAdapter.onMutlClickListener l) {
        mMutlListener = l;
    }

    public List<ReportEntity> getList() {
        return mEntities;
    }

    public boolean ismIsDel() {
        return mIsDel;
    }

    public void setmIsDel(boolean isDel) {
        mIsDel = isDel;
    }

    @Override
    protected void setDatas(List<ReportEntity> datas) {
    }

    private static class ViewHolder {
        public TextView title;
        public TextView date;
        private ImageView mDeleteBtn;
        private View mDelBtn;
        private SeveralImageView severalImageView;

        public ViewHolder(View v) {
            this.title = (TextView) v.findViewById(R.id.image_title);
            this.date = (TextView) v.findViewById(R.id.image_date);
            mDeleteBtn = (ImageView) v.findViewById(R.id.item_publish_delete);
            mDelBtn = v.findViewById(R.id.publish_del);
            severalImageView = (SeveralImageView) v.findViewById(R.id.several_imageview);
        }

    }
}
