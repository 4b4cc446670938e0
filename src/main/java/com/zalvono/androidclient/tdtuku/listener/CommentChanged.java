/*
 * Immutable carrier of a content id, its list of comments and a total count, all fixed in the
 * constructor and only read afterwards. The list reference is stored as given.
 */
package com.zalvono.androidclient.tdtuku.listener;

import com.zalvono.androidclient.tdtuku.entity.CommentEntity;

import java.util.List;

public class CommentChanged {

    private final String mContentId;
    private final List<CommentEntity.PersonEntity> mComments;
    private final int mTotalCount;

    public CommentChanged(List<CommentEntity.PersonEntity> comments, String contentId, int totalCount) {
        mComments = comments;
        mContentId = contentId;
        mTotalCount = totalCount;
    }

    public List<CommentEntity.PersonEntity> getComments() {
        return mComments;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getmTotalCount() {
        return mTotalCount;
    }
}
