/*
 * Times the stages of each image load. Callers report a stage constant with the image URI, and
 * each URI gets an entity that records one timestamp per stage. When a load completes or is
 * cancelled, the entity logs a timeline ordered by time, with the total span and the gap since the
 * previous stage, and is then removed from the map. All reports share one lazily created instance
 * and its map.
 */
package com.nostra13.universalimageloader.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载图片性能监控服务
 */
public class ProgressMonitorUtils {

    private static ProgressMonitorUtils mInstance = null;

    /**
     * Stage values double as indexes into progressDescArys, so they must stay 0 to 9 and in the
     * same order as that array.
     */
    public static final int PROGRESS_SUBMIT_TASK = 0;
    public static final int PROGRESS_ON_LOADING_COMPLETE = 1;
    public static final int PROGRESS_ON_LOADING_CANCELLED = 2;
    public static final int PROGRESS_LOAD_BITMAP_FROM_CACHE = 3;
    public static final int PROGRESS_SUBMIT_LOAD_FROM_DISK_TASK = 4;
    public static final int PROGRESS_LOAD_FROM_DISK_TASK_RUN = 5;
    public static final int PROGRESS_LOAD_FROM_DISK_START = 6;
    public static final int PROGRESS_LOAD_FROM_DISK_END = 7;
    public static final int PROGRESS_SUBMIT_DISPLAY_BITMAP_TASK = 8;
    public static final int PROGRESS_DISPLAY_BITMAP_TASK_RUN = 9;

    private static final boolean DEBUG = false;

    private static final String TAG = "ProgressMonitorUtils";

    /**
     * Display names indexed by stage value; a stage outside 0 to 9 would throw when printProgress
     * looks up its name.
     */
    private final String[] progressDescArys = {"PROGRESS_SUBMIT_TASK", "PROGRESS_ON_LOADING_COMPLETE",
            "PROGRESS_ON_LOADING_CANCELLED", "PROGRESS_LOAD_BITMAP_FROM_CACHE", "PROGRESS_SUBMIT_LOAD_FROM_DISK_TASK",
            "PROGRESS_LOAD_FROM_DISK_TASK_RUN", "PROGRESS_LOAD_FROM_DISK_START", "PROGRESS_LOAD_FROM_DISK_END",
            "PROGRESS_SUBMIT_DISPLAY_BITMAP_TASK", "PROGRESS_DISPLAY_BITMAP_TASK_RUN"};

    /**
     * Open loads keyed by URI. An entry lives from its first report until a complete or cancelled
     * report.
     */
    private Map<String, ProgressEntity> map;

    private ProgressMonitorUtils() {
        map = new HashMap<String, ProgressEntity>();
    }

    public static ProgressMonitorUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ProgressMonitorUtils();
        }

        return mInstance;
    }

    public void reportProgress(String uri, int progress) {
        ProgressEntity entity = map.get(uri);
        if (entity == null) {
            entity = new ProgressEntity(uri);
            map.put(uri, entity);
        }

        // Reporting a stage that was already seen overwrites its earlier timestamp.
        entity.reportProgress(progress);
        // Removing the entity here means a later report for the same URI starts a fresh timeline.
        if (progress == PROGRESS_ON_LOADING_COMPLETE || progress == PROGRESS_ON_LOADING_CANCELLED) {
            map.remove(uri);
        }
    }

    private class ProgressEntity {

        private String uri;

        /**
         * Last timestamp handed out. Pushing it past the clock keeps every timestamp in one entity
         * unique, which convert relies on.
         */
        private long markValue = 0;
        private Map<Integer, Long> progressRecord;

        public ProgressEntity(String uri) {
            super();
            progressRecord = new HashMap<Integer, Long>();
            this.uri = uri;
        }

        public void reportProgress(int progress) {
            // Keep timestamps strictly increasing so every record is distinct
            long value = System.currentTimeMillis();
            // E.g. two reports in the same millisecond 1000: the first gets 1000, and the second
            // sees markValue 1000 >= 1000 and gets 1001.
            if (markValue >= value) {
                value = ++markValue;
            } else {
                markValue = value;
            }

            progressRecord.put(progress, value);

            switch (progress) {
                case PROGRESS_ON_LOADING_COMPLETE:
                case PROGRESS_ON_LOADING_CANCELLED:
                    printProgress();
                    // Cleared after printing; the outer reportProgress then drops the entity from
                    // the map.
                    progressRecord.clear();
                    break;

                default:
                    break;
            }
        }

        public String printProgress() {

            StringBuilder builder = new StringBuilder();

            // The total span is the latest time minus the earliest, e.g. stages at 1000 and 1250
            // give 250.
            long minval = Long.MAX_VALUE;
            long maxval = Long.MIN_VALUE;
            for (Integer key : progressRecord.keySet()) {
                long longval = progressRecord.get(key);
                minval = Math.min(minval, longval);
                maxval = Math.max(maxval, longval);
            }

            builder.append("url:").append(uri).append("     ").append("共耗时:").append(maxval - minval).append("\n");

            // lastKey starts at stage 0, so the first line with a later stage measures its gap
            // from stage 0 when stage 0 was recorded.
            int lastKey = 0;

            for (Integer key : convert(progressRecord)) {
                builder.append(alignRight(alignRight(progressDescArys[key.intValue()]))).append("->")
                        .append(progressRecord.get(key));

                // Stage 0 lines get no gap. When the previous stage has no record, get returns
                // null, unboxing throws, and the gap is simply left off that line.
                if (key.intValue() > 0) {
                    try {
                        builder.append(":").append(
                                progressRecord.get(key).longValue()
                                        - progressRecord.get(Integer.valueOf(lastKey)).longValue());
                    } catch (NullPointerException e) {
                    }
                }
                lastKey = key.intValue();
                builder.append("\n");
            }

            Log.e(TAG, builder.toString());
            return builder.toString();
        }

        // Returns the progress keys ordered by their recorded timestamps
        private Integer[] convert(Map<Integer, Long> map) {

            int index = 0;

            Long[] vals = new Long[map.size()];
            // Inverts the map from time to stage. This works only because each timestamp in an
            // entity is unique; otherwise stages would overwrite each other here.
            Map<Long, Integer> tempMap = new HashMap<Long, Integer>(map.size());
            for (Integer key : map.keySet()) {
                tempMap.put(map.get(key), key);
                vals[index++] = map.get(key);
            }
            // Ascending sort puts the earliest stage first.
            Arrays.sort(vals);

            Integer[] keys = new Integer[vals.length];

            index = 0;
            for (long val : vals) {
                keys[index++] = tempMap.get(val);
            }

            return keys;
        }

        public String alignRight(String str) {
            int maxLength = 0;
            for (int i = 0; i < progressDescArys.length; i++) {
                int length = progressDescArys[i].length();
                maxLength = Math.max(maxLength, length);
            }

            // The width is the longest description plus 3. The longest names have 35 characters,
            // so every name is padded to 38; e.g. PROGRESS_SUBMIT_TASK (20 characters) gets 18
            // leading spaces.
            maxLength += 3;

            StringBuilder builder = new StringBuilder(str);

            // Strings already at or above the width come back unchanged.
            while (builder.length() < maxLength) {
                builder.insert(0, " ");
            }
            return builder.toString();

        }

    }

}
