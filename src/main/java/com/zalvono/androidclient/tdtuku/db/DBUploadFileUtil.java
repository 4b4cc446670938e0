/*
 * Persists UploadFileEntity objects as Java-serialized blobs through a DBReportEntityImpl on the
 * DBHelper, using the entity's index as the row's persistentId. add keeps a nonzero index or
 * assigns a fresh clock-based one, and it refuses content whose md5 is already stored. The update
 * methods rewrite the row found by that id. The query methods deserialize column 0 of each
 * matching row. The md5 is taken over the serialized entity with its index zeroed, so it
 * identifies content regardless of id.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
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
 * 关于上传的操作<br/>
 */

public class DBUploadFileUtil {


    /**
     * Created by the first getInstance call; every later call returns this same object, whatever
     * context it passes.
     */
    private static DBUploadFileUtil mInstance;
    private DBReportEntityImpl sqLiteOpenHelper;

    private DBUploadFileUtil(Context ctx) {
        // The helper wraps whatever DBHelper.getInstance returns for this context.
        this.sqLiteOpenHelper = new DBReportEntityImpl(DBHelper.getInstance(ctx));
    }

    public static DBUploadFileUtil getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBUploadFileUtil(ctx);
        }
        return mInstance;
    }


    /**
     * 添加记录<br/>
     *
     * @param uploadFileEntity 上传实体
     * @param status           状态
     * @return 记录的persistentId，已存在相同记录返回-2，失败返回-1
     */
    public synchronized long add(UploadFileEntity uploadFileEntity, int status) {
        long _persistentId;
        if (uploadFileEntity.getIndex() != 0) {
            // A nonzero index is kept as the row id, but no row with the same id and status may
            // exist yet; queryByIdStatus gives null when it produces no entity.
            UploadFileEntity UploadFileEntityNew = queryByIdStatus(uploadFileEntity.getIndex(),
                    status);
            if (UploadFileEntityNew != null) {
                throw new IllegalArgumentException("不允许插入相同persistentId和status的记录:" +
                        "persistentId=" + uploadFileEntity.getIndex() + ",status=" + status);
            }
            _persistentId = uploadFileEntity.getIndex();
        } else {
            // Index 0 means the entity is not stored yet, and content whose md5 matches a stored
            // row is refused with -2.
            if (contains(uploadFileEntity)) {
                return -2;
            }

            // Starts from the current millisecond and steps up by one until no row has that id;
            // for example, if 5000 and 5001 are taken, the id becomes 5002.
            _persistentId = System.currentTimeMillis();
            // 判断是否重复

            Cursor cursor = sqLiteOpenHelper.queryById(_persistentId);
            while (cursor.getCount() > 0) {
                // Each probe cursor is closed before the next query replaces it.
                cursor.close();
                _persistentId++;
                cursor = sqLiteOpenHelper.queryById(_persistentId);
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        try {
            values.put("persistentId", _persistentId);
            values.put("contentId", uploadFileEntity.getContentId());
            // generateMd5 zeroes the index for hashing, so taking the md5 before or after setIndex
            // gives the same value.
            values.put("md5", generateMd5(uploadFileEntity));
            // The index is set before serializing so that the blob carries its id. The caller's
            // entity keeps this id even if serializing then throws.
            uploadFileEntity.setIndex(_persistentId);
            values.put("serializedEntity", object2Byte(uploadFileEntity));
            values.put("createTime", System.currentTimeMillis());
            values.put("updateTime", System.currentTimeMillis());
            values.put("status", status);

            sqLiteOpenHelper.insert(values);

        } catch (IOException e) {
            // -1 on a serialization failure. insert is the last step, so no row was written.
            _persistentId = -1;
            e.printStackTrace();
        }
        return _persistentId;
    }

    /**
     * 添加记录<br/>
     *
     * @param uploadFileEntity
     * @return 记录的persistentId，已存在相同记录返回-2，失败返回-1
     */
    public long add(UploadFileEntity uploadFileEntity) {
        // Adds the entity with status 0.
        return add(uploadFileEntity, 0);
    }

    /**
     * 查询所有文件<br/>
     *
     * @return 文件列表
     */
    public List<UploadFileEntity> queryAll() {
        Cursor cursor = sqLiteOpenHelper.query();
        List<UploadFileEntity> entities = new ArrayList<UploadFileEntity>(cursor.getCount());
        // Blobs that fail to deserialize are logged and dropped, so the list can hold fewer
        // entities than the cursor has rows.
        while (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                UploadFileEntity entity = byte2Object(bs);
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
     * 根据持久化ID删除记录<br/>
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
     * @return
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
    public int update(UploadFileEntity UploadFileEntity) {
        // Index 0 is the not-yet-stored marker, so it cannot address a row.
        if (UploadFileEntity.getIndex() == 0) {
            throw new IllegalArgumentException("更新的时间entity对象persistentId不能为0");
        }
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            // Rewrites only the blob, md5 and updateTime; status, contentId and createTime keep
            // their stored values.
            values.put("serializedEntity", object2Byte
                    (UploadFileEntity));
            values.put("md5", generateMd5(UploadFileEntity));
            values.put("updateTime", System.currentTimeMillis());
            result = sqLiteOpenHelper.update(values, UploadFileEntity.getIndex());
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
     * @param uploadFileEntity
     * @param status           状态
     * @return 1 更新成功
     */
    public int update(UploadFileEntity uploadFileEntity, int status) {
        if (uploadFileEntity.getIndex() == 0) {
            throw new IllegalArgumentException("更新的时间entity对象persistentId不能为0");
        }
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("serializedEntity", object2Byte
                    (uploadFileEntity));
            values.put("md5", generateMd5(uploadFileEntity));
            values.put("updateTime", System.currentTimeMillis());
            // The status is passed to the helper together with the id rather than written into
            // values.
            result = sqLiteOpenHelper.update(values, uploadFileEntity.getIndex(), status);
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
        // Only status and updateTime change; the blob and md5 stay as stored.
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
    public List<UploadFileEntity> queryById(long persistentId) {
        Cursor cursor = sqLiteOpenHelper.queryById(persistentId);
        List<UploadFileEntity> entities = new ArrayList<UploadFileEntity>(cursor.getCount());
        // Only the first row is read, so at most one entity is returned.
        if (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                UploadFileEntity uploadFileEntity = byte2Object(bs);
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
    public UploadFileEntity queryByIdStatus(long persistentId, int status) {

        Cursor cursor = sqLiteOpenHelper.queryByIdStatus(persistentId, status);

        if (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                UploadFileEntity UploadFileEntity = byte2Object(bs);
                // The cursor is closed here after a successful read; otherwise it is closed at the
                // end when there is no row or deserializing fails. Either way, it is closed
                // exactly once.
                cursor.close();
                return UploadFileEntity;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // null means either that no row matched or that its blob could not be read.
        return null;
    }

    /**
     * 根据status和contentId查询文件<br/>
     *
     * @param status 状态
     * @param contentId
     * @return
     */
    public UploadFileEntity queryByIdStatus(int status,String contentId) {

        // Matches on status and contentId instead of the id, returning the first row's entity.
        Cursor cursor = sqLiteOpenHelper.queryByIdStatusContentId(status,contentId);

        if (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                UploadFileEntity UploadFileEntity = byte2Object(bs);
                cursor.close();
                return UploadFileEntity;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return null;
    }


    /**
     * 根据状态查询文件列表<br/>
     *
     * @param status 状态
     * @return 匹配文件列表
     */
    public List<UploadFileEntity> queryByStatus(int status) {
        Cursor cursor = sqLiteOpenHelper.queryByStatus(status);
        List<UploadFileEntity> entities = new ArrayList<UploadFileEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                UploadFileEntity uploadFileEntity = byte2Object(bs);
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
    private byte[] object2Byte(UploadFileEntity entity) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Strings are not interned here. Java serialization writes a back-reference only for the
        // same instance, so equal strings held in separate instances are written twice. The bytes,
        // and the md5 built from them, can therefore vary with how strings are shared.
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(entity);
        byte[] bs = bos.toByteArray();
        bos.close();
        oos.close();
        return bs;
    }

    /**
     * 把序列化的字节数组转化成实例
     */
    private UploadFileEntity byte2Object(byte[] entity) throws StreamCorruptedException,
            IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(entity);
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object obj = ois.readObject();
        bis.close();
        ois.close();
        // The cast assumes the blob was written by object2Byte from an UploadFileEntity.
        return (UploadFileEntity) obj;
    }

    /**
     * 判断数据库中是否包含一个文件<br/>
     * 通过实体类的md5进行判断
     *
     * @param uploadFileEntity
     * @return
     */
    public boolean contains(UploadFileEntity uploadFileEntity) {
        try {
            // Hashes the entity the same way add stores it, so equal content is found whatever its
            // index. A serialization failure gives false.
            Cursor cursor = sqLiteOpenHelper.queryByMd5(generateMd5(uploadFileEntity));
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
    private String generateMd5(UploadFileEntity uploadFileEntity) throws IOException {
        // The index is zeroed for hashing and restored afterwards. An entity with index 5002 and
        // an otherwise identical one with index 0 therefore get the same md5.
        long tempPersistentId = uploadFileEntity.getIndex();
        uploadFileEntity.setIndex(0);
        String md5String = MD5.md5String(object2Byte(uploadFileEntity));
        uploadFileEntity.setIndex(tempPersistentId);
        return md5String;
    }

}
