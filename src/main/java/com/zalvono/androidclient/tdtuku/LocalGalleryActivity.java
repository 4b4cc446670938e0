/*
 * Lists the device's image albums, one row per MediaStore bucket, and puts a row for media-queue
 * images from the upload database in front when any exist. Intent extras are read first, because
 * both the album query filter and the media list depend on the already selected paths. Tapping a
 * row opens GridImageViewActivity for that bucket with request code 4. On return, every row is
 * rebuilt if the database list changed, and a RESULT_OK from the grid is passed on and closes this
 * screen.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvono.androidclient.tdtuku.adapter.LocalGalleryAdapter;
import com.zalvono.androidclient.tdtuku.db.DBUploadFileUtil;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.widget.PhotoSelectionController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalGalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private LocalGalleryAdapter mGalleryAdapter;
    // 当前的相册列表的数据list
    private List<HashMap<String, String>> fileList;
    /**
     * Only forwarded to the grid screen; initIntentData replaces the -1 with the extra, or 257
     * when the extra is absent.
     */
    private int aviaryTag = -1;
    /**
     * Count of pictures that may still be picked, 0 when the extra is absent; only forwarded.
     */
    private int mMaxCount;
    /**
     * May be null; these paths are removed from the media row and given to the album query filter.
     */
    private String[] mSelectedImagePaths;
    /**
     * The media list last shown, kept so onActivityResult can tell whether the database changed
     * while the grid was open.
     */
    private List<UploadFileEntity> mMediaImageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_gallery);
        // Must run before initData, because both the query filter and getMediaPic read
        // mSelectedImagePaths.
        initIntentData();
        mListView = (ListView)findViewById(R.id.bucket_list);
        initListener();
        setRequestInit();
        initData();
        // Resets the shared selection singleton, so picks from an earlier session don't carry into
        // this one.
        PhotoSelectionController.getInstance().clearSelected();
    }
    
    /**
     * Reads upload entries with status 300 and drops those whose source file path equals a
     * selected path. Each selected path removes at most its first match: selected {a, b} and
     * database [a, c, a] give [c, a]. A null query result becomes an empty list, so callers never
     * get null.
     */
    private List<UploadFileEntity> getMediaPic(){
        List<UploadFileEntity> mMediaImageList = DBUploadFileUtil.getInstance(this).queryByStatus(300);
        if(mMediaImageList != null && mMediaImageList.size()>0 && (mSelectedImagePaths != null && mSelectedImagePaths.length >0)){
            //需要与编辑控制器保存的已选择的数据进行比对，如果在待发布列表中出现从多媒体队列发布过去的数据，则需进行删除处理
            for (String filePath : mSelectedImagePaths) {
                String name = filePath;
                for (int i = 0;i<mMediaImageList.size();i++) {
                    UploadFileEntity entity = mMediaImageList.get(i);
                    if(entity.getSourceImageFile().getAbsolutePath().equals(name)){
                        mMediaImageList.remove(entity);
                        break;
                    }
                }
            }
        }
        if (mMediaImageList == null) {
            mMediaImageList = new ArrayList<UploadFileEntity>();
        }
        return mMediaImageList;
    }
    
    /**
     * Builds the album rows, prepends the media row and installs a new adapter. onActivityResult
     * calls it again to rebuild everything.
     */
    private void initData() {
        // 获取总相册
        List<HashMap<String, String>> data = recentFile();
        
        List<UploadFileEntity> media_image_list = getMediaPic();
        mMediaImageList = media_image_list;
        if (media_image_list.size() > 0) {
            // The media row's title is the media-dir string, and its BUCKET_ID is null because
            // fillMap's second argument is null. Its cover is the first entity's file and its size
            // is the list size: three entries give "3".
            String bucket_id = getString(R.string.media_image_dir);
            String file = media_image_list.get(0).getSourceImageFile().getAbsolutePath();
            String count_id = String.valueOf(media_image_list.size());
            HashMap<String, String> uploadHashMap = fillMap(count_id, null, bucket_id, file);
            data.add(0, uploadHashMap);
        }
        fileList = data;
        mGalleryAdapter = new LocalGalleryAdapter(this, data);
        mListView.setAdapter(mGalleryAdapter);
        setRequestSuccess();
    }

    /**
     * Returns one map per bucket whose representative file still exists on disk. A bucket whose
     * file was deleted is skipped, even though MediaStore still lists it.
     */
    private List<HashMap<String, String>> recentFile() {
        Uri fileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        // count(_id) gives the number of images in each bucket once the GROUP BY below applies.
        String [] projection = new String [] { "count(_id)", MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };

        // Keeps image MIME types, drops buckets whose display name starts with a dot, and keeps
        // files over 102400 bytes. The trailing ") group by (bucket_id" only forms valid SQL
        // because the provider wraps the selection in parentheses, which gives WHERE (...) GROUP
        // BY (bucket_id).
        String selection = "mime_type like ? and bucket_display_name not like ?  and _size is not null and _size > 102400 " + ImageUtils.selectionFilter(mSelectedImagePaths)
                + ")  group by (bucket_id";
        // Bound in order to the two ? placeholders: the MIME prefix and the hidden-folder pattern.
        String[] selectionArgs = new String[] { "image%", ".%" };
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";

        // A null cursor leaves the returned list empty.
        Cursor cursor = contentResolver.query(fileUri, projection, selection, selectionArgs, sortOrder);
        // 相册列表
        List<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
       
        //foreach结果集
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String file = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); 
                if (new File(file).exists()) {
                    String count_id = cursor.getString(cursor.getColumnIndex("count(_id)"));
                    String bucket_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String title = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    
                    HashMap<String, String> imageMap = fillMap(count_id, bucket_id, title, file);
                    imageList.add(imageMap);
                }
            }
            cursor.close();
        }
        return imageList;
    }


    private void initListener() {
        mListView.setOnItemClickListener(this);
       
    }

    private void initIntentData() {
        mMaxCount = getIntent().getIntExtra("remainCount", 0);
        aviaryTag = getIntent().getIntExtra("aviaryTag", 257);
        mSelectedImagePaths = getIntent().getStringArrayExtra("selectedImagePaths");
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MLog.e("position = " + position);
        Intent intent = new Intent(this, GridImageViewActivity.class);
        intent.putExtra("selectedImagePaths", mSelectedImagePaths);
        // List positions include header views, so the header count is subtracted to index
        // fileList. With no headers, position 0 is the first row, which is the media row when it
        // exists.
        HashMap<String, String> map = fileList.get(position - mListView.getHeaderViewsCount());

        // For the media row BUCKET_ID is null, so the grid receives a null bucket_id.
        intent.putExtra("bucket_id", map.get("BUCKET_ID"));
        intent.putExtra("galleryname", map.get("title"));
        intent.putExtra("remainCount", mMaxCount);
        intent.putExtra("aviaryTag", aviaryTag);
        // Request code 4 is what onActivityResult checks before passing success on.
        startActivityForResult(intent, 4);
    }

    /**
     * Runs for any result, including cancel, since the upload database may have changed while the
     * grid was open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isEdit = false;
        
        List<UploadFileEntity> media_image_list = getMediaPic();
        // Differing sizes mean a change. With equal sizes, each fresh entity is removed from the
        // old list, and one not found there (by equals) marks a change. For example, old [a, b]
        // and new [a, c]: a matches, c fails, and the rows are rebuilt.
        if(media_image_list.size() == mMediaImageList.size()){
            for (int i = media_image_list.size();i >0;i--) {
                UploadFileEntity entity = media_image_list.remove(0);
                if(!mMediaImageList.remove(entity)){
                    isEdit = true;
                    break;
                }
            }
        }else{
            isEdit = true;
        }
        if(isEdit){
            MLog.d("多媒体相册数据发生了变化");
            // Rebuilds every album row, not just the media row.
            initData();
        }

        // A successful pick in the grid is passed on without data, and this screen closes.
        if (resultCode == RESULT_OK && requestCode == 4) {
            setResult(RESULT_OK, null);
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    
    /**
     * The "BUCKET_ID" and "title" keys are the ones onItemClick reads back when a row is tapped.
     */
    private HashMap<String, String> fillMap(String size, String bucketId, String title, String data) {
        HashMap<String, String> uploadHashMap = new HashMap<String, String>(5);
        uploadHashMap.put("size", size);
        uploadHashMap.put("BUCKET_ID", bucketId);
        uploadHashMap.put("title", title);
        uploadHashMap.put("data", data);
        return uploadHashMap;
    }
}
