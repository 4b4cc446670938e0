/*
 * Result codes run on from 145: failure is 146, no data is 147 and more results is 148.
 * onPostResult receives one of them along with the data.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface SearchProcessListener<T> {
    int RESULT_SUCCESS = 145;
    int RESULT_FAILURE = RESULT_SUCCESS + 1;
    int RESULT_NO_DATA = RESULT_FAILURE + 1;
    int RESULT_SUCCESS_MORE = RESULT_NO_DATA + 1;

    void setReloadListener(SearchReloadListener listener);

    void onLoading(int type);

    void onPostResult(T data, int result);
}
