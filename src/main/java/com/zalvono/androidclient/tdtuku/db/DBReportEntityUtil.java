/*
 * Stores report drafts as Java-serialized blobs through a DBReportEntityImpl built on the DBHelper
 * for the given context. Each row holds a persistentId that the entity also carries, an integer
 * status, the contentId, create and update times, and an md5 of the entity's bytes taken with its
 * id zeroed. add either keeps an id already on the entity or assigns a new clock-based one, and it
 * uses the md5 to refuse content that is already stored. The update methods rewrite the blob and
 * md5. The query methods deserialize column 0 of each matching row. Storing and hashing both go
 * through object2Byte, so two entities get equal md5 values only when their serialized bytes
 * match.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.utils.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑草稿存储<br/>
 */

public class DBReportEntityUtil {


    // 表名
    public static final String TABLE_NAME = "report_draft";
    /**
     * Created by the first getInstance call; every later call returns this same object, whatever
     * context it passes.
     */
    private static DBReportEntityUtil mInstance;
    private DBReportEntityImpl sqLiteOpenHelper;

    private DBReportEntityUtil(Context ctx) {
        // The helper wraps whatever DBHelper.getInstance returns for this context, so this class
        // opens no database of its own.
        this.sqLiteOpenHelper = new DBReportEntityImpl(DBHelper.getInstance(ctx));
    }

