/*
 * Package-private contract for looking up internal and external storage device info.
 */
package com.zalvono.androidclient.tdtuku.utils;

interface IDev 
{
    Dev_MountInfo.DevInfo getInternalInfo();
    
    Dev_MountInfo.DevInfo getExternalInfo();
}
