/*
 * Fills a grid of the user's devices, each cell a square icon with the device name below it. The
 * icon's size is set once, at inflation, to the column width given at construction, so every
 * cell's icon is a square of that side. Devices go in through setDatas to the base class's
 * setListDatas, and getView reads them back with getItem rather than from mDevices.
 */
package com.zalvono.androidclient.tdtuku.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.entity.DeviceEntity;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.widget.UILImageView;

import java.util.List;

public class PersonDeviceAdapter extends BBaseAdapter<DeviceEntity>{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DeviceEntity> mDevices;
    /**
     * Side length in pixels for each square icon, supplied by the caller and fixed for the
     * adapter's life.
     */
    private int mColumnWidth;
    private DisplayImageOptions options;
    
    public PersonDeviceAdapter(Context context,List<DeviceEntity> devices,int columnWidth){
        this.mContext = context;
        this.mDevices = devices;
        mInflater = LayoutInflater.from(context);
        options = DisplayImageOptionsUtils.getDisplayImageOptions();
        mColumnWidth = columnWidth;
        setDatas(devices);
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder;
        
        if (convertView == null) {
            holder = new ViewHolder();
            convertView=mInflater.inflate(R.layout.item_device_gridview, null);
            holder.mCoverImage=(UILImageView)convertView.findViewById(R.id.device_icon);
            holder.mDeviceName=(TextView) convertView.findViewById(R.id.device_name);
            // Width and height both take the column width, e.g. 200 px gives a 200x200 icon, and
            // are set only when a cell is first inflated.
            holder.mCoverImage.getLayoutParams().width = mColumnWidth;
            holder.mCoverImage.getLayoutParams().height = mColumnWidth;
            convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }
        // Every cell is marked selected on each bind.
        convertView.setSelected(true);
        DeviceEntity deviceEntity = getItem(position);
        holder.mDeviceName.setText(deviceEntity.getName());
        holder.mCoverImage.displayImage(deviceEntity.getIconUrl(), options);
        Log.d("hh", holder.mDeviceName.getHeight()+"");
        return convertView;
    }
    
    @Override
    public void setDatas(List<DeviceEntity> datas) {
        setListDatas(datas);
    }
    
     /**
      * Static because it only holds view references and needs no adapter instance.
      */
     private static class ViewHolder{
        UILImageView mCoverImage;
        TextView mDeviceName;
     }

}