    /**
     * The context is used only on the first call, when the instance is created.
     */
    public static DBReportEntityUtil getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBReportEntityUtil(ctx);
        }
        return mInstance;
    }


    /**
     * 添加记录<br/>
     *
     * @param reportEntity 草稿箱实体
     * @param status       状态
     * @return 记录的persistentId，已存在相同记录返回-2，失败返回-1
     */
    public synchronized long add(ReportEntity reportEntity, int status) {
        // There are two ways to choose the id. A nonzero id already on the entity is kept, but a
        // row with that id and status must not exist yet. An id of 0 means new content: it is
        // refused with -2 if its md5 is already stored, and otherwise it gets a fresh clock-based
        // id.
        long _persistentId;
        if (reportEntity.getPersistentId() != 0) {
            // queryByIdStatus yields null when it produces no entity, and only then does the
            // insert go ahead.
            ReportEntity UploadFileEntityNew = queryByIdStatus(reportEntity.getPersistentId
                    (), status);
            if (UploadFileEntityNew != null) {
                throw new IllegalArgumentException("不允许插入相同persistentId和status的记录:" +
                        "persistentId=" + reportEntity.getPersistentId() + ",status=" + status);
            }
            _persistentId = reportEntity.getPersistentId();
        } else {
            if (contains(reportEntity)) {
                return -2;
            }

            // The current millisecond is the first candidate id, and the loop below adds one until
            // queryById finds no row. For example, if 1000 and 1001 are taken, the id settles on
            // 1002.
            _persistentId = System.currentTimeMillis();
            // 判断是否重复

            Cursor idCursor = sqLiteOpenHelper.queryById(_persistentId);
            while (idCursor.getCount() > 0) {
                // Each probe cursor is closed before the next query replaces it.
                idCursor.close();
                _persistentId++;
                idCursor = sqLiteOpenHelper.queryById(_persistentId);
            }
            idCursor.close();
        }
        ContentValues values = new ContentValues();
        try {
            values.put("persistentId", _persistentId);
            values.put("contentId", reportEntity.getContentId());
            // The md5 is taken before the id is set, but generateMd5 zeroes the id anyway, so the
            // hash does not depend on it.
            values.put("md5", generateMd5(reportEntity));
            // The id goes into the entity before serializing so that the stored blob carries its
            // own key. From here on, the caller's object keeps the new id even if serializing then
            // fails.
            reportEntity.setPersistentId(_persistentId);
            values.put("serializedEntity", object2Byte(reportEntity));
            // createTime and updateTime read the clock separately, so they can differ by a
            // millisecond.
            values.put("createTime", System.currentTimeMillis());
            values.put("updateTime", System.currentTimeMillis());
            values.put("status", status);

            sqLiteOpenHelper.insert(values);

        } catch (IOException e) {
            // -1 reports a failed serialization. Since insert is the last step after every put, no
            // row was written.
            _persistentId = -1;
            e.printStackTrace();
        }
        return _persistentId;
    }

    /**
     * 添加记录<br/>
     *
     * @param UploadFileEntity
     * @return 记录的persistentId，已存在相同记录返回-2，失败返回-1
     */
    public long add(ReportEntity UploadFileEntity) {
        // Adds the entity with status 0.
        return add(UploadFileEntity, 0);
    }

    /**
     * 查询所有文件<br/>
     *
     * @return 文件列表
     */
    public List<ReportEntity> queryAll() {
        // Column 0 of each row is read as the serialized entity.
        Cursor cursor = sqLiteOpenHelper.query();
        List<ReportEntity> entities = new ArrayList<ReportEntity>(cursor.getCount());
        // A row whose blob fails to deserialize is logged and skipped, so the list can hold fewer
        // entities than the cursor has rows.
        while (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                ReportEntity entity = byte2Object(bs);
                entities.add(entity);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return entities;
    }


    /**
     * 根据persistentId删除记录<br/>
     *
     * @param persistentId
     * @return 1 删除成功
     */
    public int remove(long persistentId) {
        return sqLiteOpenHelper.delete(persistentId);
    }

    /**
     * 根据status删除记录<br/>
     *
     * @param status 状态
     * @return 1 删除成功
     */
    public int removeBySatus(int status) {
        return sqLiteOpenHelper.delete(status);
    }

    /**
     * 更新<br/>
     *
     * @param UploadFileEntity
     * @return 1 更新成功
     */
    public int update(ReportEntity UploadFileEntity) {
        // 0 is the value add treats as "no id yet", so it cannot address a stored row.
        if (UploadFileEntity.getPersistentId() == 0) {
            throw new IllegalArgumentException("更新的时间entity对象persistentId不能为0");
        }
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            // Only the blob, md5 and updateTime are rewritten; status, contentId and createTime
            // keep their stored values.
            values.put("serializedEntity", object2Byte
                    (UploadFileEntity));
            values.put("md5", generateMd5(UploadFileEntity));
            values.put("updateTime", System.currentTimeMillis());
            result = sqLiteOpenHelper.update(values, UploadFileEntity.getPersistentId());
        } catch (IOException e) {
            // 0 here means serialization failed and nothing was written.
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新<br/>
     *
     * @param reportEntity
     * @param status       状态
     * @return 1 更新成功
     */
    public int update(ReportEntity reportEntity, int status) {
        if (reportEntity.getPersistentId() == 0) {
            throw new IllegalArgumentException("更新的时间entity对象persistentId不能为0");
        }
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("serializedEntity", object2Byte
                    (reportEntity));
            values.put("md5", generateMd5(reportEntity));
            values.put("updateTime", System.currentTimeMillis());
            // The status is not written into values; it is passed to the helper together with the
            // id.
            result = sqLiteOpenHelper.update(values, reportEntity.getPersistentId(), status);
        } catch (IOException e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 更新文件状态<br/>
     *
     * @param persistentId
     * @param status       状态
     * @return 1 更新成功
     */
    public int updateStatus(long persistentId, int status) {
        ContentValues values = new ContentValues();
        // Changes only status and updateTime; the stored blob and its md5 stay as they are.
        values.put("status", status);
        values.put("updateTime", System.currentTimeMillis());
        int result = sqLiteOpenHelper.update(values, persistentId);
        return result;
    }

    /**
     * 根据persistentId查询文件<br/>
     *
     * @param persistentId
     * @return 文件列表(正常情况下列表中只有一个)
     */
    public List<ReportEntity> queryById(long persistentId) {
        Cursor cursor = sqLiteOpenHelper.queryById(persistentId);
        List<ReportEntity> entities = new ArrayList<ReportEntity>(cursor.getCount());
        // Only the first row is read, so at most one entity comes back even if several rows share
        // the id.
        if (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                ReportEntity uploadFileEntity = byte2Object(bs);
                entities.add(uploadFileEntity);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return entities;
    }

    /**
     * 根据id和status查询文件<br/>
     *
     * @param persistentId
     * @param status
     * @return
     */
    public ReportEntity queryByIdStatus(long persistentId, int status) {

        Cursor cursor = sqLiteOpenHelper.queryByIdStatus(persistentId, status);

        if (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            // The blob has already been copied into bs, so the cursor can be closed before
            // deserializing; the else branch closes it when there is no row.
            cursor.close();
            try {
                ReportEntity UploadFileEntity = byte2Object(bs);
                return UploadFileEntity;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            cursor.close();
        }
        // null means either that no row matched or that its blob could not be deserialized.
        return null;
    }

    /**
     * 根据status和contentId查询文件<br/>
     *
     * @param status 状态
     * @param contentId
     * @return
     */
    public ReportEntity queryByIdStatus(int status,String contentId) {

        // Works like the id-and-status lookup, but matches on status and contentId and returns the
        // first row's entity.
        Cursor cursor = sqLiteOpenHelper.queryByIdStatusContentId(status,contentId);

        if (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            cursor.close();
            try {
                ReportEntity UploadFileEntity = byte2Object(bs);
                return UploadFileEntity;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            cursor.close();
        }
        return null;
    }


    /**
     * 根据状态查询文件列表<br/>
     *
     * @param status 状态
     * @return 匹配文件列表
     */
    public List<ReportEntity> queryByStatus(int status) {
        Cursor cursor = sqLiteOpenHelper.queryByStatus(status);
        List<ReportEntity> entities = new ArrayList<ReportEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                ReportEntity uploadFileEntity = byte2Object(bs);
                entities.add(uploadFileEntity);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return entities;
    }


    /**
     * 将对象数组化
     */
    private byte[] object2Byte(ReportEntity entity) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Equal strings are written once, so the bytes (and the md5) don't depend on which strings
        // share an instance: reading back turns every empty string into one shared "".
        ObjectOutputStream oos = new ObjectOutputStream(bos) {
            {
                enableReplaceObject(true);
            }

            @Override
            protected Object replaceObject(Object obj) {
                return obj instanceof String ? ((String) obj).intern() : obj;
            }
        };
        // Every object reachable from the entity must be Serializable; otherwise writeObject
        // throws an IOException, which add turns into -1, update into 0 and contains into false.
        oos.writeObject(entity);
        byte[] bs = bos.toByteArray();
        bos.close();
        oos.close();
        return bs;
    }

    /**
     * 把序列化的字节数组转化成实例
     */
    private ReportEntity byte2Object(byte[] entity) throws StreamCorruptedException,
            IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(entity);
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object obj = ois.readObject();
        bis.close();
        ois.close();
        // The cast assumes the blob was written by object2Byte from a ReportEntity.
        return (ReportEntity) obj;
    }

    /**
     * 判断数据库中是否包含一个文件<br/>
     * 通过实体类的md5进行判断
     *
     * @param reportEntity
     * @return
     */
    public boolean contains(ReportEntity reportEntity) {
        try {
            // Hashes the entity the same way add stores it, so content equal to a stored row is
            // found whatever its persistentId. A serialization failure gives false.
            Cursor cursor = sqLiteOpenHelper.queryByMd5(generateMd5(reportEntity));
            boolean found = cursor.getCount() > 0;
            cursor.close();
            return found;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 生成entity的md5
     */
    private String generateMd5(ReportEntity reportEntity) throws IOException {
        // The id is zeroed for hashing and put back afterwards. Two entities that differ only in
        // id therefore hash the same, e.g. a stored draft with id 1002 and a fresh copy with id 0.
        long tempPersistentId = reportEntity.getPersistentId();
        reportEntity.setPersistentId(0);
        String md5String = MD5.md5String(object2Byte(reportEntity));
        reportEntity.setPersistentId(tempPersistentId);
        return md5String;
    }

}
