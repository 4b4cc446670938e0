/*
 * Static helpers over the Android contacts provider: look up one contact by phone number, list all
 * contacts, load contact photos, read emails and postal addresses, insert and delete contacts, and
 * read or change SIM entries; it also launches system intents for SMS, calls, email and sharing.
 * Most queries follow one pattern: query through the ContentResolver, read the first row, catch
 * any exception, close the cursor in finally via closeCursor, and return null, 0, -1, false or an
 * empty or partial list on failure or no match. getphotobynumber relies on hasPhoto and
 * deleteContactByNumber relies on getContactId. The three Sim methods need an instance; the rest
 * are static.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.androidclient.tdtuku.entity.PhoneContact;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactManage {

    private static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;
    /**
     * Provider the SIM helpers use; rows are read through the "name" and "number" columns and
     * written through "tag" and "number".
     */
    private static final Uri SIM_URI = Uri.parse("content://icc/adn");
    /**
     * Used by getAllContacts to fetch the phone numbers of one contact id at a time.
     */
    private static final Uri PHONE_URI = Uri.parse("content://com.android.contacts/data/phones");

    /**
     * Matches the number against DATA1 of phone rows as an exact string and uses only the first
     * matching row; returns null when nothing matches or any step throws.
     */
    public static PhoneContact getContact(Context context, String Number) {
        PhoneContact contact = null;
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Data.DATA1 + "=?",
                    new String[]{Number}, null);

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                contact = new PhoneContact();

                contact.setContactsId(cur.getLong(cur.getColumnIndex(Phone.CONTACT_ID)));
                // Dashes are stripped from the stored number, e.g. "138-1234-5678" becomes
                // "13812345678", so the result can differ from the Number argument.
                contact.setPhoneNumber(cur.getString(cur.getColumnIndex(Phone.NUMBER)).replaceAll("-", "").trim());
                contact.setPhotoId(cur.getInt(cur.getColumnIndex(Phone.PHOTO_ID)));
                contact.setDisplayName(cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME)));
                contact.setSortkey(cur.getString(cur.getColumnIndex(Phone.SORT_KEY_PRIMARY)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return contact;
    }

    /***
     * @return 手机本地联系人
     */
    public static List<PhoneContact> getAllContacts(Context mcContext) {
        Cursor cursor = null;
        List<PhoneContact> contactListData = new ArrayList<PhoneContact>();

        LinkedHashMap<String, PhoneContact> contactMap = new LinkedHashMap<String, PhoneContact>();

        try {
            cursor = mcContext.getContentResolver().query(CONTACTS_URI, new String[]{"_id", "photo_id", "display_name", "sort_key"}, null, null, "sort_key");
            if (cursor != null) {
                int contentsCount = cursor.getCount();
                // The loop is driven by getCount, so moveToNext runs exactly once per row.
                for (int i = 0;
                     i < contentsCount; i++) {
                    cursor.moveToNext();
                    PhoneContact contactBean = new PhoneContact();
                    // Column indexes 0 to 3 follow the projection order _id, photo_id,
                    // display_name, sort_key, so they must change together with it.
                    contactBean.setContactsId(cursor.getLong(0));
                    // The numeric id is concatenated into the selection; only the first number row
                    // is kept.
                    Cursor phones = mcContext.getContentResolver().query(PHONE_URI, new String[]{Phone.NUMBER}, "contact_id=" + contactBean.getContactsId(), null, "contact_id");
                    if (phones != null && phones.moveToFirst()) {
                        contactBean.setPhoneNumber(phones.getString(0).replaceAll("-", "")
                                .trim());
                    }
                    // Closed inside the loop so each per-contact cursor is released before the
                    // next query.
                    closeCursor(phones);
                    contactBean.setPhotoId(cursor.getLong(1));
                    contactBean.setDisplayName(cursor.getString(2));
                    contactBean.setSortkey(cursor.getString(3));
                    contactMap.put(String.valueOf(contactBean.getContactsId()), contactBean);
                }
            }
        } catch (Exception e) {
            Log.e("info", e.getMessage());
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // values() yields contacts in insertion order, which is sort_key order.
        contactListData.addAll(contactMap.values());

        return contactListData;
    }

    /**
     * Decodes the photo only when photoId > 0 and otherwise returns null; photoId is unboxed for
     * that comparison, so it must not be null. The bitmap is null when the stream cannot be
     * decoded.
     */
    public static Bitmap getcontactphoto(Context context, Long id, Long photoId) {
        Bitmap photo = null;
        if (photoId > 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context
                    .getContentResolver(), uri);

            photo = BitmapFactory.decodeStream(input);
            closeStream(input);

        }
        return photo;
    }

    /**
     * hasPhoto returns a contact id only when that contact has a photo and 0 otherwise, so 0 skips
     * the photo read and returns null.
     */
    public static Bitmap getphotobynumber(Context context, String number) {
        Bitmap photo = null;
        long id = hasPhoto(context, number);
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

            InputStream input = ContactsContract.Contacts
                    .openContactPhotoInputStream(context.getContentResolver(),
                            uri);

            photo = BitmapFactory.decodeStream(input);
            closeStream(input);
        }

        return photo;
    }

    /**
     * Returns the CONTACT_ID of the first row matching the number, but only when its PHOTO_ID is
     * above 0; returns 0 for no match, no photo or any exception.
     */
    private static long hasPhoto(Context context, String number) {
        Cursor cur = null;
        try {
            //查询手机中的联系人
            cur = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Data.DATA1 + "=?",
                    new String[]{number}, null);

            if (cur != null && cur.getCount() > 0) {
                cur.moveToNext();
                int photoId = cur.getInt(cur.getColumnIndex(Phone.PHOTO_ID));
                if (photoId > 0) {
                    return cur.getLong(cur.getColumnIndex(Phone.CONTACT_ID));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return 0;
    }

    /**
     * Returns the CONTACT_ID of the first row whose number matches exactly, or -1 when nothing
     * matches or the query throws.
     */
    public static long getContactId(Context context, String number) {
        Cursor cur = null;
        try {
            //查询手机中的联系人
            cur = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Data.DATA1 + "=?",
                    new String[]{number}, null);

            if (cur != null && cur.getCount() > 0) {
                cur.moveToNext();
                return cur.getLong(cur.getColumnIndex(Phone.CONTACT_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return -1;
    }

    /**
     * Returns the PHOTO_ID of the first matching row, or -1 both for no match and for a thrown
     * exception.
     */
    private static int getPhotoId(Context context, String number) {
        Cursor cur = null;
        try {
            //查询手机中的联系人
            cur = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Data.DATA1 + "=?",
                    new String[]{number}, null);

            if (cur != null && cur.getCount() > 0) {
                cur.moveToNext();
                return cur.getInt(cur.getColumnIndex(Phone.PHOTO_ID));
            }
        } catch (Exception e) {
            return -1;
        } finally {
            closeCursor(cur);
        }
        return -1;
    }

    /**
     * Collects every number stored for the contact, unlike getAllContacts, which keeps only the
     * first, and unlike it leaves dashes in place. The id is concatenated into the selection, so
     * it must be a numeric string; the result is empty when nothing matches or the query throws.
     */
    public static ArrayList<String> getmorePhone(Context context, String id) {
        ArrayList<String> allphone = new ArrayList<String>();
        Cursor phones = null;
        try {
            phones = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);
            if (phones != null) {
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                    allphone.add(phoneNumber);
                }

                phones.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(phones);
        }

        return allphone;
    }

    /**
     * Accepts null so it can be called in finally blocks even when the query never returned a
     * cursor.
     */
    private static void closeCursor(Cursor cur) {
        if (cur != null)
            cur.close();
    }

    /**
     * Accepts null and only prints an IOException from close, so callers never see it.
     */
    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks every email row and keeps the last one, so for a contact with two addresses the second
     * is returned. Returns null when there is none or when anything throws, including a null
     * cursor.
     */
    public static String getEmail(long contactsid, Context context) {
        Cursor emails = null;
        String email = null;
        try {
            emails = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + contactsid, null, null);

            while (emails.moveToNext()) {
                email = emails.getString(emails.getColumnIndex(Email.DATA1));
            }
        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(emails);
        }

        return email;
    }

    /**
     * Returns DATA1 of the first postal address row for the contact, or null when there is none;
     * any exception is swallowed and also yields null.
     */
    public static String getContactAddrees(long contactsid, Context context) {
        String struPostalAddress = null;
        Cursor adsCursor = null;
        try {
            adsCursor = context.getContentResolver().query(CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                    CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactsid, null, null);
            if (adsCursor != null && adsCursor.moveToFirst()) {//判断是否有地址
                struPostalAddress = adsCursor.getString(adsCursor.getColumnIndex(CommonDataKinds.StructuredPostal.DATA1));
                adsCursor.close();
            }
        } catch (Exception e) {

        } finally {
            closeCursor(adsCursor);
        }
        return struPostalAddress;
    }

    /**
     * First inserts an empty raw contact to get its id, then a name row and a phone row tied to
     * that id. The same ContentValues is reused, so it is cleared before the phone row to keep the
     * name fields off it. A failure is only printed, and rows inserted before it remain.
     */
    public static void inserContact(Context context, PhoneContact contact) {
        try {
            ContentValues cv = new ContentValues();
            long rawId = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, cv));
            cv.put(Data.RAW_CONTACT_ID, rawId);
            cv.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            cv.put(CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getDisplayName());
            context.getContentResolver().insert(Data.CONTENT_URI, cv);

            cv.clear();
            cv.put(Data.RAW_CONTACT_ID, rawId);
            cv.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            cv.put(Phone.NUMBER, contact.getPhoneNumber());

            cv.put(Phone.TYPE, 2);

            context.getContentResolver().insert(Data.CONTENT_URI, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //SIM卡添加联系人
    public void SimInsert(Context context, PhoneContact contact) {
        ContentValues values = new ContentValues();
        values.put("tag", contact.getDisplayName());
        values.put("number", contact.getPhoneNumber());
        context.getContentResolver().insert(SIM_URI, values);
    }

    //	SIM卡修改联系人
    public void SimUpdate(Context context, PhoneContact oldContact, PhoneContact newContact) {
        ContentValues values = new ContentValues();
        values.put("tag", oldContact.getDisplayName());
        values.put("number", oldContact.getPhoneNumber());
        values.put("newTag", newContact.getDisplayName());
        values.put("newNumber", newContact.getPhoneNumber());

        context.getContentResolver().update(SIM_URI, values, null, null);

    }

    //SIM卡删除联系人
    public void SimDelete(Context context, PhoneContact contact) {
        Cursor cursor = context.getContentResolver().query(SIM_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            if (!TextUtils.equals(name, contact.getDisplayName()) || !TextUtils.equals(number, contact.getPhoneNumber())) {
                continue;
            }
            String strNames = "tag='" + name + "'";
            strNames += " AND number='" + number + "'";
            context.getContentResolver().delete(SIM_URI, strNames, null);

        }
        closeCursor(cursor);

    }

    /**
     * Finds contacts by number through PhoneLookup, then deletes the first whose display name
     * equals name ignoring case, using its lookup key so the whole aggregated contact goes.
     * Returns true right after that one delete, and false for no match or any exception.
     */
    public static boolean deleteContact(Context context, String phone, String name) {
        Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

        Cursor cur = context.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    if (cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME)).equalsIgnoreCase(name)) {
                        String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        context.getContentResolver().delete(uri, null, null);
                        return true;

                    }
                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        } finally {
            closeCursor(cur);
        }
        return false;
    }

    /**
     * Queries data rows, so one raw contact with several rows carrying the same display name can
     * be queued more than once. Each row adds a raw-contact delete and the batch is applied inside
     * the loop; failures are ignored.
     */
    public static void deleteContactByName(Context context, String name) {
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{ContactsContract.Data.RAW_CONTACT_ID}, Data.DISPLAY_NAME + "=?", new String[]{name},
                null);
        ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (cursor != null && cursor.moveToFirst()) {
            do {

                long Id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

                //删除
                ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Id)).build());
                try {
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {

                }

            } while (cursor.moveToNext());

        }
        closeCursor(cursor);
    }

    /**
     * The id is appended to the RawContacts URI, so it is treated as a raw contact id, not an
     * aggregated contact id; exceptions are ignored.
     */
    public static void deleteContact(Context context, long contactId) {
        Uri deleteUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);
        try {
            context.getContentResolver().delete(deleteUri, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * getContactId returns -1 when nothing matches, and that value goes into the Contacts URI
     * unchanged; exceptions are ignored.
     */
    public static void deleteContactByNumber(Context context, String number) {
        long id = getContactId(context, number);
        try {
            context.getContentResolver().delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), null, null);
        } catch (Exception e) {

        }
    }

    //	  删除手机本地所有联系人
    public static void deleteAllContact(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(Contacts.CONTENT_URI,
                null, null, null, null);

        while (cur.moveToNext()) {
            try {
                String lookupKey = cur.getString(cur
                        .getColumnIndex(Contacts.LOOKUP_KEY));
                Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
                        lookupKey);
                cr.delete(uri, null, null);
            } catch (Exception e) {
                System.out.println(e.getStackTrace());
            }
        }
        closeCursor(cur);

    }

    /***
     * @return 获取SIM卡内联系人
     */
    public static List<PhoneContact> getAllContactsFromSim(Context context) {

        Cursor cursorSim = null;
        List<PhoneContact> contacts = new ArrayList<>();
        try {
            cursorSim = context.getContentResolver().query(SIM_URI, null, null, null, null);

            if (context != null) {
                while (cursorSim.moveToNext()) {
                    PhoneContact contact = new PhoneContact();
                    String displayname = cursorSim.getString(cursorSim.getColumnIndex("name"));
                    String phoneNumber = cursorSim.getString(cursorSim.getColumnIndex("number"));
                    // "\\D" removes every non-digit, e.g. "+86 138-1234" becomes "861381234".
                    phoneNumber = phoneNumber.replaceAll("\\D", "");
                    phoneNumber = phoneNumber.replaceAll("&", "");
                    // Strips "|" from the name, which otherwise is kept as stored.
                    displayname = displayname.replace("|", "");
                    contact.setDisplayName(displayname);
                    contact.setPhoneNumber(phoneNumber);
                    contacts.add(contact);
                }

                return contacts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursorSim);
        }
        return contacts;

    }

    //  跳到发短信
    public static void goToSms(Context context, String number) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent i = new Intent(android.content.Intent.ACTION_SENDTO, uri);
        context.startActivity(i);
    }

    // 调用系统的拨号方法
    public static void call_phone(Context context, String phoneNumber) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    //    调用系统短信发送功能，长短信拆分后逐条发送
    public static boolean sendMes(Context context, String message, String TO, Intent sentIntent, Intent receiveIntent) {
        try {
            SmsManager matager = SmsManager.getDefault();

            List<String> divideMessges = matager.divideMessage(message);
            for (String msg : divideMessges) {
                matager.sendTextMessage(TO, null, msg, PendingIntent.getBroadcast(context,
                        0, sentIntent, 0),
                        PendingIntent.getBroadcast(context, 0,
                                receiveIntent, 0));
            }

        } catch (Exception e) {

            ToastUtils.show(context, "发送失败");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //    调用第三方邮件客户端写邮件
    public static void sendToEmail(Context context, String subject, String body, String mailto) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setData(Uri.parse("mailto:" + mailto));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    选择邮件客户端发送邮件
    public static void ChoseEmailClientAndSend(Context context, String subject, String body, String mailto) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);

        //设置邮件文件类型
        email.setType("message/rfc822");
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent receiver = Intent.createChooser(email, "Choose an Email client :");
        context.startActivity(receiver);
    }

    //    分享图片
    public static void shraeImage(Context context, String title, String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        context.startActivity(Intent.createChooser(share, title));
    }

    //    分享文本
    public static void shraeText(Context context, String title,
                                String subject, String text) {
        Intent sharingIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sharingIntent,
                title));
    }

    /**
     * A null or empty imgPath shares text only; a path that is not an existing file leaves the
     * type unset and attaches no stream. msg becomes the subject and note the text.
     */
    public static void shareMsg(Context context, String title, String msg,
                                String note, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msg);
        intent.putExtra(Intent.EXTRA_TEXT, note);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, title));
    }

    // 选择发短信工具发送短信
    public static void sendSMS(Context context, String smsBody) {
        try {
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", smsBody);
            context.startActivity(intent); // 使用外部工具发短息
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
